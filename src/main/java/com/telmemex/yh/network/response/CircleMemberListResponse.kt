/*
 * Holds one page of circle members under data, with the overall count in total.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class CircleMemberListResponse : BaseResponse() {
    var data: Data? = null
    class Data{
        var list: List<UserInfo>? = null
        var total: Int = 0
    }
}
