/*
 * Wraps a nullable list of Follower entries as data.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class ListFollowerResponse : BaseResponse() {
    var data: List<Follower>? = null
}
