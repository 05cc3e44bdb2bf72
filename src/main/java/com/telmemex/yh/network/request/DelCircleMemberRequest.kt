/*
 * Carries circleId and a String memberId for the deleteCircleMember path, like the invite request.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/deleteCircleMember")
class DelCircleMemberRequest : BaseRequest() {
    var circleId: Long? = null
    var memberId: String? = null
}
