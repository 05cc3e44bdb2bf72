package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Saves an uploaded video into circleId with scopeType (1 everyone, 2 only the circle);
 * videoDuration is in ms and videoSize in bytes.
 */
@Post("/api/pt/video/saveVideo")
class SaveVideoRequest : BaseRequest() {
    var videoUrl: String? = null
    var coverUrl: String? = null
    var videoDuration: Long = 0L
    var videoSize: Long = 0L
    var address: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var circleId: Long? = null
    var scopeType: Int = 0
}
