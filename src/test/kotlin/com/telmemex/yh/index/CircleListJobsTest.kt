/*
 * Drives the circles tab of MainActivity. Page 0 of its IndexCircleView lists the circles the user
 * created, behind a leading create row; page 1 lists circles the user joined, applied to or was
 * invited to. Each test sets up circles and memberships through call, opens the main screen and
 * waits for the expected row count with rows. It then clicks rows, buttons and long-press menus,
 * and checks the started intents and the backend lists. Popups and confirm dialogs sit in separate
 * windows, so clickInWindows searches every shown window root, which windows reads from the
 * framework by reflection.
 */
package com.telmemex.yh.index

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.MeUi
import com.telmemex.yh.R
import com.telmemex.yh.cicle.CircleApplyListActivity
import com.telmemex.yh.cicle.CircleDetailActivity
import com.telmemex.yh.cicle.CreateCircleActivity
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.index.adapter.CreateCircleAdapter
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Created circles and joined circles, on the circles tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
class CircleListJobsTest : Backend() {

    @Test
    fun createdCirclesOpenApplyCreateDetailAndDelete() {
        val admin = loginAs("13810090101")
        val mine = newCircle(admin, "我的圈")
        newCircle(admin, "安静圈")
        // One pending application on mine gives its row the review button with a count of 1. 安静圈
        // has no application, so its button is hidden.
        call("/api/pt/circle/applyCircleMember", """{"circleId":$mine}""", session("13810090102"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().requireViewById<View>(R.id.tab_fans).performClick()
        // Three rows: the create row at position 0, then the two circles in creation order.
        val rv = rows((main.get().mPageList[2] as IndexCircleView).mPageList[0], 3)
        assertEquals("创建圈子", rv.row(0).text(R.id.tv_name))
        assertEquals("我的圈", rv.row(1).text(R.id.tv_name))
        assertEquals("审核申请（1）", rv.row(1).text(R.id.qrb_option))
        assertEquals(View.GONE, rv.row(2).requireViewById<View>(R.id.qrb_option).visibility)
        val started = shadowOf(main.get())
        rv.row(1).requireViewById<View>(R.id.qrb_option).performClick()
        // nextStartedActivity returns started intents one at a time, in order, so each click below
        // is checked against its own intent.
        started.nextStartedActivity.let {
            assertEquals(CircleApplyListActivity::class.java.name, it.component!!.className)
            assertEquals(mine, it.getLongExtra("circleId", 0))
        }
        rv.row(0).performClick()
        assertEquals(CreateCircleActivity::class.java.name, started.nextStartedActivity.component!!.className)
        rv.row(1).performClick()
        assertEquals(mine, started.nextStartedActivity.getLongExtra("circleId", 0))

        // The long press opens a menu, and its delete entry opens a confirm dialog. After that the
        // list drops to the create row plus 安静圈, and the backend agrees.
        rv.row(1).performLongClick()
        clickInWindows("删除圈子")
        clickInWindows("确定")
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("安静圈"), names(call("/api/pt/circle/listCreatedCircle", "{}", admin)))
        main.pause().stop().destroy()
    }

    @Test
    fun joinedCirclesShowStatesAcceptOpenAndQuit() {
        val admin = session("13810090111")
        val me = loginAs("13810090112")
        val myId = userId(me)
        val invited = newCircle(admin, "邀请圈")
        val applied = newCircle(admin, "申请圈")
        // Three states side by side: invited, applied, and applied-then-agreed. The rows therefore
        // show accept, pending and no button, in that order.
        val joined = newCircle(admin, "已加圈")
        call("/api/pt/circle/inviteCircleMember", """{"circleId":$invited,"memberId":"$myId"}""", admin)
        call("/api/pt/circle/applyCircleMember", """{"circleId":$applied}""", me)
        call("/api/pt/circle/applyCircleMember", """{"circleId":$joined}""", me)
        call("/api/pt/circle/agreeCircleApply", """{"circleId":$joined,"memberId":$myId}""", admin)
        val (main, page) = joinedPage()
        val rv = rows(page, 3)
        assertEquals(listOf("接受邀请", "审核中"), listOf(rv.row(0).text(R.id.qrb), rv.row(1).text(R.id.qrb)))
        assertEquals(View.GONE, rv.row(2).requireViewById<View>(R.id.qrb).visibility)

        rv.row(0).requireViewById<View>(R.id.qrb).performClick()
        // Accepting makes the backend list two circles for me, the accepted one and the joined
        // one, and then that row's button hides.
        waitFor { call("/api/pt/circle/listMyCircle", "{}", me).getJSONArray("data").size == 2 }
        waitFor { laid(rv).row(0).requireViewById<View>(R.id.qrb).visibility == View.GONE }

        rv.row(2).performClick()
        assertEquals(joined, shadowOf(main.get()).nextStartedActivity.getLongExtra("circleId", 0))
        // Quitting the joined circle leaves the invited and applied rows.
        rv.row(2).performLongClick()
        clickInWindows("退出圈子")
        clickInWindows("确定")
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("邀请圈", "申请圈"), names(call("/api/pt/circle/listJoinedCircle", "{}", me)))
        main.pause().stop().destroy()
    }

