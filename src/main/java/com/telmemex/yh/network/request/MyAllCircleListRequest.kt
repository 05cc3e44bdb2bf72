/*
 * Declares no fields; it differs from its siblings only by the listMyCircle path.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/listMyCircle")
class MyAllCircleListRequest : BaseRequest() {

}
