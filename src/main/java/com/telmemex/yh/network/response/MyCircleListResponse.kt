/*
 * Lists circles under data, each with its id, name, avatar, tags, public and admin flags, join
 * state and apply count.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class MyCircleListResponse : BaseResponse() {
    var data: List<Data>? = null
    class Data{
        var circleId: Long? = null
        var circleName: String? = null
        var circleAvatar: String? = null
        var circleTags: List<String>? = null
        /**
         * Backticks let the Kotlin modifier keyword public serve as the property name.
         */
        var `public`: Boolean = false
        var admin: Boolean = false
        var joinState: Int = 0
        var applyCount: Int = 0
    }
}
