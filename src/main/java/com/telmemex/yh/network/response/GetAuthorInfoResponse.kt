/*
 * Carries a user's id, nickname and avatar under data, inside a nested inner class.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class GetAuthorInfoResponse : BaseResponse() {
    var data: OnkeyLogin? = null
    /**
     * Because it is inner, each OnkeyLogin is tied to an enclosing GetAuthorInfoResponse instance
     * and can only be constructed through one.
     */
    inner class OnkeyLogin{
        var userId: Long? = null
        var userNickname: String? = null
        var userAvatar: String? = null
    }
}
