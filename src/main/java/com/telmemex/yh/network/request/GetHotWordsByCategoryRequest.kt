package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Phrases in categoryId, one page of 10 by pageNo from 0.
 */
@Post("/api/pt/phrase/queryCategoryPhrase")
class GetHotWordsByCategoryRequest : BaseRequest() {
    var categoryId: Int = 0
    var pageNo: Int = 0
}
