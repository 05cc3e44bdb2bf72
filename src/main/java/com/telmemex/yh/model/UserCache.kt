/*
 * Keeps user profile fields, the token and the last latitude and longitude as top-level properties
 * backed by the default MMKV store, so they persist across restarts. Reads come from in-memory
 * values seeded from MMKV when this file's properties are first initialized. Assignments reach
 * disk through each property's observer, and clear() resets values by plain assignment, so its
 * resets take the same write-back path.
 */
package com.telmemex.yh.model

import com.tencent.mmkv.MMKV.defaultMMKV
import kotlin.properties.Delegates

/**
 * Keys under which each value is stored in MMKV; renaming one leaves values saved under the old
 * key unread.
 */
private const val userIdExtra = "userId"
private const val userCodeExtra = "userCode"
private const val phoneExtra = "telephone"
private const val tokenExtra = "token"
private const val nicknameExtra = "nickname"
private const val sexExtra = "sex"
private const val avatarExtra = "avatar"

// 经度
private const val longitudeExtra = "longitude"

// 纬度
private const val latitudeExtra = "latitude"

// Each property is loaded from MMKV once and written back whenever its value changes
var latitude: String by Delegates.observable<String>(defaultMMKV().decodeString(latitudeExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        // The equality check skips a disk write when the same value is assigned again: setting
        // latitude to "30.5" twice writes once.
        defaultMMKV().encode(latitudeExtra, newValue)
    }
}

var longitude: String by Delegates.observable<String>(defaultMMKV().decodeString(longitudeExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(longitudeExtra, newValue)
    }
}

var userId: String by Delegates.observable<String>(defaultMMKV().decodeString(userIdExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(userIdExtra, newValue)
    }
}

var nickname: String by Delegates.observable<String>(defaultMMKV().decodeString(nicknameExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(nicknameExtra, newValue)
    }
}

var telephone: String by Delegates.observable<String>(defaultMMKV().decodeString(phoneExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(phoneExtra, newValue)
    }
}

var token: String by Delegates.observable<String>(defaultMMKV().decodeString(tokenExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(tokenExtra, newValue)
    }
}

var avatar: String by Delegates.observable<String>(defaultMMKV().decodeString(avatarExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(avatarExtra, newValue)
    }
}

/**
 * sex falls back to 1 when nothing is stored, the same value clear() resets it to.
 */
var sex: Int by Delegates.observable(defaultMMKV().decodeInt(sexExtra, 1)) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(sexExtra, newValue)
    }
}

var userCode: String by Delegates.observable<String>(defaultMMKV().decodeString(userCodeExtra, "")) { _, oldValue, newValue ->
    if (oldValue != newValue) {
        defaultMMKV().encode(userCodeExtra, newValue)
    }
}

/**
 * Each reset is an assignment, so only fields whose value differs get re-encoded; userId and
 * userCode are not assigned here and keep their stored values.
 */
fun clear() {
    nickname = ""
    telephone = ""
    token = ""
    avatar = ""
    sex = 1
    latitude = ""
    longitude = ""
}
