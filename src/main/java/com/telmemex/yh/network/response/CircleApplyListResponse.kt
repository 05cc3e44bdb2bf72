/*
 * Holds one page of applying users under data, with the overall count in total.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class CircleApplyListResponse : BaseResponse() {
    var data: Data? = null
    class Data{
        var list: List<UserInfo>? = null
        var total: Int = 0
    }
}
