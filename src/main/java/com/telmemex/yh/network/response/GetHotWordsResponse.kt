/*
 * Wraps a nullable list of Words entries as data.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class GetHotWordsResponse : BaseResponse() {
    var data: List<Words>? = null
}
