/*
 * Exercises the video feed view VideoPlayerListView and its CommentPopup against the test backend,
 * both on MainActivity's home page and alone in a bare Activity for one circle. Helpers record
 * controllers for teardown, seed circles, videos and comments through post, and read video state
 * back through getVideoConfig, with data failing on any reply whose code is not 0. The tests drive
 * the UI with real touch events, clicks and main looper time, and wait on backend answers with
 * waitFor. The expected sizes follow from pages of ten and from the next page loading when the
 * pager is five from the end of the loaded list.
 */
package com.telmemex.yh.widget

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.R
import com.telmemex.yh.model.token
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Home feed and comments, then the feed's paging, like and comment-cursor rules. */
@RunWith(RobolectricTestRunner::class)
class FeedJobsTest : Backend() {
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun close() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Advances the main looper by ms milliseconds of virtual time and runs what falls due; it does
     * not wait for real network replies.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Parses a reply, fails with the whole reply as the message unless code is 0, and returns its
     * data field untyped.
     */
    private fun data(reply: String): Any? = JSON.parseObject(reply).also { assertEquals(reply, 0, it.getIntValue("code")) }["data"]

    /**
     * Fetches a video's current state, such as thumbCount and hasThumb, as the given session sees
     * it.
     */
    private fun video(session: String, id: Long): JSONObject =
        data(post("/api/pt/system/getVideoConfig", """{"videoId":$id}""", session)) as JSONObject

    /** The home feed of MainActivity, loaded. */
    private fun homeFeed(): VideoPlayerListView {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers.add(c)
        val pager = c.get().window.decorView.findViewById<VerticalViewPager>(R.id.vertical_view_pager)
        // The feed counts as loaded once the vertical pager's adapter has at least one page.
        waitFor { (pager.adapter?.count ?: 0) > 0 }
        idle(100)
        // Walks up from the pager's parent through its ancestors to the first VideoPlayerListView,
        // and throws if there is none.
        return generateSequence(pager.parent as View) { it.parent as? View }.first { it is VideoPlayerListView } as VideoPlayerListView
    }

    /** A circle feed alone in an activity, as CircleVideoActivity hosts it. */
    private fun circleFeed(circleId: Long): VideoPlayerListView {
        val c = Robolectric.buildActivity(Activity::class.java).setup()
        controllers.add(c)
        // mCircleId is set before renderView so the first load asks for that circle's videos.
        val feed = VideoPlayerListView(c.get()).apply { mCircleId = circleId }
        c.get().setContentView(feed)
        feed.renderView(null)
        waitFor { feed.mTCLiveInfoList.isNotEmpty() }
        return feed
    }

    private fun page(feed: VideoPlayerListView, pos: Int): View {
        val pager = feed.mVerticalViewPager!!
        // Pager children carry their position as their id, so this picks the page for pos among
        // the views the pager currently holds, and throws if it is not attached.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.id == pos }
    }

    private fun icon(v: ImageView): Int =
        listOf(R.mipmap.heart_icon, R.mipmap.icon_home_like_after).first { v.context.getDrawable(it)!!.constantState == v.drawable.constantState }

