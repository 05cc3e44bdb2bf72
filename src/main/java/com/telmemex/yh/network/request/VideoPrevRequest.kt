/*
 * Carries a videoId typed Int that defaults to 0, for getPrevVideo.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/getPrevVideo")
class VideoPrevRequest : BaseRequest() {
    var videoId: Int = 0
}
