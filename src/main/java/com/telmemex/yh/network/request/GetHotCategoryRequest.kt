package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

/**
 * Hot phrase categories, one page of 10 by pageNo from 0.
 */
@Post("/api/pt/phrase/queryCategory")
class GetHotCategoryRequest : BaseRequest() {
    var pageNo: Int = 0
}
