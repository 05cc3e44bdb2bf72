package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Logs in with phoneNumber and the SMS code sent to it.
 */
@Post("/api/common/account/loginUmsCode")
class LoginSmsRequest : BaseRequest() {
    var phoneNumber: String? = null
    var code: String? = null
}
