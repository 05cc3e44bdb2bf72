/*
 * Carries the phoneNumber as a String for the sendTextCode path in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/common/ums/sendTextCode")
class LoginGetSmsRequest : BaseRequest() {
    var phoneNumber: String? = null
}
