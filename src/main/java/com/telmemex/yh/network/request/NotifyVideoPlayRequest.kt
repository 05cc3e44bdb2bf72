/*
 * Carries only a nullable videoId for the notifyVideoPlay path in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/notifyVideoPlay")
class NotifyVideoPlayRequest : BaseRequest() {
    var videoId: Long? = null
}
