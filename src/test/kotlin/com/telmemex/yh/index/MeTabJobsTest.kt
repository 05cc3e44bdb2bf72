/*
 * Drives the me tab of MainActivity: page 3, a UserCenterView with a header and a grid of the
 * user's videos filled by mineAdapter. Tests save videos over HTTP, open the tab with meTab, and
 * page through the grid with loadMore, which scrolls to the end and can also pull up there. The
 * grid holds the newest video first, so saved id lists are reversed before comparing. The play
 * screen started from the grid is built from the started intent, and a delete made there must
 * reload the grid. Every built controller goes into opened for teardown.
 */
package com.telmemex.yh.index

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.MeUi
import com.telmemex.yh.R
import com.telmemex.yh.model.token
import com.telmemex.yh.pub.VideoPlayActivity
import com.telmemex.yh.user.SettingsActivity
import com.telmemex.yh.user.UserInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The me tab and my video. */
@RunWith(RobolectricTestRunner::class)
class MeTabJobsTest : Backend() {
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * Each teardown is wrapped in runCatching, so one that throws does not skip the others.
     */
    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /** The main screen, switched to the me tab by its bottom button. */
    private fun meTab(): Pair<MainActivity, UserCenterView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        main.findViewById<View>(R.id.tab_me).performClick()
        // Page 3 of mPageList is the me tab's view.
        return main to main.mPageList[3] as UserCenterView
    }

    private fun ids(me: UserCenterView) = me.mineAdapter.data.map { it.videoId }

    /** Scrolls the grid to its end; [pull] also pulls up there. */
    private fun loadMore(me: UserCenterView, pull: Boolean = false) {
        MeUi.settle()
        // 100000 px is far past the end of any grid in these tests, so the scroll lands on the
        // last row.
        me.findViewById<RecyclerView>(R.id.recycle_view).scrollBy(0, 100000)
        val refresh = me.findViewById<View>(R.id.smart_refresh)
        // Drags from 80% to 20% of the refresh layout's height, an upward pull that asks for the
        // next page.
        if (pull) MeUi.drag(refresh, refresh.height * 0.8f, refresh.height * 0.2f)
    }

    @Test
    fun meTabShowsMyHeaderAndVideosAndOpensSettingsAndProfile() {
        val s = loginAs("13810100001")
        val videos = MeUi.saveVideos(s, 3)
        val (main, me) = meTab()
        waitFor { me.mineAdapter.data.size == 3 }
        // Videos are saved oldest first, and the grid shows them newest first.
        assertEquals(videos.reversed(), ids(me))
        val letter = me.findViewById<QMUIRoundButton>(R.id.qrb_avatar)
        assertEquals(View.VISIBLE, letter.visibility)
        // Without an avatar, the header shows a round button holding the first character of the
        // name.
        assertEquals("用", letter.text.toString())
        assertEquals("用户0001", me.findViewById<TextView>(R.id.tv_name).text.toString())

        me.findViewById<View>(R.id.btn_setting).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        me.findViewById<View>(R.id.layout_header).performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun headerShowsTheAvatarWhenSetAndNoVideosShowThePublishPromptAndLoggedOutAsksToLogIn() {
        val s = loginAs("13810100002")
        post("/api/pt/user/info/updateMyInfo", """{"nickname":"Zed","avatar":"file:///a.png"}""", s)
        val (main, me) = meTab()
        waitFor { me.findViewById<TextView>(R.id.tv_name).text.toString() == "Zed" }
        waitFor { me.findViewById<View>(R.id.layout_pub).visibility == View.VISIBLE }
        // With an avatar set, the image shows and the letter button hides. With no videos, the
        // publish prompt replaces the grid.
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.icon_avatar).visibility)
        assertEquals(View.GONE, me.findViewById<View>(R.id.qrb_avatar).visibility)
        assertEquals(View.GONE, me.findViewById<View>(R.id.recycle_view).visibility)

        token = ""
        // A fresh view rendered with token cleared shows the login prompt and must not be left
        // refreshing.
        val out = UserCenterView(main)
        out.renderView(null)
        MeUi.settle()
        assertEquals("请先登录", out.findViewById<TextView>(R.id.tv_name).text.toString())
        assertFalse(out.findViewById<SmartRefreshLayout>(R.id.smart_refresh).isRefreshing)
    }

    @Test
    fun myVideosLoadTenAPageAfterTheLastIdAndAShortPageEndsPagingUntilARefresh() {
        val s = loginAs("13810100003")
        val videos = MeUi.saveVideos(s, 23).reversed()
        val (_, me) = meTab()
        // Pages hold 10, so 23 videos load as 10, then 20, then 23, with the last page holding 3.
        waitFor { me.mineAdapter.data.size == 10 }
        loadMore(me)
        waitFor { me.mineAdapter.data.size == 20 }
        loadMore(me)
        waitFor { me.mineAdapter.data.size == 23 }
        assertEquals(videos, ids(me))
        // A short page ends paging: pulling at the end again would load the same 3 again.
        loadMore(me, pull = true)
        waitFor(2) { true }
        // The short page of 3 ended paging, so a pull at the end adds nothing.
        assertEquals(23, me.mineAdapter.data.size)

        val newest = MeUi.saveVideos(s, 1)[0]
        me.findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(0)
        MeUi.settle()
        MeUi.pullToRefresh(me.findViewById(R.id.smart_refresh))
        waitFor { ids(me).firstOrNull() == newest }
        // A pull-to-refresh reloads from the first page only: the new video plus the 9 newest
        // older ones, 10 in all.
        assertEquals(10, me.mineAdapter.data.size)
        loadMore(me)
        waitFor { me.mineAdapter.data.size == 20 }
        // The next page continues after the last id shown, giving the new video plus the 19 newest
        // older ones.
        assertEquals(listOf(newest) + videos.take(19), ids(me))
    }

    @Test
    fun tapPlaysMyVideoTapPausesAndDeletingThereReloadsTheGrid() {
        val s = loginAs("13810100004")
        val videos = MeUi.saveVideos(s, 2)
        val (main, me) = meTab()
        waitFor { me.mineAdapter.data.size == 2 }
        MeUi.settle()
        me.findViewById<RecyclerView>(R.id.recycle_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The play screen is built from the intent started by the tap.
        val play = Robolectric.buildActivity(VideoPlayActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().also { opened += it }.get()
        MeUi.settle()
        assertTrue(play.mTXVodPlayer!!.isPlaying)
        assertEquals(View.GONE, play.findViewById<View>(R.id.player_iv_cover).visibility)
        play.findViewById<View>(R.id.player_cloud_view).performClick()
        // Taps on the player view toggle between pause and play.
        assertFalse(play.mTXVodPlayer!!.isPlaying)
        play.findViewById<View>(R.id.player_cloud_view).performClick()
        assertTrue(play.mTXVodPlayer!!.isPlaying)

        play.findViewById<View>(R.id.iv_del).performClick()
        MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor { play.isFinishing }
        // Position 0 held the newer video, videos[1]. Deleting it there leaves only videos[0],
        // both on the backend and in the grid.
        assertEquals(listOf(videos[0]), MeUi.myVideoIds(s))
        waitFor { ids(me) == listOf(videos[0]) }
    }

    @Test
    fun longPressDeleteAsksFirstAndOnlyOkDeletesThenTheGridReloadsFromTheFirstPageAndPagesOnAgain() {
        val s = loginAs("13810100005")
        // 12 videos load as a page of 10, then a short page of 2.
        val videos = MeUi.saveVideos(s, 12).reversed()
        val (_, me) = meTab()
        waitFor { me.mineAdapter.data.size == 10 }
        loadMore(me)
        waitFor { me.mineAdapter.data.size == 12 }
        val list = me.findViewById<RecyclerView>(R.id.recycle_view)
        list.scrollToPosition(0)
        MeUi.settle()

        // Long-presses the top tile, picks the delete entry in the popup window this opens, then
        // answers the confirm dialog with answer.
        fun longPressDelete(answer: String) {
            list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
            MeUi.settle()
            MeUi.tapText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView, "删除视频")
            MeUi.settle()
            MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, answer)
        }
        longPressDelete("取消")
        waitFor(2) { true }
        // Cancel must leave all 12 videos on the backend.
        assertEquals(videos, MeUi.myVideoIds(s))

        longPressDelete("确定")
        waitFor { MeUi.myVideoIds(s) == videos.drop(1) }
        // After the delete, the grid reloads the first page: 10 of the 11 videos left.
        waitFor { ids(me) == videos.drop(1).take(10) }
        // The short page seen before the delete no longer ends paging.
        loadMore(me)
        // Paging on then brings in the last video, 11 in all.
        waitFor { ids(me) == videos.drop(1) }
    }
}
