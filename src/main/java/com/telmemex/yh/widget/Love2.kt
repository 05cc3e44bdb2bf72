package com.telmemex.yh.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.telmemex.yh.R

/**
 * Overlay that plays a heart at a double-tap point. The point comes in raw screen coordinates.
 */
class Love2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    fun playZanAnim(x: Float, y: Float) {
        // Raw screen coordinates become this view's own by taking away its position on screen.
        val location = IntArray(2)
        getLocationOnScreen(location)
        val size = QMUIDisplayHelper.dp2px(context, 80)
        val heart = ImageView(context)
        heart.setImageResource(R.drawable.icon_love_heart)
        val params = LayoutParams(size, size)
        params.leftMargin = (x - location[0]).toInt() - size / 2
        params.topMargin = (y - location[1]).toInt() - size / 2
        addView(heart, params)
        heart.scaleX = 0.6f
        heart.scaleY = 0.6f
        heart.animate().scaleX(1.6f).scaleY(1.6f).alpha(0f).setDuration(800)
            .withEndAction { removeView(heart) }
            .start()
    }
}
