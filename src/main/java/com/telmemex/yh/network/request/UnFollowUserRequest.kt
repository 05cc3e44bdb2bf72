/*
 * Carries the authorId for unfollowUser, the same single field as FollowUserRequest.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/follow/unfollowUser")
class UnFollowUserRequest : BaseRequest() {
    var authorId: Long? = null
}
