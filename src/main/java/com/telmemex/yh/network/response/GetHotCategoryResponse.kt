/*
 * Wraps a nullable list of Category entries as data.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class GetHotCategoryResponse : BaseResponse() {
    var data: List<Category>? = null
}
