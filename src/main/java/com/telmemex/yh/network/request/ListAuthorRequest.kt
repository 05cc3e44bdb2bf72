/*
 * Carries a dataId that is 0 by default and a pageSize of 10 for listAuthor.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/follow/listAuthor")
class ListAuthorRequest : BaseRequest() {
    var dataId: Long = 0
    var pageSize: Long = 10L
}
