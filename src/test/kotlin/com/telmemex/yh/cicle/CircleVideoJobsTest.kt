/*
 * Drives CircleVideoActivity against the backend. Each test sets up circles and memberships
 * through HTTP calls, then opens the screen as one signed-in session and checks the header, the
 * video feed, and the join button's label and action. open sets the global token before building
 * the activity and registers its controller, and close tears every registered controller down
 * after each test. data is the shared reply check: every backend call must answer with code 0.
 */
package com.telmemex.yh.cicle

import android.content.Intent
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telmemex.yh.Backend
import com.telmemex.yh.R
import com.telmemex.yh.model.token
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The circle video screen: header, feed, and the join button by joinState. */
@RunWith(RobolectricTestRunner::class)
class CircleVideoJobsTest : Backend() {
    /**
     * Every screen built by open is added here, so a test that opens two screens still gets both
     * torn down.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun close() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Fails with the raw reply as the message when code is not 0. Otherwise it returns the reply's
     * data field, which callers cast to whatever that endpoint returns.
     */
    private fun data(reply: String): Any? = JSON.parseObject(reply).also { assertEquals(reply, 0, it.getIntValue("code")) }["data"]

    private fun userId(session: String) = (data(post("/api/pt/user/info/getMyInfo", "{}", session)) as JSONObject).getString("userId")

    private fun adminCircle(admin: String): Long {
        // The new circle id comes back as the data number. One video is saved into the circle,
        // which is why applyAndAcceptInvite waits for a feed of exactly 1.
        val id = (data(post("/api/pt/circle/createCircle", """{"name":"八号圈子","avatar":"c8.png","tag":"1","public":1}""", admin)) as Number).toLong()
        data(post("/api/pt/video/saveVideo", """{"videoUrl":"v8.mp4","coverUrl":"v8.jpg","circleId":$id}""", admin))
        return id
    }

    /** Opens the screen as the signed-in [session] and waits for the button's label. */
    private fun open(session: String, circle: Long): CircleVideoActivity {
        // This must be set before the activity is built, because the screen's requests go out as
        // whichever session token holds.
        token = session
        val intent = Intent(RuntimeEnvironment.getApplication(), CircleVideoActivity::class.java).putExtra("circleId", circle)
        val c = Robolectric.buildActivity(CircleVideoActivity::class.java, intent).setup()
        controllers.add(c)
        val button = c.get().findViewById<QMUIRoundButton>(R.id.qrb_add)
        // Returns only once the label is one of the four join-state labels, so callers never read
        // the layout's initial text.
        waitFor { button.text.toString() in listOf("已加入", "审核中", "接受邀请", "申请加入") }
        return c.get()
    }

    private fun label(a: CircleVideoActivity) = a.findViewById<QMUIRoundButton>(R.id.qrb_add).text.toString()

    @Test
    fun withoutACircleIdTheScreenClosesAndIsDestroyedCleanly() {
        // The screen is built without the circleId extra and only created. It must already be
        // finishing, and destroy must not throw.
        val c = Robolectric.buildActivity(CircleVideoActivity::class.java).create()
        assertTrue(c.get().isFinishing)
        c.destroy()
    }

    @Test
    fun applyAndAcceptInvite() {
        val admin = session("13810080621")
        val circle = adminCircle(admin)
        val me = loginAs("13810080622")
        val screen = open(me, circle)
        assertEquals("八号圈子", screen.findViewById<TextView>(R.id.tv_name).text.toString())
        waitFor { screen.videoView.mTCLiveInfoList.size == 1 }
        assertEquals("申请加入", label(screen))
        // Applying takes one click. The label, the toast and the admin's applicant list must all
        // reflect it, and that list must hold exactly this user.
        screen.findViewById<QMUIRoundButton>(R.id.qrb_add).performClick()
        waitFor { label(screen) == "等待审核" }
        assertEquals("申请成功，请等待审核通过", ShadowToast.getTextOfLatestToast())
        val applicants = (data(post("/api/pt/circle/listCircleJoinUser", """{"circleId":$circle,"pageNo":0}""", admin)) as JSONObject)
            .getJSONArray("list").map { (it as JSONObject).getString("userId") }
        assertEquals(listOf(userId(me)), applicants)
        // Invited: 接受邀请 joins.
        val guest = session("13810080623")
        data(post("/api/pt/circle/inviteCircleMember", """{"circleId":$circle,"memberId":"${userId(guest)}"}""", admin))
        val invited = open(guest, circle)
        assertEquals("接受邀请", label(invited))
        invited.findViewById<QMUIRoundButton>(R.id.qrb_add).performClick()
        waitFor { label(invited) == "已加入" }
        // After accepting, the backend itself must report joinState 1 for the guest, not just the
        // button.
        assertEquals(1, (data(post("/api/pt/circle/getCircleDetail", """{"circleId":$circle}""", guest)) as JSONObject).getIntValue("joinState"))
    }

    @Test
    fun joinStateLabels() {
        val admin = session("13810080624")
        val circle = adminCircle(admin)
        // The creator sees the joined label, and a user who applied through the API sees the
        // pending label.
        assertEquals("已加入", label(open(admin, circle)))
        val me = session("13810080625")
        data(post("/api/pt/circle/applyCircleMember", """{"circleId":$circle}""", me))
        assertEquals("审核中", label(open(me, circle)))
    }
}
