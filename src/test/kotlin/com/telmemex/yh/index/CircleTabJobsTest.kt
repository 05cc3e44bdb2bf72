/*
 * Drives the circle video tab of MainActivity, whose VideoCircleView builds one tab and one feed
 * page per circle the user is in, keyed by mCircleId. Tests prepare circles, invites and videos
 * over HTTP, open the tab, then steer it through the tab's ViewPager and through EventBus events.
 * CicleRefreshEvent reloads the circle list, and PubVideoEvent moves to the named circle and
 * reloads its feed. Controllers are collected and torn down after each test, and idle advances the
 * main looper clock so posted and delayed work runs.
 */
package com.telmemex.yh.index

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.R
import com.telmemex.yh.cicle.CircleVideoActivity
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.event.PubVideoEvent
import com.telmemex.yh.model.token
import com.telmemex.yh.record.TCVideoRecordActivity
import com.telmemex.yh.widget.VideoPlayerListView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The circle videos tab: one tab per circle I'm in, the empty-circle state, the refresh and publish events. */
@RunWith(RobolectricTestRunner::class)
class CircleTabJobsTest : Backend() {
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun close() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Advances the main looper by ms, running every task due within that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun data(reply: String): Any? = JSON.parseObject(reply).also { assertEquals(reply, 0, it.getIntValue("code")) }["data"]

    private fun newCircle(session: String, name: String): Long =
        (data(post("/api/pt/circle/createCircle", """{"name":"$name","avatar":"a8.png","tag":"1","public":1}""", session)) as Number).toLong()

    private fun saveVideo(session: String, circle: Long) =
        data(post("/api/pt/video/saveVideo", """{"videoUrl":"v8.mp4","coverUrl":"v8.jpg","circleId":$circle}""", session))

