package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class OnkeyLoginResponse : BaseResponse() {
    var data: Data? = null
    /**
     * The session and profile a login returns; sessionId is sent back as the sessionId header.
     */
    class Data{
        var sessionId: String? = null
        var nickname: String? = null
        var telephone: String? = null
        var avatar: String? = null
    }
}
