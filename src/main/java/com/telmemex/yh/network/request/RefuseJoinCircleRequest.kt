/*
 * Carries circleId and a Long memberId, the same shape as AgreeJoinCircleRequest, for
 * refuseCircleApply.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/refuseCircleApply")
class RefuseJoinCircleRequest : BaseRequest() {
    var circleId: Long? = null
    var memberId: Long? = null
}