    /**
     * Searches the tree depth-first for the first VideoCircleView, returning null if there is
     * none.
     */
    private fun circleView(v: View): VideoCircleView? =
        v as? VideoCircleView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { circleView(g.getChildAt(it)) } }

    /**
     * Picks the vertical pager child whose view id equals pos, since the test relies on the feed's
     * page views carrying their position as id. first throws if no child matches.
     */
    private fun page(feed: VideoPlayerListView, pos: Int): View {
        val pager = feed.mVerticalViewPager!!
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.id == pos }
    }

    @Test
    fun circleTabShowsMyCirclesAndFollowsEvents() {
        val admin = session("13810080611")
        val other = newCircle(admin, "八号视频圈")
        // Two videos go into the other circle, so its feed below must hold exactly 2.
        saveVideo(admin, other); saveVideo(admin, other)
        val me = loginAs("13810080612")
        val myId = (data(post("/api/pt/user/info/getMyInfo", "{}", me)) as JSONObject).getString("userId")
        data(post("/api/pt/circle/inviteCircleMember", """{"circleId":$other,"memberId":"$myId"}""", admin))
        // me is invited and accepts, so the tabs show other first, then the circle me creates
        // next.
        data(post("/api/pt/circle/agreeCircleInvite", """{"circleId":$other}""", me))
        val empty = newCircle(me, "八号空圈")
        // These permissions are granted before the publish click below, which is expected to start
        // TCVideoRecordActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers.add(c)
        val main = c.get()
        main.findViewById<View>(R.id.tab_circle).performClick()
        val view = circleView(main.window.decorView)!!
        val tabs = view.findViewById<QMUITabSegment>(R.id.qts_tab)
        waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("八号视频圈", "八号空圈"), (0 until 2).map { tabs.getTab(it).text.toString() })
        // The pages follow the same order as the tabs and the circle ids.
        assertEquals(listOf(other, empty), view.mPageList.map { it.mCircleId })
        val feed = view.mPageList[0]
        waitFor { feed.mTCLiveInfoList.size == 2 }
        // Lets the feed lay out its pages before page 0 is looked up.
        idle(100)
        // A circle video's avatar opens that circle's video screen.
        page(feed, 0).findViewById<View>(R.id.qiv_icon).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CircleVideoActivity::class.java.name, started.component!!.className)
        assertEquals(other, started.getLongExtra("circleId", 0))
        // The empty circle: its prompt and a publish button that starts recording.
        val pager = view.findViewById<ViewPager>(R.id.qvp_main)
        pager.currentItem = 1
        val emptyFeed = view.mPageList[1]
        val prompt = emptyFeed.findViewById<TextView>(R.id.tv_empty)
        waitFor { prompt.visibility == View.VISIBLE }
        // The empty-circle prompt includes the circle's name.
        assertEquals("拍摄八号空圈短视频，万一火了呢", prompt.text.toString())
        val pub = emptyFeed.findViewById<QMUIRoundButton>(R.id.qrb_pub)
        assertEquals(View.VISIBLE, pub.visibility)
        pub.performClick()
        idle(600)
        val record = shadowOf(main).nextStartedActivity
        assertEquals(TCVideoRecordActivity::class.java.name, record.component!!.className)
        assertEquals("", record.getStringExtra("word"))
        // A circle created elsewhere adds its tab.
        newCircle(me, "八号新圈")
        EventBus.getDefault().post(CicleRefreshEvent())
        waitFor { tabs.tabCount == 3 }
        // The reloaded first feed plays on past the second after the refresh.
        val reloaded = view.mPageList[0]
        waitFor { reloaded.mTCLiveInfoList.size == 2 }
        idle(1100)
        // After 1.1 s, the first video of the reloaded feed must be playing.
        assertTrue(reloaded.mPagerAdapter!!.findPlayerInfo(0)!!.vodPlayer.isPlaying)
        // A video published to the empty circle: the tab jumps there and its feed shows the video.
        saveVideo(me, empty)
        // Starts on tab 0 so that the jump to tab 1 can only come from the event.
        pager.currentItem = 0
        EventBus.getDefault().post(PubVideoEvent().apply { circleId = empty })
        idle(400)
        assertEquals(1, pager.currentItem)
        waitFor { view.mPageList[1].mTCLiveInfoList.size == 1 }
        // One video in the formerly empty circle hides its empty prompt.
        assertEquals(View.GONE, view.mPageList[1].findViewById<TextView>(R.id.tv_empty).visibility)
    }

    @Test
    fun publishingIntoACircleWhosePageThePagerDroppedReloadsThatFeed() {
        val me = loginAs("13810080613")
        listOf("八号甲圈", "八号乙圈", "八号丙圈").forEach { newCircle(me, it) }
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers.add(c)
        c.get().findViewById<View>(R.id.tab_circle).performClick()
        val view = circleView(c.get().window.decorView)!!
        waitFor { view.mPageList.size == 3 }
        // The third feed object is held here, and it is the one checked after it leaves the pager.
        val third = view.mPageList[2]
        val id = third.mCircleId!!
        saveVideo(me, id)
        val pager = view.findViewById<ViewPager>(R.id.qvp_main)
        pager.currentItem = 2
        waitFor { third.mTCLiveInfoList.size == 1 }
        // Back on the first circle, the pager drops the third circle's page.
        pager.currentItem = 0
        idle(100)
        // By default ViewPager keeps one page on each side of the current one, so at item 0 the
        // third page is detached.
        assertEquals(null, third.parent)
        saveVideo(me, id)
        // The event must still reload the detached feed object and move the pager back to item 2.
        EventBus.getDefault().post(PubVideoEvent().apply { circleId = id })
        idle(400)
        assertEquals(2, pager.currentItem)
        waitFor { third.mTCLiveInfoList.size == 2 }
    }

    @Test
    fun failedCircleLoadShowsEmptyLayout() {
        // token is cleared before the view loads, and the test expects the failed load to show the
        // empty layout.
        token = ""
        val c = Robolectric.buildActivity(Activity::class.java).setup()
        controllers.add(c)
        val view = VideoCircleView(c.get())
        c.get().setContentView(view)
        // Called directly on a bare Activity, without MainActivity, with a null argument.
        view.renderView(null)
        waitFor { view.findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.qvp_main).visibility)
    }
}
