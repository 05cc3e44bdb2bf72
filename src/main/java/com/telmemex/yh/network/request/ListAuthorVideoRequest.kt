/*
 * Carries a nullable authorId, an optional videoId and a pageSize that defaults to 10, for
 * listAuthorVideo.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/info/listAuthorVideo")
class ListAuthorVideoRequest : BaseRequest() {
    var authorId: Long? = null
    var videoId: Long? = null
    var pageSize: Long = 10L
}
