package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Saves my profile; sex is 1 or 2 and the avatar is an uploaded url.
 */
@Post("/api/pt/user/info/updateMyInfo")
class UpdateMyInfoRequest : BaseRequest() {
    var nickname: String? = null
    var avatar: String? = null
    var sex: Int = 1
    var tags: List<String>? = null
}
