package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Hot phrases, one page of 10 by pageNo from 0.
 */
@Post("/api/pt/phrase/queryPhrase")
class GetHotWordsRequest : BaseRequest() {
    var pageNo: Int = 0
}
