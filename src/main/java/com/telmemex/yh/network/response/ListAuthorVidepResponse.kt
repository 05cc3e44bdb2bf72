/*
 * Lists videos under data as inner MyVideo entries holding an id, a url and a duration.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class ListAuthorVidepResponse : BaseResponse() {
    var data: List<MyVideo>? = null

    /**
     * Because it is inner, each MyVideo is bound to an enclosing ListAuthorVidepResponse instance.
     */
    inner class MyVideo {
        var videoId: Long? =null
        var videoUrl: String? =null
        var videoDuration: Long? =null //视频时长
    }
}
