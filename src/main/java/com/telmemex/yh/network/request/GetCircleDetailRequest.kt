/*
 * Carries only a circleId, posted to the getCircleDetail path in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/getCircleDetail")
class GetCircleDetailRequest : BaseRequest() {
    var circleId: Long? = null
}
