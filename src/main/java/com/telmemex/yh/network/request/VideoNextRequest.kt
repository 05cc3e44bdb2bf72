/*
 * Carries a Long videoId that defaults to 0 for getNextVideo.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/getNextVideo")
class VideoNextRequest : BaseRequest() {
    var videoId: Long = 0
}
