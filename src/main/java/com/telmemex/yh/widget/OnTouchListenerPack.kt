/*
 * Turns raw touches on a view into single, double and triple tap callbacks. onTouch records down
 * and up times and positions, and checkTap keeps only quick, short taps. onTap counts taps that
 * arrive within 300 ms of each other. Single and double taps fire through delayed runnables on the
 * handler, so a further tap can cancel them.
 */
package com.telmemex.yh.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

internal abstract class OnTouchListenerPack(context: Context) : View.OnTouchListener {
    /**
     * Largest movement in pixels, taken from the system, that still counts as a tap.
     */
    private val touchSlop: Int
    private var time_down: Long = 0
    private var time_up: Long = 0
    private var x_down = 0f
    private var y_down = 0f
    private var x_up = 0f
    private var y_up = 0f

    /**
     * 处理事件
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Returning true keeps the rest of the gesture coming after ACTION_DOWN.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                time_down = System.currentTimeMillis()
                x_down = event.rawX
                y_down = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                handler.removeMessages(0)
                time_up = System.currentTimeMillis()
                x_up = event.rawX
                y_up = event.rawY
                checkTap()
            }
            MotionEvent.ACTION_CANCEL -> {
                handler.removeMessages(0)
            }
        }
        return true
    }

    private fun checkTap() {
        val time = time_up - time_down
        // For example, a down at 1000 ms and an up at 1400 ms gives 400 ms, which is under 500.
        // With movement of at most touchSlop on both axes, that counts as a tap.
        if (time > 2000) return
        val distanceX = x_down - x_up
        val distanceY = y_down - y_up
        if (Math.abs(distanceX) <= touchSlop && Math.abs(distanceY) <= touchSlop && time < 500) {
            onTap(x_up, y_up)
        }
    }

    /**
     * time_last marks a lone tap waiting for a second one, and time_sencond marks a second tap
     * waiting for a third. Zero means neither is waiting.
     */
    private var time_last: Long = 0
    private var time_sencond: Long = 0

    private val singleClickRunnable: Runnable = Runnable {
        time_last = 0
        onClick(x_up, y_up)
    }

    private val doubleClickRunnable: Runnable = Runnable {
        time_last = 0
        time_sencond = 0
        onDoubleClick(x_up, y_up)
    }

    private fun onTap(x: Float, y: Float) {
        // Take taps at 0, 200 and 350 ms. The first posts the single runnable, and the second
        // cancels it and posts the double runnable. The third comes 150 ms after the second, so it
        // cancels the double and fires onThreeClick. A late tap only clears time_sencond.
        if (time_sencond > 0) {
            if (System.currentTimeMillis() - time_sencond < 300) {
                handler.removeCallbacks(doubleClickRunnable)
                time_sencond = 0
                onThreeClick(x, y)
            } else {
                time_sencond = 0
            }
        } else {
            if (System.currentTimeMillis() - time_last < 300) {
                handler.removeCallbacks(singleClickRunnable)
                time_last = 0
                time_sencond = System.currentTimeMillis()
                handler.postDelayed(doubleClickRunnable, 300)
            } else {
                time_last = System.currentTimeMillis()
                handler.postDelayed(singleClickRunnable, 300)
            }
        }
    }

    abstract fun onClick(x: Float, y: Float)
    abstract fun onDoubleClick(x: Float, y: Float)
    abstract fun onThreeClick(x: Float, y: Float)

}
