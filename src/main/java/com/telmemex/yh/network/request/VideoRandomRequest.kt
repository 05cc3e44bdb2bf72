/*
 * Declares no fields; only the getRandomVideo path from @Post defines it.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/video/getRandomVideo")
class VideoRandomRequest : BaseRequest() {

}
