/*
 * Full detail of one circle under data. It has the fields FindCircleResponse carries, plus the
 * circle code, a public flag and an apply count.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class GetCircleDetailResponse : BaseResponse() {
    var data: Data? = null
    class Data{
        var circleId: Long? = null
        var circleName: String? = null
        var circleCode: String? = null
        var circleAvatar: String? = null
        var circleTags: List<String>? = null
        var members: List<UserInfo>? = null
        var admin: Boolean = false
        /**
         * Backticks let the Kotlin modifier keyword public serve as the property name.
         */
        var `public`: Boolean = false
        var applyCount: Int = 0
        var joinState: Int = 0
    }
}
