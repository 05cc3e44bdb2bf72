/*
 * Carries circleId and memberId, both Long, for the agreeCircleApply path in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/agreeCircleApply")
class AgreeJoinCircleRequest : BaseRequest() {
    var circleId: Long? = null
    var memberId: Long? = null
}
