package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class GetUserInfoResponse : BaseResponse() {
    var data: Data? = null
    /**
     * My profile; userId is a String, and userCode is what others search me by.
     */
    class Data{
        var userId: String? = null
        var userNickname: String? = null
        var userAvatar: String? = null
        var userCode: String? = null
        var userTags: List<String>? = null
    }
}
