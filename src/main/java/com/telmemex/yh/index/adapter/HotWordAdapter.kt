/*
 * Binds Words items to rows showing the phrase text, its first character on a round button, an
 * optional author line and a count. A tap does nothing unless a listener is set. When one is set,
 * the tap first sends a usage request for the item's phraseId, ignoring the reply, and then hands
 * the shown text to the listener.
 */
package com.telmemex.yh.index.adapter

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.network.request.UseHotWordsRequest
import com.telmemex.yh.network.response.GetHotWordsResponse
import com.telmemex.yh.network.response.Words

class HotWordAdapter : BaseQuickAdapter<Words, BaseViewHolder>(R.layout.item_hot_word, ArrayList()) {
    var selectedListener: OnSelectedListener? = null

    override fun convert(helper: BaseViewHolder, item: Words) {
        val btnWords = helper.getView<QMUIRoundButton>(R.id.qrb)
        val tvWords = helper.getView<TextView>(R.id.tv_name)
        val tvAuthor = helper.getView<TextView>(R.id.tv_label)
        val tvZan = helper.getView<TextView>(R.id.tv_zan)
        tvWords.text = item.text
        if (!TextUtils.isEmpty(item.author)) {
            tvAuthor.text = "-" + item.author
        } else {
            // Clearing the text matters because a recycled row would otherwise keep the previous
            // item's author line.
            tvAuthor.text = ""
        }
        // Only the first character is shown, so "abc" shows "a"; null text leaves the button text
        // null through the safe call.
        btnWords.text = item.text?.substring(0, 1)
        tvZan.text = item.count.toString()

        helper.itemView.setOnClickListener {
            if (selectedListener != null) {
                Tina.build()
                    .call(UseHotWordsRequest().apply { phraseId = item.phraseId })
                    .callBack(object : TinaSingleCallBack<GetHotWordsResponse> {
                        override fun onSuccess(response: GetHotWordsResponse?) {

                        }

                        override fun onFail(exception: TinaException) {

                        }
                    }).request()
                // The word is read back from the TextView, which holds item.text from this bind.
                // It goes to the listener right away, without waiting for the usage request to
                // finish.
                selectedListener!!.onSelected(tvWords.text.toString())
            }
        }
    }

    interface OnSelectedListener {
        fun onSelected(word: String)
    }
}
