/*
 * Carries a single Long in data, which starts at 0 rather than null.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class EnterCircleFriendResponse : BaseResponse() {
    var data: Long? = 0
}
