/*
 * Builds a non-cancelable agreement dialog for the launcher screen. It holds a title, a plain
 * body, an HTML bottom text whose links open in WebActivity, and two buttons. The constructor
 * inflates the layout and wires both buttons. bindView must then be called, because it fills the
 * texts and is the only place the dialog is shown. Either button dismisses the dialog before
 * passing the click on to the caller's listener.
 */
package com.telmemex.yh.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import com.telmemex.yh.R
import com.telmemex.yh.web.WebActivity

// 启动页面 同意弹框
class LauncherAgreementDialog {
    var context: Context
    var dialog: Dialog? = null
    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var tvContentBottom: TextView
    lateinit var tvClose: TextView
    lateinit var tvOk: TextView

    constructor(context: Context, okListener: View.OnClickListener, closeListener: View.OnClickListener) {
        this.context = context
        if (dialog == null) {
            dialog = Dialog(context, R.style.theme_dialog_nomal)
            val view = View.inflate(context, R.layout.launcher_agreement_dialog, null)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvContent = view.findViewById(R.id.tvContent)
            tvContentBottom = view.findViewById(R.id.tvContentBottom)
            tvClose = view.findViewById(R.id.tvClose)
            tvOk = view.findViewById(R.id.tvOk)
            // Close and OK behave alike. Each dismisses the dialog if it is showing, then forwards
            // the clicked view to its listener, and any exception from either step is swallowed.
            tvClose.setOnClickListener {
                try {
                    if (dialog != null) {
                        if (dialog!!.isShowing) {
                            dialog!!.dismiss()
                        }
                    }
                    closeListener.onClick(it)
                } catch (e: Exception) {
                }

            }
            tvOk.setOnClickListener {
                try {
                    if (dialog != null) {
                        if (dialog!!.isShowing) {
                            dialog!!.dismiss()
                        }
                    }
                    okListener.onClick(it)
                } catch (e: Exception) {
                }

            }

            dialog!!.setContentView(view)
            // The back key and outside taps cannot close it, so the user has to press one of the
            // two buttons.
            dialog!!.setCancelable(false)
        }
    }

    /**
     * An empty content or contentBottom hides that TextView instead of leaving a blank area.
     * Visibility is never set back to visible, so a view hidden here stays GONE on later calls.
     */
    fun bindView(title: String, content: String, contentBottom: String, okText: String, closeText: String) {
        tvTitle.text = title
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        } else {
            tvContent.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(contentBottom)) {
            showText(contentBottom)
        } else {
            tvContentBottom.visibility = View.GONE
        }
        tvOk.text = okText
        tvClose.text = closeText

        // Shows only when not already visible, so a repeated bindView just updates the texts.
        try {
            if (dialog != null) {
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            }
        } catch (e: Exception) {
        }

    }

    private fun showText(bottomContent: String) {
        // A transparent highlight drops the press colour on tapped links. LinkMovementMethod is
        // what lets the ClickableSpans receive taps at all.
        tvContentBottom.highlightColor = Color.TRANSPARENT
        tvContentBottom.movementMethod = LinkMovementMethod.getInstance()
        setTextShow(context, bottomContent)
    }

    fun setTextShow(context: Context, text: String) {
        // For example, <a href="x">terms</a> parses to the text "terms" carrying a URLSpan for x.
        val htmlText = Html.fromHtml(text)

        // Only a SpannableStringBuilder result is processed and shown. Any other result type
        // leaves tvContentBottom's text unchanged.
        if (htmlText is SpannableStringBuilder) {
            for (urlSpan in htmlText.getSpans(0, htmlText.length, URLSpan::class.java)) {
                val start = htmlText.getSpanStart(urlSpan)
                val end = htmlText.getSpanEnd(urlSpan)
                val url = urlSpan.url

                // Each URLSpan is swapped for a ClickableSpan over the same start..end range. The
                // default link handling is dropped, and a tap instead opens WebActivity with the
                // url passed as the "url" extra.
                htmlText.removeSpan(urlSpan)
                htmlText.setSpan(object : ClickableSpan() {

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Links are drawn in the _004EFF colour resource with no underline.
                        ds.color = context.resources.getColor(R.color._004EFF)
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        val intent = Intent(context, WebActivity::class.java)
                        intent.putExtra("url", url)
                        context.startActivity(intent)
                    }
                }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            tvContentBottom.text = htmlText
        }
    }
}