    @Test
    fun theCreateRowOffersNoDeleteAfterTheListReloads() {
        val admin = loginAs("13810090121")
        (1..6).forEach { newCircle(admin, "重载圈$it") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().requireViewById<View>(R.id.tab_fans).performClick()
        val rv = rows((main.get().mPageList[2] as IndexCircleView).mPageList[0], 7)
        val data = (rv.adapter as CreateCircleAdapter).data
        val before = data[1]
        EventBus.getDefault().post(CicleRefreshEvent())
        // data[1] is compared by identity, so the wait ends only once the refresh has put new item
        // objects into the list.
        waitFor { data[1] !== before }
        assertEquals("创建圈子", laid(rv).row(0).text(R.id.tv_name))
        rv.row(0).performLongClick()
        runFor(300)
        // Long-pressing the create row after the reload must open nothing showing the delete entry
        // within the 300 ms.
        assertEquals(null, windows().firstNotNullOfOrNull { it.withText("删除圈子") })
        main.pause().stop().destroy()
    }

    @Test
    fun aPendingRowInAnInvitationsPlaceDoesNotAcceptThatInvitation() {
        val admin = session("13810090131")
        val me = loginAs("13810090132")
        // The applied circle is created first. After the refresh its pending row takes position 0,
        // where the invitation row stood on the first, one-row load.
        val applied = newCircle(admin, "先建圈")
        val invited = newCircle(admin, "后建圈")
        call("/api/pt/circle/inviteCircleMember", """{"circleId":$invited,"memberId":"${userId(me)}"}""", admin)
        val (main, page) = joinedPage()
        rows(page, 1)
        call("/api/pt/circle/applyCircleMember", """{"circleId":$applied}""", me)
        MeUi.pullToRefresh(page.requireViewById(R.id.smart_refresh))
        val rv = rows(page, 2)
        assertEquals("审核中", rv.row(0).text(R.id.qrb))
        rv.row(0).requireViewById<View>(R.id.qrb).performClick()
        runFor(500)
        // The invited circle must still report joinState 3 after the pending button at position 0
        // is clicked, which shows that click did not accept the invitation.
        assertEquals(3, call("/api/pt/circle/getCircleDetail", """{"circleId":$invited}""", me).getJSONObject("data").getIntValue("joinState"))
        main.pause().stop().destroy()
    }

    @Test
    fun quittingTwoCirclesOneAfterTheOtherRemovesThoseTwoRows() {
        val admin = session("13810090141")
        val me = loginAs("13810090142")
        for (name in listOf("一圈", "二圈", "三圈")) {
            val id = newCircle(admin, name)
            call("/api/pt/circle/applyCircleMember", """{"circleId":$id}""", me)
            call("/api/pt/circle/agreeCircleApply", """{"circleId":$id,"memberId":${userId(me)}}""", admin)
        }
        val (main, page) = joinedPage()
        val rv = rows(page, 3)
        // Both confirm dialogs are opened, one per long-pressed row, before either is confirmed.
        // Each is taken as the latest dialog right after its menu click.
        val confirms = (0..1).map { rv.row(it).performLongClick(); clickInWindows("退出圈子"); ShadowDialog.getLatestDialog() }
        // Both are confirmed before the app hears of the first.
        for (dialog in confirms) {
            MeUi.tapText(dialog.window!!.decorView, "确定")
            // The pause lets the first quit get under way before the second confirm.
            Thread.sleep(300)
        }
        waitFor { rv.adapter!!.itemCount == 1 }
        // Only 三圈 may remain, which shows each confirm removed its own row rather than whichever
        // row sits at that position.
        assertEquals("三圈", laid(rv).row(0).text(R.id.tv_name))
        main.pause().stop().destroy()
    }

    // ---- backend and screen helpers ----

    private fun userId(session: String) = call("/api/pt/user/info/getMyInfo", "{}", session).getJSONObject("data").getString("userId")

    /** The main screen on the circles tab, showing its joined-circles page. */
    private fun joinedPage(): Pair<ActivityController<MainActivity>, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().requireViewById<View>(R.id.tab_fans).performClick()
        val page = main.get().mPageList[2] as IndexCircleView
        // Item 1 of the inner pager is the joined-circles page, and it is returned along with the
        // controller.
        page.requireViewById<ViewPager>(R.id.qvp_main).currentItem = 1
        return main to page.mPageList[1]
    }

