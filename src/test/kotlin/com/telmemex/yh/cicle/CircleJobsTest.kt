/*
 * Robolectric tests of the circle screens: creation, search by circle code, detail, member grid,
 * member and application lists. Data is prepared directly on the backend through call(), which
 * fails the test on any non-zero code. Each test signs in its own phone numbers, and the server,
 * started once by Backend, keeps all its data between tests. The screen's user is the one last
 * stored with loginAs. Screens get the circle through the "circleId" extra. waitFor runs the main
 * looper until the asynchronous answers arrive. The joinState values checked are 0 for none, 1 for
 * joined, 2 for applied and 3 for invited.
 */
package com.telmemex.yh.cicle

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.telmemex.yh.Backend
import com.telmemex.yh.MeUi
import com.telmemex.yh.R
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.index.adapter.CircleSearchAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Create, search, detail, members and applications of circles, with an admin and other users. */
@RunWith(RobolectricTestRunner::class)
class CircleJobsTest : Backend() {

    /**
     * Counts CicleRefreshEvent posts while it is registered; the create test expects exactly one.
     */
    class Refreshes { var n = 0; @Subscribe fun on(e: CicleRefreshEvent) { n++ } }

    @Test
    fun createCircleChecksFormUploadsAvatarAndCreates() {
        val me = loginAs("13810090201")
        val refreshes = Refreshes().also { EventBus.getDefault().register(it) }
        val a = Robolectric.buildActivity(CreateCircleActivity::class.java).setup().get()
        val create = a.requireViewById<View>(R.id.qrb_create)
        create.performClick()
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast())
        a.requireViewById<EditText>(R.id.et_name).setText("新圈")
        create.performClick()
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast())
        pickImage(a, R.id.iv_circle)
        // rb_friends with rb_nokai becomes public=false and circleTags ["0"] on the backend, as
        // the last checks show.
        a.requireViewById<RadioButton>(R.id.rb_friends).isChecked = true
        a.requireViewById<RadioButton>(R.id.rb_nokai).isChecked = true
        create.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "创建成功" }
        // Unregistered as soon as the success toast shows, so n counts only this creation.
        EventBus.getDefault().unregister(refreshes)
        assertTrue(a.isFinishing)
        assertEquals(1, refreshes.n)
        // Index 0 is this circle, since this user created no other.
        val c = call("/api/pt/circle/listCreatedCircle", "{}", me).getJSONArray("data").getJSONObject(0)
        assertEquals("新圈", c.getString("circleName"))
        assertFalse(c.getBooleanValue("public"))
        assertEquals(listOf("0"), c.getJSONArray("circleTags"))
        // The avatar comes from pickImage's local file, so the stored URL begins with "file:".
        assertTrue(c.getString("circleAvatar").startsWith("file:"))
    }

    @Test
    fun createFormPublicForcesVisibleToAll() {
        loginAs("13810090211")
        val a = Robolectric.buildActivity(CreateCircleActivity::class.java).setup().get()
        val open = a.requireViewById<RadioButton>(R.id.rb_open)
        val kai = a.requireViewById<RadioButton>(R.id.rb_kai)
        val nokai = a.requireViewById<RadioButton>(R.id.rb_nokai)
        assertTrue(open.isChecked && kai.isChecked && !nokai.isEnabled)
        a.requireViewById<RadioButton>(R.id.rb_friends).isChecked = true
        assertTrue(nokai.isEnabled)
        nokai.isChecked = true
        open.isChecked = true
        assertTrue(kai.isChecked && !nokai.isChecked && !nokai.isEnabled)
    }

    @Test
    fun searchFindsCircleByCodeAndApplies() {
        // The circle belongs to another user, so the searching user starts with joinState 0.
        val id = newCircle(session("13810090301"), "搜索圈")
        val me = loginAs("13810090302")
        val code = detail(id, me).getString("circleCode")
        val a = Robolectric.buildActivity(CircleSearchActivity::class.java).setup().get()
        a.tap(R.id.iv_search)
        assertEquals("圈子号不能为空", ShadowToast.getTextOfLatestToast())
        // A code that matches nothing shows tv_empty.
        search(a, "q999999999")
        waitFor { a.requireViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        // The code is searched without its leading "q"; the next test searches with the full code.
        val rv = search(a, code.removePrefix("q"))
        waitFor { a.requireViewById<View>(R.id.tv_empty).visibility == View.GONE && rv.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.smart_refresh).visibility)
        // laid() lays out the list so that row 0 exists before it is read.
        assertEquals("搜索圈", laid(rv).row(0).text(R.id.tv_name))
        rv.row(0).performClick()
        // Tapping the row opens the circle's detail with its circleId.
        assertEquals(id, shadowOf(a).nextStartedActivity.getLongExtra("circleId", 0))
        assertEquals("申请加入", rv.row(0).text(R.id.qrb_add))
        rv.row(0).requireViewById<View>(R.id.qrb_add).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "申请成功，请等待审核通过" }
        // A successful application finishes the search screen and leaves joinState at 2.
        assertTrue(a.isFinishing)
        assertEquals(2, detail(id, me).getIntValue("joinState"))
    }

    @Test
    fun searchRowLabelFollowsJoinStateAndInviteIsAccepted() {
        val admin = session("13810090311")
        val me = loginAs("13810090312")
        // One circle per join state; `open` is never touched, so it stays at 0.
        val joined = newCircle(admin, "甲")
        val applied = newCircle(admin, "乙")
        val invited = newCircle(admin, "丙")
        val open = newCircle(admin, "丁")
        join(joined, admin, me)
        call("/api/pt/circle/applyCircleMember", """{"circleId":$applied}""", me)
        // The invitation names the user by the userId that getMyInfo returns.
        call("/api/pt/circle/inviteCircleMember", """{"circleId":$invited,"memberId":"${userId(me)}"}""", admin)
        val a = Robolectric.buildActivity(CircleSearchActivity::class.java).setup().get()
        // Order gives open, joined, applied, invited, the order of the expected labels.
        val labels = listOf(open, joined, applied, invited).map {
            val rv = search(a, detail(it, me).getString("circleCode"))
            // The list still shows the previous search's row until the answer lands, so the wait
            // is for this circle's id in row 0.
            waitFor { (rv.adapter as CircleSearchAdapter).data.firstOrNull()?.circleId == it }
            if (it == joined) {   // the row that offered 丁's application no longer applies to it
                laid(rv).row(0).requireViewById<View>(R.id.qrb_add).performClick()
                // Half a second lets any stray application reach the backend before the open
                // circle's joinState is checked to still be 0.
                runFor(500)
            }
            laid(rv).row(0).text(R.id.qrb_add)
        }
        assertEquals(listOf("申请加入", "已加入", "审核中", "接受邀请"), labels)
        assertEquals(0, detail(open, me).getIntValue("joinState"))
        assertFalse(a.isFinishing)
        // After the loop the list holds the invited circle's row. Tapping its button accepts the
        // invitation in place: the label turns to 已加入, the screen stays open and joinState becomes
        // 1.
        val rv = a.requireViewById<RecyclerView>(R.id.recycle_view)
        rv.row(0).requireViewById<View>(R.id.qrb_add).performClick()
        waitFor { rv.row(0).text(R.id.qrb_add) == "已加入" }
        assertEquals(1, detail(invited, me).getIntValue("joinState"))
    }

    @Test
    fun detailShowsCircleCopiesCodeRenamesAndChangesAvatar() {
        val admin = loginAs("13810090401")
        val id = newCircle(admin, "详情圈")
        // One member and one pending applicant, so the admin's detail has something in both the
        // grid and the application count.
        join(id, admin, session("13810090402"))
        call("/api/pt/circle/applyCircleMember", """{"circleId":$id}""", session("13810090403"))
        val code = detail(id, admin).getString("circleCode")
        val a = openDetail(id)
        // Both name views show the name. newCircle's defaults (public 1, tag "1") show as 粉丝圈 and
        // 视频所有人可见; the member test's public 0 and tag "0" show the other two texts.
        assertEquals(listOf("详情圈", "详情圈", code, "粉丝圈", "视频所有人可见"),
            listOf(R.id.tv_name, R.id.tv_name_1, R.id.tv_code, R.id.tv_type, R.id.tv_see).map { a.text(it) })
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.layout_apply).visibility)
        assertEquals("1", a.text(R.id.tv_appply))
        // Four cells: the admin and the member, then the 邀请 and 移除 cells.
        assertEquals(4, a.requireViewById<RecyclerView>(R.id.rv_main).adapter!!.itemCount)

        // Tapping the code puts it on the clipboard and toasts.
        a.tap(R.id.tv_code)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text.toString())
        assertEquals("圈子号已复制到剪贴板", ShadowToast.getTextOfLatestToast())

        a.tap(R.id.layout_name)
        // The rename dialog's field is its first EditText, found by a depth-first search of its
        // views.
        ShadowDialog.getLatestDialog().window!!.decorView.editText()!!.setText("改名圈")
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor { a.text(R.id.tv_name) == "改名圈" }
        assertEquals("圈子名称修改成功", ShadowToast.getTextOfLatestToast())

        pickImage(a, R.id.iv_circle)
        // The new avatar is saved once the backend's circleAvatar starts with "file:"; the name
        // set by the rename above has to survive that update.
        waitFor { detail(id, admin).getString("circleAvatar").startsWith("file:") }
        assertEquals("改名圈", detail(id, admin).getString("circleName"))
        // A rename right after the new avatar keeps that avatar.
        val avatar = detail(id, admin).getString("circleAvatar")
        waitFor { ShadowDialog.getShownDialogs().none { it is QMUITipDialog && it.isShowing } }   // the update is answered
        a.tap(R.id.layout_name)
        ShadowDialog.getLatestDialog().window!!.decorView.editText()!!.setText("再改名圈")
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor { a.text(R.id.tv_name) == "再改名圈" }
        assertEquals(avatar, detail(id, admin).getString("circleAvatar"))

        // The application row opens the admin's application list.
        a.tap(R.id.layout_apply)
        assertEquals(CircleApplyListActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailGivesNoAdminControlsToMembers() {
        val admin = session("13810090411")
        // public 0 with tag "0" gives the 熟人圈 type and 视频仅本圈可见.
        val id = newCircle(admin, "熟人", public = 0, tag = "0")
        val me = loginAs("13810090412")
        join(id, admin, me)
        call("/api/pt/circle/applyCircleMember", """{"circleId":$id}""", session("13810090413"))
        val a = openDetail(id)
        assertEquals(listOf("熟人圈", "视频仅本圈可见"), listOf(R.id.tv_type, R.id.tv_see).map { a.text(it) })
        // A member sees no application row, even with one pending.
        assertEquals(View.GONE, a.requireViewById<View>(R.id.layout_apply).visibility)
        // Only the admin and the member, with no 邀请 or 移除 cells.
        assertEquals(2, a.requireViewById<RecyclerView>(R.id.rv_main).adapter!!.itemCount)
        val dialog = ShadowDialog.getLatestDialog()
        a.tap(R.id.layout_name)
        // Tapping the name opens no dialog, so the latest dialog is still the same object.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // Permissions are granted first, so no picker can only mean that the avatar tap is ignored
        // for members.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.tap(R.id.iv_circle)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }

    @Test
    fun renameTakesOneToSixteenCharacters() {
        val admin = loginAs("13810090421")
        val id = newCircle(admin, "长度圈")
        val a = openDetail(id)
        a.tap(R.id.layout_name)
        val dialog = ShadowDialog.getLatestDialog()
        // With the field empty, the toast shows and the dialog stays open.
        clickText(dialog.window!!.decorView, "确定")
        assertEquals("圈子名称为1到16个字", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Seventeen characters come out as the first sixteen, and the dialog closes.
        dialog.window!!.decorView.editText()!!.setText("一二三四五六七八九十一二三四五六七")
        clickText(dialog.window!!.decorView, "确定")
        waitFor { a.text(R.id.tv_name) == "一二三四五六七八九十一二三四五六" }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun memberGridShowsFifteenCellsAtMostWithAdminPlusMinus() {
        val admin = session("13810090431")
        val id = newCircle(admin, "满员圈")
        (1..12).forEach { join(id, admin, session("138100905%02d".format(it))) }
        loginAs("13810090431")
        fun grid(): Pair<CircleDetailActivity, List<String>> {
            val a = openDetail(id)
            val rv = laid(a.requireViewById(R.id.rv_main))
            // Every cell except 邀请 and 移除 is reduced to "m", so only the layout of the grid is
            // compared.
            return a to (0 until rv.adapter!!.itemCount).map { rv.row(it).text(R.id.tv_name).takeIf { n -> n == "邀请" || n == "移除" } ?: "m" }
        }
        grid().let { (a, cells) ->   // 13 members: all of them, "+" (邀请) and "-" (移除)
            assertEquals(List(13) { "m" } + listOf("邀请", "移除"), cells)
            assertEquals(View.GONE, a.requireViewById<View>(R.id.tv_more).visibility)
        }
        join(id, admin, session("13810090513"))
        grid().let { (a, cells) ->   // 14 members: 13 of them, "+" (邀请) and "-" (移除), and 更多
            assertEquals(List(13) { "m" } + listOf("邀请", "移除"), cells)
            assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.tv_more).visibility)
        }
        // A fifteenth member; the screen then switches to the thirteenth joiner, a plain member.
        join(id, admin, session("13810090514"))
        loginAs("13810090513")
        grid().let { (a, cells) ->   // a member's grid with 15 members: 15 of them and 更多
            assertEquals(List(15) { "m" }, cells)
            // 更多 opens the full member list for this circle.
            a.tap(R.id.tv_more)
            shadowOf(a).nextStartedActivity.let {
                assertEquals(CirclePeopleActivity::class.java.name, it.component!!.className)
                assertEquals(id, it.getLongExtra("circleId", 0))
            }
        }
    }

    @Test
    fun adminInvitesByCodeAndRemovesAMember() {
        val admin = loginAs("13810090601")
        val id = newCircle(admin, "成员圈")
        val member = session("13810090602")
        join(id, admin, member)
        val invitee = session("13810090603")
        val a = openDetail(id)
        val grid = laid(a.requireViewById(R.id.rv_main))
        // Cells run admin, member, 邀请, 移除, so row 2 is 邀请.
        grid.row(2).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(CircleMemberSearchActivity::class.java.name, started.component!!.className)
        val s = Robolectric.buildActivity(CircleMemberSearchActivity::class.java, started).setup().get()
        // The invitee is searched by the userCode its own getMyInfo returns.
        s.requireViewById<EditText>(R.id.et_search).setText(
            call("/api/pt/user/info/getMyInfo", "{}", invitee).getJSONObject("data").getString("userCode"))
        s.tap(R.id.iv_search)
        val found = s.requireViewById<RecyclerView>(R.id.recycle_view)
        waitFor { found.adapter!!.itemCount == 1 }
        // The found row is selected first, then tv_add sends the invitation, which finishes the
        // screen and leaves the invitee at joinState 3.
        laid(found).row(0).performClick()
        s.tap(R.id.tv_add)
        waitFor { ShadowToast.getTextOfLatestToast() == "邀请成功，等待通过" }
        assertTrue(s.isFinishing)
        assertEquals(3, detail(id, invitee).getIntValue("joinState"))

        // Row 3 is 移除; it shows the delete mark on the member's cell at row 1.
        grid.row(3).performClick()
        assertEquals(View.VISIBLE, laid(grid).row(1).requireViewById<View>(R.id.tv_del).visibility)
        // Tapping the marked member asks for confirmation. After removal the member's joinState is
        // 0 and the grid keeps three cells: admin, 邀请 and 移除.
        grid.row(1).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor { ShadowToast.getTextOfLatestToast() == "已移出圈子" }
        assertEquals(0, detail(id, member).getIntValue("joinState"))
        assertEquals(3, grid.adapter!!.itemCount)
    }

    @Test
    fun membersListPagesTenAtATime() {
        val admin = loginAs("13810090611")
        val id = newCircle(admin, "分页圈")
        (1..11).forEach { join(id, admin, session("138100907%02d".format(it))) }
        val a = open(CirclePeopleActivity::class.java, id).get()
        val rv = a.requireViewById<RecyclerView>(R.id.recycle_view)
        waitFor { rv.adapter!!.itemCount == 10 }
        pullUp(a, rv)
        waitFor { rv.adapter!!.itemCount == 12 }
        pullUp(a, rv)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // A fixed idle is used here because the check is that the count does not change.
        assertEquals(12, rv.adapter!!.itemCount)   // no more pages
    }

    @Test
    fun applyListPagesAndAgreeOrRefuseEachApplicant() {
        val admin = loginAs("13810090801")
        val id = newCircle(admin, "申请圈")
        val applicants = (1..12).map { session("138100908%02d".format(it + 10)) }
        // Twelve pending applications give the detail's count of 12 and two pages in the list.
        applicants.forEach { call("/api/pt/circle/applyCircleMember", """{"circleId":$id}""", it) }
        val detail = open(CircleDetailActivity::class.java, id)
        waitFor { detail.get().text(R.id.tv_appply) == "12" }
        detail.get().tap(R.id.layout_apply)
        // The list is built from the intent the detail screen started, so it carries the detail's
        // circleId.
        val a = Robolectric.buildActivity(CircleApplyListActivity::class.java, shadowOf(detail.get()).nextStartedActivity).setup().get()
        val rv = a.requireViewById<RecyclerView>(R.id.recycle_view)
        waitFor { rv.adapter!!.itemCount == 10 }
        pullUp(a, rv)
        waitFor { rv.adapter!!.itemCount == 12 }
        // Agreeing on row 0 and then refusing the new row 0 handle the first two applicants, which
        // the states [1, 0, 2] confirm, the third still pending.
        laid(rv).row(0).requireViewById<View>(R.id.qrb_agree).performClick()
        waitFor { rv.adapter!!.itemCount == 11 }
        laid(rv).row(0).requireViewById<View>(R.id.qrb_refuse).performClick()
        waitFor { rv.adapter!!.itemCount == 10 }
        assertEquals(listOf(1, 0, 2), applicants.take(3).map { detail(id, it).getIntValue("joinState") })
        // Pause and resume make the detail fetch its count again: 12 minus the two handled gives
        // 10.
        detail.pause().resume()
        waitFor { detail.get().text(R.id.tv_appply) == "10" }
        // Handled elsewhere, the rest leave the list on a pull to refresh.
        applicants.drop(2).forEach { call("/api/pt/circle/refuseCircleApply", """{"circleId":$id,"memberId":"${userId(it)}"}""", admin) }
        MeUi.pullToRefresh(a.requireViewById(R.id.smart_refresh))
        // The refresh reloads the list, which is then empty.
        waitFor { rv.adapter!!.itemCount == 0 }
    }

    // ---- backend helpers ----

    private fun call(path: String, json: String, session: String): JSONObject =
        JSON.parseObject(post(path, json, session)).also { assertEquals(it.toString(), 0, it.getIntValue("code")) }

    /**
     * Creates a circle with an empty avatar; the defaults public 1 and tag "1" give a public fan
     * circle. Returns the new id from "data".
     */
    private fun newCircle(session: String, name: String, public: Int = 1, tag: String = "1"): Long =
        call("/api/pt/circle/createCircle", """{"name":"$name","avatar":"","tag":"$tag","public":$public}""", session).getLong("data")

    /**
     * A circle as the given session's user sees it, including that user's joinState.
     */
    private fun detail(id: Long, session: String) = call("/api/pt/circle/getCircleDetail", """{"circleId":$id}""", session).getJSONObject("data")

    /**
     * Member calls take the userId from getMyInfo, not the session.
     */
    private fun userId(session: String) = call("/api/pt/user/info/getMyInfo", "{}", session).getJSONObject("data").getString("userId")

    /** The user applies and the admin agrees. */
    private fun join(id: Long, admin: String, user: String) {
        call("/api/pt/circle/applyCircleMember", """{"circleId":$id}""", user)
        // Agreeing needs the admin's session and the applicant's userId.
        call("/api/pt/circle/agreeCircleApply", """{"circleId":$id,"memberId":"${userId(user)}"}""", admin)
    }

    // ---- screen helpers ----

    private fun openDetail(id: Long): CircleDetailActivity {
        val a = open(CircleDetailActivity::class.java, id).get()
        // An empty tv_code means the detail answer has not arrived yet.
        waitFor { a.text(R.id.tv_code).isNotEmpty() }
        return a
    }

    /**
     * Every circle screen here takes its circle from the "circleId" extra.
     */
    private fun <T : Activity> open(c: Class<T>, id: Long) =
        Robolectric.buildActivity(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("circleId", id)).setup()

    /** Taps the view, answers the image picker with a small image file, and lets the upload run. */
    private fun pickImage(a: Activity, id: Int) {
        // Granted first, so the tap goes straight on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The picker is the activity started for a result by the tap.
        val picker = shadowOf(a).nextStartedActivityForResult
        val file = File(a.cacheDir, "pick9.png")
        // An 8×8 PNG in the cache directory stands in for the picked image.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries the file's uri the way a picker's does, and the following idle runs
        // the handling and starts the upload.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The same RecyclerView is returned on every search; its rows change once the answer arrives.
     */
    private fun search(a: Activity, text: String): RecyclerView {
        a.requireViewById<EditText>(R.id.et_search).setText(text)
        a.tap(R.id.iv_search)
        return a.requireViewById(R.id.recycle_view)
    }

    /** Scrolls the list to its end and pulls up there, as a user asks for the next page. */
    private fun pullUp(a: Activity, rv: RecyclerView) = pullUpAtEnd(a.requireViewById(R.id.smart_refresh), laid(rv))

    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = requireViewById<View>(id).performClick()

    /**
     * Depth-first; returns the first EditText, or null when the tree has none.
     */
    private fun View.editText(): EditText? = when (this) {
        is EditText -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).editText() }
        else -> null
    }

    /**
     * Depth-first; returns the first TextView whose text is exactly t.
     */
    private fun View.withText(t: String): View? = when {
        this is TextView && text.toString() == t -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(t) }
        else -> null
    }

    /**
     * Dialog labels can sit inside a clickable container, so the search climbs from the matched
     * view to the nearest view with a click listener. The looper is then run so that the click's
     * work is done before the caller goes on.
     */
    private fun clickText(root: View, t: String) {
        var v = root.withText(t)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
