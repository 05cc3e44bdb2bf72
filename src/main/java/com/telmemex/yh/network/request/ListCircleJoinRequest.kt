package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Users applying to join circleId, one page of 10 by pageNo from 0.
 */
@Post("/api/pt/circle/listCircleJoinUser")
class ListCircleJoinRequest : BaseRequest() {
    var circleId: Long? = null
    var pageNo: Int = 0
}
