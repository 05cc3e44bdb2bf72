package com.telmemex.yh.network.response

class Category {
    /**
     * A hot phrase category; image is the url of its picture.
     */
    var categoryId: Int? = null
    var name: String? = null
    var image: String? = null
}
