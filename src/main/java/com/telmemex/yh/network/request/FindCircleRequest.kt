package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Finds the circle whose code is code.
 */
@Post("/api/pt/circle/findCircle")
class FindCircleRequest : BaseRequest() {
    var code: String? = null
}
