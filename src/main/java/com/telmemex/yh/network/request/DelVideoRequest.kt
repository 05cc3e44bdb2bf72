/*
 * Carries only a videoId for the deleteVideo path in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/deleteVideo")
class DelVideoRequest : BaseRequest() {
    var videoId: Long? = null
}
