/*
 * Carries the authorId for followUser; the unfollow request sends this same single field.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/follow/followUser")
class FollowUserRequest : BaseRequest() {
    var authorId: Long? = null
}
