/*
 * Plain holder for one user entry. Both ListAuthorResponse and ListFollowerResponse list it.
 */
package com.telmemex.yh.network.response

class Follower{
        var dataId: Long? = null
        var userId: Long? = null // 用户ID
        var userNickname: String? = null// 用户昵称
        var userAvatar: String? = null // 用户头像
        var userTags: List<String>? = null
}
