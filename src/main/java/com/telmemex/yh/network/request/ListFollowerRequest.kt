/*
 * Carries a pageSize of 10 and a nullable dataId, unlike ListAuthorRequest, whose dataId defaults
 * to 0.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/follow/listFollower")
class ListFollowerRequest : BaseRequest() {
    var pageSize: Long = 10L
    var dataId: Long? = null
}
