/*
 * Wraps a nullable list of VideoInfo entries as data, the same shape MyVideoListResponse uses.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class VideoListResponse : BaseResponse() {
    var data: List<VideoInfo>? = null
}
