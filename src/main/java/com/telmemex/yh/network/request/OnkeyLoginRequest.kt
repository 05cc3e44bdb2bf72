/*
 * Carries a token for loginOnekey; this field is not the model-level token cleared on session
 * expiry.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/common/account/loginOnekey")
class OnkeyLoginRequest : BaseRequest() {
    var token: String? = null
}
