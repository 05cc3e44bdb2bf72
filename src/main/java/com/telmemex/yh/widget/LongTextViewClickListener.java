package com.telmemex.yh.widget;

/**
 * Package-private. AgreementView implements it to receive link taps from its spans.
 */
interface LongTextViewClickListener {
    /**
     * 点击长文本中的链接文字时回调，用来决定跳转到哪里
     * @param link 被点击文字对应的链接
     */
    void onClick(String link);
}
