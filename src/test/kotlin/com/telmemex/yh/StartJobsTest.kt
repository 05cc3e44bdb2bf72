/*
 * Robolectric tests of the main screen's start-up, run against the stub backend that Backend
 * starts. Each test sets up the login state first, in both the MMKV "token" entry and the
 * in-memory token, and then calls launch(). launch() builds MainActivity from the manifest's
 * launcher intent and keeps its controller so close() can destroy it after the test. The tests
 * cover the first fetch of the user's info, logout on a rejected session, the login dialog on each
 * gated tab, tab switching with its colours, the event that returns to the home tab, and the
 * double back press that exits.
 */
package com.telmemex.yh

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.telmemex.yh.event.BackIndexEvent
import com.telmemex.yh.model.token
import com.telmemex.yh.model.userCode
import com.telmemex.yh.model.userId
import com.telmemex.yh.widget.SmsLoginDialog
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** App start and tabs, login gate, back to the home tab and double back to exit. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest : Backend() {
    /**
     * The controller of the activity that is running now; the expired-session test swaps in the
     * restarted one, so close() destroys that one.
     */
    private var started: ActivityController<MainActivity>? = null

    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication() as MyApp
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when launch() returns.
        started = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        return started!!.get()
    }

    @After
    fun close() {
        // Stays null when a test fails before launch() runs.
        started?.destroy()
    }

    @Test
    fun startOpensHomeFeedAndFetchesMyInfo() {
        val session = loginAs("13810007001")
        // Both are blanked so that the wait below passes only after the app has fetched them again
        // itself.
        userCode = ""
        userId = ""
        val activity = launch()
        val feed = activity.findViewById<VerticalViewPager>(R.id.vertical_view_pager)
        // Fetching the same endpoint directly gives the values the app should have stored.
        val me = JSON.parseObject(post("/api/pt/user/info/getMyInfo", "{}", session)).getJSONObject("data")
        // Requires both the feed's first page and the app's own getMyInfo answer, since either can
        // arrive first.
        waitFor { (feed.adapter?.count ?: 0) > 0 && userCode.isNotEmpty() }
        assertEquals(me.getString("userCode"), userCode)
        assertEquals(me.getString("userId"), userId)
        assertEquals(0, activity.findViewById<ViewPager>(R.id.qvp_main).currentItem)
    }

    @Test
    fun anExpiredSessionLogsOutAndRestartsTheMainScreenOnce() {
        // A session the backend does not know; its reply to the first request is what logs the app
        // out.
        MMKV.defaultMMKV().putString("token", "expired-session")
        token = "expired-session"
        launch()
        waitFor { token.isEmpty() }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val restart = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The clear-task flag means the old MainActivity does not stay under the new one.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", MMKV.defaultMMKV().decodeString("token", ""))
        // Restarted logged out, its requests carry no session and are not sent back again.
        started!!.destroy()
        started = Robolectric.buildActivity(MainActivity::class.java, restart).setup()
        // The restarted screen gets a second of real time; no further started activity proves that
        // its session-less requests caused no second restart.
        runFor(1000)
        assertEquals(null, app.nextStartedActivity)
    }

    @Test
    fun tabsAskLoggedOutUsersToLogInAndSwitchPagesWhenLoggedIn() {
        MMKV.defaultMMKV().remove("token")
        token = ""
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.qvp_main)
        for (id in listOf(R.id.tab_circle, R.id.tab_fans, R.id.tab_me, R.id.tab_pub, R.id.fabPub)) {
            // Remembering the previous dialog lets the wait see a new one even when it has the
            // same class.
            val before = ShadowDialog.getLatestDialog()
            activity.findViewById<View>(id).performClick()
            waitFor { ShadowDialog.getLatestDialog() !== before }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is SmsLoginDialog && dialog.isShowing)
            dialog.dismiss()
            // The gate keeps the pager on the home page for every id in the list, including the
            // publish buttons.
            assertEquals(0, pager.currentItem)
        }

        // loginAs writes the token the app reads, so the live activity counts as logged in without
        // being relaunched.
        loginAs("13810007002")
        val tabs = listOf(R.id.tv_index, R.id.tv_circle, R.id.tv_fans, R.id.tv_me)
        // Index 0 is tab_circle, which should give page 1. Tapping tab_fans (index 1) should give
        // page 2, with only tv_fans in #DBC68D and the other three in #AAAAAA.
        for ((page, id) in listOf(R.id.tab_circle, R.id.tab_fans, R.id.tab_me).withIndex()) {
            activity.findViewById<View>(id).performClick()
            assertEquals(page + 1, pager.currentItem)
            for ((i, tv) in tabs.withIndex()) {
                val colour = if (i == page + 1) "#DBC68D" else "#AAAAAA"
                assertEquals(Color.parseColor(colour), activity.findViewById<TextView>(tv).currentTextColor)
            }
        }
        // The checks follow without a looper run, so the event has to switch the pager while it is
        // being posted.
        EventBus.getDefault().post(BackIndexEvent())
        assertEquals(0, pager.currentItem)
        assertEquals(Color.parseColor("#DBC68D"), activity.findViewById<TextView>(R.id.tv_index).currentTextColor)

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // A first full press (down and up) only shows the toast and leaves the activity running.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        // A second key-down alone is enough to finish it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}
