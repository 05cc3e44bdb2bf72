/*
 * Declares no fields; only the logout path from @Post sets it apart.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/common/account/logout")
class LogoutRequest : BaseRequest() {

}
