package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Creates a circle; public is 1 for a fan circle and 0 for an acquaintance circle, and tag "1"
 * shows its videos to everyone.
 */
@Post("/api/pt/circle/createCircle")
class CreateCircleRequest : BaseRequest() {
    var avatar: String? = null
    var name: String? = null
    var tag: String? = null
    var `public`: Int = 0
}
