package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Members of circleId, one page of 10 by pageNo from 0; pageNo is a Long here.
 */
@Post("/api/pt/circle/listCircleMember")
class CircleMemberListRequest : BaseRequest() {
    var circleId: Long? = null
    var pageNo: Long = 0L
}
