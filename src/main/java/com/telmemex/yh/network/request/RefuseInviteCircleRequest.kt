/*
 * Carries only a circleId, matching the agree-invite request, for refuseCircleInvite.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/refuseCircleInvite")
class RefuseInviteCircleRequest : BaseRequest() {
    var circleId: Long? = null
}
