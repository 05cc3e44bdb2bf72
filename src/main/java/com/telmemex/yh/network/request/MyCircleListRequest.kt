/*
 * Declares no fields; only the listCreatedCircle path from @Post distinguishes it.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/listCreatedCircle")
class MyCircleListRequest : BaseRequest() {

}
