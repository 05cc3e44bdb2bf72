package com.telmemex.yh

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mmkv.MMKV
import com.telmemex.yh.model.token
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Test base: the backend stand-in in-process on a free loopback port, with the host setting pointing the app at it.
 */
abstract class Backend {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (!::server.isInitialized) {
                server = StubServer.start(0)
                System.setProperty("yh.host", server.url())
            }
        }

        /** Runs the main looper until [done] holds (network answers arrive on OkHttp's threads). */
        fun waitFor(seconds: Int = 10, done: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }

        /** Runs the main looper for [ms] of real time, for answers that may come or must not. */
        fun runFor(ms: Long) {
            val end = System.currentTimeMillis() + ms
            waitFor { System.currentTimeMillis() > end }
        }

        /** Lays a list out on a tall screen, so that its rows exist. */
        fun laid(rv: RecyclerView): RecyclerView {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 4000)
            return rv
        }

        /**
         * Pulls up over [refresh], whose [list] is at its end, as a user asks for the next page. The quick pull would
         * fling the list, and a fling still running when the page lands scrolls to the new end and loads the next
         * page too, so the list is stopped.
         */
        fun pullUpAtEnd(refresh: View, list: RecyclerView) {
            val t = SystemClock.uptimeMillis()
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, 100f, 0))
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100f, 100f, 0))
            list.stopScroll()
        }

        fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

        fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

        /** Posts to the backend as the app does; returns the reply's text. */
        fun post(path: String, json: String, session: String = ""): String {
            val c = URL(server.url() + path).openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8")
            if (session.isNotEmpty()) c.setRequestProperty("sessionId", URLEncoder.encode(session, "UTF-8"))
            c.outputStream.use { it.write(json.toByteArray()) }
            return c.inputStream.bufferedReader().use { it.readText() }
        }

        /** Signs a phone in through the SMS endpoints and returns its session. */
        fun session(phone: String): String {
            post("/api/common/ums/sendTextCode", """{"phoneNumber":"$phone"}""")
            val reply = post("/api/common/account/loginUmsCode", """{"phoneNumber":"$phone","code":"${server.smsCode(phone)}"}""")
            return com.alibaba.fastjson.JSON.parseObject(reply).getJSONObject("data").getString("sessionId")
        }

        /** Stores a session the way the login does, so the app starts logged in. */
        fun loginAs(phone: String): String {
            val s = session(phone)
            MMKV.defaultMMKV().putString("token", s)
            token = s
            return s
        }
    }
}
