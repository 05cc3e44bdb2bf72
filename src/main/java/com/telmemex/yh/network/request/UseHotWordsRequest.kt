/*
 * Carries a phraseId, an Int that defaults to 0, for quotePhrase.
 */
package com.telmemex.yh.network.request

import com.tpa.client.tina.annotation.Post
import com.telmemex.yh.base.BaseRequest

@Post("/api/pt/phrase/quotePhrase")
class UseHotWordsRequest : BaseRequest() {
    var phraseId: Int = 0
}
