package com.telmemex.yh.network.response

class Words {
    /**
     * A phrase; count is how many times it has been quoted.
     */
    var phraseId: Int = 0
    var text: String? = null
    var author: String? = null
    var count: Long = 0L
}
