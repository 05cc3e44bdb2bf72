package com.telmemex.yh.network.response

class UserInfo {
    var userId: String? = null // 用户ID
    var userNickname: String? = null // 用户昵称
    var userAvatar: String? = null // 用户头像
    var userTags: List<String>? = null
    /**
     * Client-side only: select marks the row picked in a search, and op marks the admin's "+" and
     * "-" cells in the member grid (null for a real member).
     */
    var select: Boolean = false
    var op: String? = null
}
