/*
 * Carries only the circleId for the quitCircle path named in @Post.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/circle/quitCircle")
class QuiteCircleRequest : BaseRequest() {
    var circleId: Long? = null
}
