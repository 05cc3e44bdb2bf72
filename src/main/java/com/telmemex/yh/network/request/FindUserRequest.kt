package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Finds the user whose code is code.
 */
@Post("/api/pt/user/info/findUser")
class FindUserRequest : BaseRequest() {
    var code: String? = null
}
