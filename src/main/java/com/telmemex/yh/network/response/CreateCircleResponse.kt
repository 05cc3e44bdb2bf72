/*
 * Returns the result of creating a circle as a single Long in data, or null if none is set.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class CreateCircleResponse : BaseResponse() {
    var data: Long? = null
}
