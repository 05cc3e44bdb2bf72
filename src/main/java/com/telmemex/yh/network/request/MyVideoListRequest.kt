/*
 * Carries a pageSize of 10 and a videoId that starts at 0, for listMyVideo.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/info/listMyVideo")
class MyVideoListRequest : BaseRequest() {
    var pageSize: Long = 10L
    var videoId: Long = 0
}
