/*
 * Carries only the commentId for the thumbComment path named in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/comment/thumbComment")
class ThumbCommentRequest : BaseRequest() {
    var commentId: Long? = null
}
