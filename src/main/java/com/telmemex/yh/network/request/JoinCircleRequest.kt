/*
 * Carries only the circleId for the applyCircleMember path in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/applyCircleMember")
class JoinCircleRequest : BaseRequest() {
    var circleId: Long? = null
}
