/*
 * Carries only a circleId, posted to the agreeCircleInvite path named in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/agreeCircleInvite")
class AgreeInviteCircleRequest : BaseRequest() {
    var circleId: Long? = null
}
