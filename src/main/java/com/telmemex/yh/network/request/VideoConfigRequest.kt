/*
 * Carries a nullable videoId typed Int rather than Long, for getVideoConfig.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/system/getVideoConfig")
class VideoConfigRequest : BaseRequest() {
    var videoId: Int? = null
}
