package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Updates circleId's name, avatar and tags; circleTags is a String list.
 */
@Post("/api/pt/circle/updateCircle")
class UpdateCircleRequest : BaseRequest() {
    var circleId: Long? = null
    var circleName: String? = null
    var circleAvatar: String? = null
    var circleTags: List<String>? = null
}
