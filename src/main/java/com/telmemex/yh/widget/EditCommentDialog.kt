/*
 * Shows a bottom sheet with a comment field and a send icon. Showing it focuses the field and
 * raises the soft keyboard, and dismissing it hides the keyboard first. Send dismisses the sheet
 * and then calls onSuccess, where the caller can read the text through getComment.
 */
package com.telmemex.yh.widget

import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telmemex.yh.R

class EditCommentDialog(context: Context) : BottomSheetDialog(context) {

    var listener: CommentListener? = null
    private var mContentView: View? = null
    var inputMethodManager: InputMethodManager? = null

    interface CommentListener {

        fun onSuccess()
    }

    init {
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initContent()
    }


    private fun initContent() {
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_comment_edit, null)
        setContentView(mContentView!!)
        if (window != null) {
            // Clears the sheet's default background so only the layout's own background shows.
            window!!.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)
        }

        val ivSend = findViewById<ImageView>(R.id.iv_send)
        // Dismiss runs before the callback, so the keyboard and sheet are already gone when
        // onSuccess runs.
        ivSend!!.setOnClickListener {
            dismiss()
            listener?.onSuccess()
        }

    }

    /**
     * Returns the field's live Editable, so it also reflects later edits.
     */
    fun getComment(): Editable? {
        return findViewById<EditText>(R.id.et_content)!!.text
    }

    override fun show() {
        if (context == null) return
        if (isShowing) return
        try {
            super.show()
            // Focus and showSoftInput are delayed 100 ms so that the sheet is attached to its
            // window first.
            findViewById<EditText>(R.id.et_content)!!.postDelayed({
                findViewById<EditText>(R.id.et_content)!!.requestFocus()
                if (inputMethodManager != null) {
                    inputMethodManager?.showSoftInput(findViewById<EditText>(R.id.et_content), 0)
                }
            }, 100)
        } catch (e: Exception) {
        }
    }

    override fun dismiss() {
        // Uses the field's window token while the window still exists, before super.dismiss
        // removes it.
        inputMethodManager?.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_content)!!.windowToken, 0);
        super.dismiss()
    }
}
