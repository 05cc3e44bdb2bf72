/*
 * Carries a videoId, defaulting to 0 rather than null, and a nullable circleId for
 * getCircleNextVideo.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/getCircleNextVideo")
class GetCircleVideoNextRequest : BaseRequest() {
    var videoId: Long = 0
    var circleId: Long? = null
}
