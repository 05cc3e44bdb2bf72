/*
 * Describes a found circle under data: its id, name, avatar, tags and members, plus the caller's
 * admin flag and join state.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class FindCircleResponse : BaseResponse() {
    var data: Data? = null
    class Data{
        var circleId: Long? = null
        var circleName: String? = null
        var circleAvatar: String? = null
        var circleTags: List<String>? = null
        var members: List<UserInfo>? = null
        var admin: Boolean = false
        /**
         * joinState is a plain Int code that starts at 0.
         */
        var joinState: Int = 0
    }
}
