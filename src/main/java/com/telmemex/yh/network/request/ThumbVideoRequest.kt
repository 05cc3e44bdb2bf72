/*
 * Carries only the videoId for the thumbVideo path named in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/thumbVideo")
class ThumbVideoRequest : BaseRequest() {
    var videoId: Long? = null
}
