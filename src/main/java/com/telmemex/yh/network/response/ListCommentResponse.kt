package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class ListCommentResponse : BaseResponse() {
    var data: List<Comment>? = null
    /**
     * time is in epoch milliseconds; thumbed tells whether I have liked the comment.
     */
    class Comment{
        var commentId: Long? = null
        var userAvatar: String? = null
        var userNickname: String? = null
        var comment: String? = null
        var thumbCount: Long? = null
        var time: Long? = null
        var thumbed: Boolean = false
    }
}
