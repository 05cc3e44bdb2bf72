/*
 * Carries the videoId and the comment text as a String for the saveComment path.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/comment/saveComment")
class SaveCommentRequest : BaseRequest() {
    var videoId: Long? = null
    var comment: String? = null
}