    /**
     * Fails with the whole reply as the message unless code is 0, and returns the parsed reply,
     * not just its data.
     */
    private fun call(path: String, json: String, session: String): JSONObject =
        JSON.parseObject(post(path, json, session)).also { assertEquals(it.toString(), 0, it.getIntValue("code")) }

    private fun newCircle(session: String, name: String): Long =
        call("/api/pt/circle/createCircle", """{"name":"$name","avatar":"","tag":"1","public":1}""", session).getLong("data")

    private fun names(reply: JSONObject) = reply.getJSONArray("data").map { (it as JSONObject).getString("circleName") }

    /**
     * Waits until the adapter holds n items before returning the list.
     */
    private fun rows(page: View, n: Int): RecyclerView {
        val rv = page.requireViewById<RecyclerView>(R.id.recycle_view)
        waitFor { rv.adapter?.itemCount == n }
        return laid(rv)
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose full text equals t,
     * or null.
     */
    private fun View.withText(t: String): View? = when {
        this is TextView && text.toString() == t -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(t) }
        else -> null
    }

    /** Taps the text in the newest window (popup or dialog) that shows it. */
    private fun clickInWindows(t: String) {
        // Waits first, since popups and dialogs may appear after the click that opens them.
        waitFor { windows().any { it.withText(t) != null } }
        // Takes the last matching window. The click goes to the nearest ancestor with a click
        // listener, because the matched text view itself may have none.
        var v = windows().last { it.withText(t) != null }.withText(t)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // Runs the main looper so that work posted by the click is done before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val g = Class.forName("android.view.WindowManagerGlobal")
        // The mViews field of WindowManagerGlobal's singleton holds the root view of each window
        // added in the process; it is read here by reflection.
        val views = g.getDeclaredField("mViews").apply { isAccessible = true }.get(g.getMethod("getInstance").invoke(null))
        // The list is copied before filtering so later window changes do not affect the returned
        // list, and only shown roots are kept.
        return ArrayList(views as List<View>).filter { it.isShown }
    }
}
