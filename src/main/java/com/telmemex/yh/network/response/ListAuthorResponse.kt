/*
 * Wraps a nullable list of Follower entries as data, the same shape ListFollowerResponse uses.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class ListAuthorResponse : BaseResponse() {
    var data: List<Follower>? = null
}
