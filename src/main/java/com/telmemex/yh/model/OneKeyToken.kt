package com.telmemex.yh.model

/**
 * token缓存
 *
 */
class OneKeyToken {
    // 返回的唯一标记token
    var token: String? = null
}
