/*
 * Carries only the circleId for the deleteCircle path named in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/deleteCircle")
class DelCircleRequest : BaseRequest() {
    var circleId: Long? = null
}
