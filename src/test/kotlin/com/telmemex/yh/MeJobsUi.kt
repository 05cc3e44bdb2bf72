package com.telmemex.yh

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Screen steps shared by the me-tab, profile, settings and web-page job tests. */
internal object MeUi {
    /** Runs the main looper for [ms] (layout, animations, delayed work). */
    fun settle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun findText(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the view showing [text], or the nearest ancestor that takes clicks. */
    fun tapText(root: View, text: String) {
        var v: View = findText(root, text) ?: error("no \"$text\" on screen")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** A finger dragged from y [fromY] to [toY] over [v]. */
    fun drag(v: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        for (i in 1..10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10f, fromY + (toY - fromY) * i / 10, 0))
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10f, toY, 0))
        settle()
    }

    /** Pulls [v] down; its spinner's animation end (reported while drawing, which Robolectric doesn't) starts the refresh. */
    fun pullToRefresh(v: ViewGroup) {
        drag(v, 5f, v.height * 0.9f)
        val spinner = (0 until v.childCount).map { v.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        settle()
    }

    /** Saves [n] videos of the session's user (as the publisher does); their ids, oldest first. */
    fun saveVideos(session: String, n: Int): List<Long> = (1..n).map {
        JSON.parseObject(Backend.post("/api/pt/video/saveVideo", """{"videoUrl":"file:///videos/$it.mp4","coverUrl":""}""", session))
            .getLong("data")
    }

    /** My video ids on the backend, newest first. */
    fun myVideoIds(session: String): List<Long> =
        JSON.parseObject(Backend.post("/api/pt/user/info/listMyVideo", """{"videoId":0,"pageSize":100}""", session))
            .getJSONArray("data").map { (it as com.alibaba.fastjson.JSONObject).getLong("videoId") }
}
