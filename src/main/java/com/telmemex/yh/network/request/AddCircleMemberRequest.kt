/*
 * Carries circleId and memberId to the inviteCircleMember path; memberId is a String, not a Long.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/inviteCircleMember")
class AddCircleMemberRequest : BaseRequest() {
    var circleId: Long? = null
    var memberId: String? = null
}
