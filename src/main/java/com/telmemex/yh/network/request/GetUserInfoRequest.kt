/*
 * Declares no fields of its own; only its getMyInfo path from @Post sets it apart.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/user/info/getMyInfo")
class GetUserInfoRequest : BaseRequest() {

}
