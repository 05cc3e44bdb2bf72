/*
 * Carries categoryId, phraseId and a pageSize that starts at 10; both ids default to 0.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/phrase/listCategoryPhrase")
class GetWordsByCategoryRequest : BaseRequest() {
    var phraseId: Int = 0
    var pageSize: Int = 10
    var categoryId: Int = 0
}