    private fun tap(v: View) {
        // A down and an up at the same point, 50 ms apart, go through the view's touch handling as
        // a tap; two calls in a row make a double tap.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** Writes [text] through the popup's 评论 button and its edit dialog. */
    private fun write(popup: Dialog, text: String) {
        // The 评论 button opens an EditCommentDialog, which becomes the latest dialog, and its send
        // icon submits the text.
        popup.findViewById<TextView>(R.id.btnComment).performClick()
        val edit = ShadowDialog.getLatestDialog() as EditCommentDialog
        edit.findViewById<EditText>(R.id.et_content)!!.setText(text)
        edit.findViewById<ImageView>(R.id.iv_send)!!.performClick()
    }

    /** Scrolls the comment list to its end and pulls up there, as a user asks for older comments. */
    private fun pullUp(popup: Dialog) {
        val list = popup.findViewById<RecyclerView>(R.id.recyclerView)
        idle(50)
        // Scrolling to the last item first puts the list at its end, where pulling up the refresh
        // layout asks for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle(50)
        pullUpAtEnd(popup.findViewById(R.id.smartRefreshLayout), list)
    }

    private fun circleWithVideos(admin: String, n: Int): Long {
        // Creates a public circle owned by admin and saves n videos into it, each with its own
        // video and cover path.
        val circle = (data(post("/api/pt/circle/createCircle", """{"name":"八号圈","avatar":"","tag":"1","public":1}""", admin)) as Number).toLong()
        repeat(n) { post("/api/pt/video/saveVideo", """{"videoUrl":"v8/$it.mp4","coverUrl":"v8/$it.jpg","circleId":$circle}""", admin) }
        return circle
    }

    @Test
    fun homeFeedPlaysLikesAndPreloads() {
        val me = loginAs("13810080601")
        val feed = homeFeed()
        val info = feed.mTCLiveInfoList[0]
        val p0 = page(feed, 0)
        assertEquals(info.commentCount.toString(), p0.findViewById<TextView>(R.id.tv_pinlun).text.toString())
        // The location line is shown only when the video has a non-empty address.
        assertEquals(if (info.address.isNullOrEmpty()) View.GONE else View.VISIBLE, p0.findViewById<TextView>(R.id.tv_loc).visibility)
        // The centred page plays, and its cover hides once playback began.
        val player = feed.mPagerAdapter!!.findPlayerInfo(0)!!.vodPlayer
        assertTrue(player.isPlaying)
        assertEquals(View.GONE, p0.findViewById<ImageView>(R.id.iv_cover).visibility)
        // Each single tap on the play view toggles playback; idle(400) gives the tap time to be
        // told apart from a double tap.
        tap(p0.findViewById(R.id.pv_play)); idle(400)
        assertTrue(!player.isPlaying)
        tap(p0.findViewById(R.id.pv_play)); idle(400)
        assertTrue(player.isPlaying)
        // The heart likes, a double tap unlikes; the count and the backend follow.
        val likes = video(me, info.videoId).getLongValue("thumbCount")
        val tvZan = p0.findViewById<TextView>(R.id.tv_zan)
        assertEquals("$likes", tvZan.text.toString())
        p0.findViewById<ImageView>(R.id.iv_zan).performClick()
        waitFor { tvZan.text.toString() == "${likes + 1}" }
        assertEquals(1, video(me, info.videoId).getIntValue("hasThumb"))
        // Two quick taps form a double tap, which takes the like back and restores both the label
        // and the server count.
        tap(p0.findViewById(R.id.pv_play)); tap(p0.findViewById(R.id.pv_play)); idle(400)
        waitFor { tvZan.text.toString() == "$likes" }
        assertEquals(likes, video(me, info.videoId).getLongValue("thumbCount"))
        // Five from the end, the next batch loads; pull to refresh only on the first page reloads.
        val smart = feed.findViewById<SmartRefreshLayout>(R.id.smart)
        // The first load holds 10 videos; moving to position 5 loads a second batch of 10, and
        // while the pager is off the first page the pull-to-refresh layout is disabled.
        assertEquals(10, feed.mTCLiveInfoList.size)
        feed.mVerticalViewPager!!.currentItem = 5
        waitFor { feed.mTCLiveInfoList.size == 20 }
        assertTrue(!smart.isEnabled)
        feed.mVerticalViewPager!!.currentItem = 0
        idle(1000)
        assertTrue(smart.isEnabled)
        // A refresh replaces the adapter, so a new adapter instance means the reload is done,
        // after which the list holds one batch of 10 again.
        val before = feed.mPagerAdapter
        // What a pull ends in, once the spinner has settled.
        smart.autoRefresh()
        waitFor { feed.mPagerAdapter !== before }
        assertEquals(10, feed.mTCLiveInfoList.size)
    }

    @Test
    fun commentsWriteAndLike() {
        loginAs("13810080602")
        val feed = homeFeed()
        val info = feed.mTCLiveInfoList[0]
        // n is the count the feed item carries; after writing, both the popup title and the page's
        // comment label must read n + 1.
        val n = info.commentCount
        page(feed, 0).findViewById<ImageView>(R.id.iv_pinlun).performClick()
        val popup = ShadowDialog.getLatestDialog()
        val count = popup.findViewById<TextView>(R.id.tv_dis_count)
        assertEquals("${n}条评论", count.text.toString())
        write(popup, "八号的评论")
        waitFor { count.text.toString() == "${n + 1}条评论" }
        assertEquals("${n + 1}", page(feed, 0).findViewById<TextView>(R.id.tv_pinlun).text.toString())
        val list = popup.findViewById<RecyclerView>(R.id.recyclerView)
        // The new comment shows at position 0, newest first, with zero likes, and liking it raises
        // its own count to 1.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_content)?.text == "八号的评论" }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("0", row.findViewById<TextView>(R.id.tv_zan).text.toString())
        row.findViewById<ImageView>(R.id.iv_zan).performClick()
        waitFor { row.findViewById<TextView>(R.id.tv_zan).text.toString() == "1" }
    }

    @Test
    fun circleFeedPagesByLastVideoIdAndPreloadsOncePerPosition() {
        val admin = loginAs("13810080603")
        // 25 videos give two full pages of 10 and a last page of 5.
        val circle = circleWithVideos(admin, 25)
        val feed = circleFeed(circle)
        assertEquals(10, feed.mTCLiveInfoList.size)
        // After the first load, feed.videoId holds the id of the tenth video, the cursor for the
        // next page.
        assertEquals(feed.mTCLiveInfoList[9].videoId, feed.videoId)
        feed.mVerticalViewPager!!.currentItem = 5
        waitFor { feed.mTCLiveInfoList.size == 20 }
        // Moving away from position 5 and back must not ask for another page: after a real sleep
        // and looper time the list stays at 20.
        feed.mVerticalViewPager!!.currentItem = 6
        feed.mVerticalViewPager!!.currentItem = 5
        Thread.sleep(300); idle(100)
        assertEquals(20, feed.mTCLiveInfoList.size)
        // Newest first, no video twice: each page starts after the previous page's last videoId.
        val ids = feed.mTCLiveInfoList.map { it.videoId }
        // The list equals its descending, de-duplicated copy only if the ids strictly decrease, so
        // no video appears twice and the order is newest first.
        assertEquals(ids.sortedDescending().distinct(), ids)
        // Position 15 is five from the end of 20, which loads the last 5.
        feed.mVerticalViewPager!!.currentItem = 15
        waitFor { feed.mTCLiveInfoList.size == 25 }
    }

    @Test
    fun likeTogglesByCountAndNeedsLogin() {
        val admin = loginAs("13810080604")
        val circle = circleWithVideos(admin, 1)
        val feed = circleFeed(circle)
        val id = feed.mTCLiveInfoList[0].videoId
        val p0 = page(feed, 0)
        val tvZan = p0.findViewById<TextView>(R.id.tv_zan)
        val heart = p0.findViewById<ImageView>(R.id.iv_zan)
        // The heart starts unliked; the count label also toggles the like, and icon, label and
        // server count must agree after each step.
        assertEquals(R.mipmap.heart_icon, icon(heart))
        tvZan.performClick()
        waitFor { tvZan.text.toString() == "1" }
        assertEquals(R.mipmap.icon_home_like_after, icon(heart))
        assertEquals(1, video(admin, id).getIntValue("thumbCount"))
        tvZan.performClick()
        waitFor { tvZan.text.toString() == "0" }
        assertEquals(R.mipmap.heart_icon, icon(heart))
        assertEquals(0, video(admin, id).getIntValue("thumbCount"))
        // Logged out, the heart opens the login and nothing is sent.
        token = ""
        heart.performClick()
        idle(300)
        assertTrue(ShadowDialog.getLatestDialog() is SmsLoginDialog)
        assertEquals("0", tvZan.text.toString())
        assertEquals(0, video(admin, id).getIntValue("thumbCount"))
    }

    @Test
    fun commentsPageByCursorNewestFirstAndShowEmpty() {
        val me = loginAs("13810080605")
        val circle = circleWithVideos(me, 2)
        val feed = circleFeed(circle)
        val full = feed.mTCLiveInfoList[0].videoId
        val none = feed.mTCLiveInfoList[1].videoId
        // 23 comments go on the first video and none on the second; with pages of 10 the popup
        // holds 10, then 20, then 23 after two pull-ups.
        repeat(23) { post("/api/pt/video/comment/saveComment", """{"videoId":$full,"comment":"c$it"}""", me) }
        val activity = feed.context as Activity
        CommentPopup(activity, full, 23).show()
        val popup = ShadowDialog.getLatestDialog()
        val adapter = popup.findViewById<RecyclerView>(R.id.recyclerView).adapter as CommentPopup.CommonListAdapter
        waitFor { adapter.items.size == 10 }
        pullUp(popup)
        waitFor { adapter.items.size == 20 }
        pullUp(popup)
        waitFor { adapter.items.size == 23 }
        // c22 down to c0 shows newest first across all pages, with no duplicates.
        assertEquals((22 downTo 0).map { "c$it" }, adapter.items.map { it.comment })
        // A video with no comments shows the empty view.
        CommentPopup(activity, none, 0).show()
        val empty = ShadowDialog.getLatestDialog()
        waitFor { empty.findViewById<TextView>(R.id.tv_empty).visibility == View.VISIBLE }
        // With no comments, the empty text is shown and the refresh layout is hidden.
        assertEquals(View.GONE, empty.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility)
    }

    @Test
    fun afterWritingACommentOnTheLastPageOlderCommentsLoadAgain() {
        val me = loginAs("13810080606")
        val feed = circleFeed(circleWithVideos(me, 1))
        val id = feed.mTCLiveInfoList[0].videoId
        // 12 comments fill one page of 10 and a last page of 2.
        repeat(12) { post("/api/pt/video/comment/saveComment", """{"videoId":$id,"comment":"c$it"}""", me) }
        CommentPopup(feed.context as Activity, id, 12).show()
        val popup = ShadowDialog.getLatestDialog()
        val adapter = popup.findViewById<RecyclerView>(R.id.recyclerView).adapter as CommentPopup.CommonListAdapter
        waitFor { adapter.items.size == 10 }
        pullUp(popup)
        waitFor { adapter.items.size == 12 }
        // Writing a comment reloads the list from the top, so it shrinks to the first 10 with c12
        // first, and pulling up must load older comments again even though the earlier load had
        // reached the end.
        write(popup, "c12")
        waitFor { popup.findViewById<TextView>(R.id.tv_dis_count).text.toString() == "13条评论" }
        waitFor { adapter.items.size == 10 && adapter.items[0].comment == "c12" }
        pullUp(popup)
        waitFor { adapter.items.size == 13 }
        assertEquals((12 downTo 0).map { "c$it" }, adapter.items.map { it.comment })
    }
}
