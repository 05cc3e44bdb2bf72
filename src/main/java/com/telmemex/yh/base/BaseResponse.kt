package com.telmemex.yh.base

/**
 * The reply envelope: code 0 is success, any other code comes with msg. Subclasses add data.
 */
open class BaseResponse {
    var code: Int = 0
    var msg: String? = null
}
