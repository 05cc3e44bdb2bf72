/*
 * Carries a nullable videoId, an optional commentId and a pageSize that defaults to 10, for the
 * listComment path.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/comment/listComment")
class ListCommentRequest : BaseRequest() {
    var videoId: Long? = null
    var pageSize: Long = 10L
    var commentId: Long? = null
}
