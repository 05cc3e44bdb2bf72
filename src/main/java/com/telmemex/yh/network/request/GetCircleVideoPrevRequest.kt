/*
 * Same shape as the circle next-video request: videoId defaults to 0 and circleId is nullable, for
 * getCirclePrevVideo.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/getCirclePrevVideo")
class GetCircleVideoPrevRequest : BaseRequest() {
    var videoId: Long = 0
    var circleId: Long? = null
}
