package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class FindUserResponse : BaseResponse() {
    /**
     * The one user found, or null when no user has that code.
     */
    var data: UserInfo? = null
}
