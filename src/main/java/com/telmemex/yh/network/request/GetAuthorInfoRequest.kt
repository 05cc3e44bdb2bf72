/*
 * Carries an authorId for getAuthorInfo, the same field the follow requests use.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/info/getAuthorInfo")
class GetAuthorInfoRequest : BaseRequest() {
    var authorId: Long? = null
}
