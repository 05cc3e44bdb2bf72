/*
 * Drives SmsLoginDialog as opened from the 我的 tab of a logged-out MainActivity, covering the order
 * of its checks, the resend countdown, a wrong code, the stored session, and the default circles
 * made for users who have none. toastOf clears the toast shadow, clicks, and waits for a toast
 * that satisfies a predicate, so toasts that follow a network answer are caught. settled reads the
 * OkHttpClient inside Tina by reflection and counts the app as quiet only when no call is running
 * or queued both before and after the main looper is drained. server.smsCode gives the code the
 * backend issued for a phone, or null when none was sent.
 */
package com.telmemex.yh.widget

import android.os.Looper
import android.view.View
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.R
import com.telmemex.yh.model.telephone
import com.telmemex.yh.model.token
import com.telmemex.yh.user.LoginProxy
import com.tpa.client.tina.Tina
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** SMS login through the dialog the app opens, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class SmsLoginJobsTest : Backend() {
    /**
     * The fifteen circle names expected for a user who had no circles.
     */
    private val defaults = setOf("大学圈", "院系圈", "班级圈", "宿舍圈", "兼职圈", "实习圈", "就业圈", "学习圈", "考研圈", "导师圈",
        "联谊会", "社团", "学生会", "生活圈", "个人圈")

    private val opened = mutableListOf<ActivityController<MainActivity>>()
    private val dialogs = mutableListOf<SmsLoginDialog>()

    @After
    fun close() {
        // Dialogs are dismissed before their activities are destroyed.
        dialogs.forEach { it.dismiss() }
        opened.forEach { it.destroy() }
    }

    /** Logged out, the app started; the 我的 tab opens the login. */
    private fun openLogin(): Pair<MainActivity, SmsLoginDialog> {
        // The token is cleared both in MMKV and in memory so the app starts logged out and the tab
        // opens the login.
        MMKV.defaultMMKV().remove("token")
        token = ""
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
        // Comparing against the dialog that was latest before the click makes sure a new dialog
        // appeared rather than a leftover one.
        val before = ShadowDialog.getLatestDialog()
        activity.findViewById<View>(R.id.tab_me).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== before }
        return activity to (ShadowDialog.getLatestDialog() as SmsLoginDialog).also { dialogs.add(it) }
    }

    /** The toast a click shows, once the network answer (if any) has arrived. */
    private fun toastOf(view: View?, answered: (String?) -> Boolean = { it != null }): String? {
        // Clearing the toast shadow first means a toast from an earlier click cannot satisfy the
        // wait.
        ShadowToast.reset()
        view!!.performClick()
        waitFor { answered(ShadowToast.getTextOfLatestToast()) }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun circleNames(session: String): List<String> =
        JSON.parseObject(post("/api/pt/circle/listMyCircle", "{}", session)).getJSONArray("data").map { (it as Map<*, *>)["circleName"] as String }

    /** Every request the app sent has been answered and its answer handled. */
    private fun settled(): Boolean {
        val client = Tina::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient
        fun idle() = client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() == 0
        if (!idle()) return false
        // Draining the main looper can deliver answers that send follow-up requests, so the
        // dispatcher is checked a second time.
        shadowOf(Looper.getMainLooper()).idle()
        return idle()
    }

    @Test
    fun smsLoginStoresSessionRefreshesFeedAndCreatesDefaultCircles() {
        val phone = "13810007010"
        val (activity, dialog) = openLogin()
        val feed = activity.findViewById<VerticalViewPager>(R.id.vertical_view_pager)
        waitFor { (feed.adapter?.count ?: 0) > 0 }
        dialog.etPhone!!.setText(phone)
        dialog.cbAgreement!!.isChecked = true
        assertEquals("验证码已发送", toastOf(dialog.tvGetCode))
        // After a code is sent, the get-code label starts a 60-second countdown.
        assertEquals("60秒后重新获取", dialog.tvGetCode!!.text.toString())
        dialog.etCode!!.setText(server.smsCode(phone))
        // The feed adapter is captured before login so that a new adapter instance shows the feed
        // was reloaded.
        val shownFeed = feed.adapter
        dialog.qrbLogin!!.performClick()
        waitFor { !dialog.isShowing }
        val session = MMKV.defaultMMKV().getString("token", "")
        assertTrue(session.isNotEmpty())
        assertEquals(session, token)
        assertEquals(phone, telephone)
        waitFor { feed.adapter !== shownFeed }
        // Waiting for settled as well as 15 circles means no creations are still in flight, so any
        // duplicate would show up in the count.
        waitFor { circleNames(session).size >= 15 && settled() }
        assertEquals(defaults, circleNames(session).toSet())
        assertEquals(15, circleNames(session).size)
    }

    @Test
    fun getCodeAndLoginCheckInOrderAndPhonePattern() {
        val (_, dialog) = openLogin()
        val phone = "13810007020"
        assertEquals("请输入手机号", toastOf(dialog.tvGetCode))
        // Ten digits, a leading 2, a country prefix and a letter are each rejected by both
        // buttons.
        for (wrong in listOf("1381000702", "23810007020", "+8613810007020", "1381000702a")) {
            dialog.etPhone!!.setText(wrong)
            assertEquals(wrong, "请输入正确手机号", toastOf(dialog.tvGetCode))
            assertEquals(wrong, "请输入正确手机号", toastOf(dialog.qrbLogin))
        }
        dialog.etPhone!!.setText(phone)
        // With a valid phone but the box unchecked, get-code refuses and no code is issued.
        assertEquals("请阅读并同意协议", toastOf(dialog.tvGetCode))
        assertNull(server.smsCode(phone))
        // Login checks the phone first, then the code, then the agreement, as the order of these
        // messages shows.
        assertEquals("请输入验证码", toastOf(dialog.qrbLogin))
        dialog.etCode!!.setText("123456")
        assertEquals("请阅读并同意协议", toastOf(dialog.qrbLogin))
        dialog.etPhone!!.setText("")
        assertEquals("请输入手机号", toastOf(dialog.qrbLogin))
        assertEquals("", token)
    }

    @Test
    fun countdownBlocksNewCodesForSixtySeconds() {
        val (_, dialog) = openLogin()
        val phone = "13810007030"
        dialog.etPhone!!.setText(phone)
        dialog.cbAgreement!!.isChecked = true
        assertEquals("验证码已发送", toastOf(dialog.tvGetCode))
        val first = server.smsCode(phone)
        assertEquals("请稍后再试", toastOf(dialog.tvGetCode))
        // After 30.5 s of looper time the label reads 30 seconds and requests are still refused,
        // so the first code stays in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500))
        assertEquals("30秒后重新获取", dialog.tvGetCode!!.text.toString())
        assertEquals("请稍后再试", toastOf(dialog.tvGetCode))
        assertEquals(first, server.smsCode(phone))
        // Another 31 s carries past the 60-second mark, so the label resets and a new, different
        // code can be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("重新获取", dialog.tvGetCode!!.text.toString())
        assertEquals("验证码已发送", toastOf(dialog.tvGetCode))
        assertNotEquals(first, server.smsCode(phone))
    }

    @Test
    fun wrongCodeShowsServerMessageAndKeepsDialog() {
        val (_, dialog) = openLogin()
        val phone = "13810007040"
        dialog.etPhone!!.setText(phone)
        dialog.cbAgreement!!.isChecked = true
        assertEquals("验证码已发送", toastOf(dialog.tvGetCode))
        dialog.etCode!!.setText("abcdef")
        // The predicate waits for the login failure toast itself, not the earlier code-sent toast;
        // the server's message follows the prefix.
        assertEquals("登录失败:验证码错误", toastOf(dialog.qrbLogin) { it != null && it.startsWith("登录失败") })
        assertTrue(dialog.isShowing)
        assertEquals("", token)
        assertEquals("", MMKV.defaultMMKV().getString("token", ""))
    }

    @Test
    fun defaultCirclesOnlyForUsersWithoutCircles() {
        // LoginProxy's copy of the rule (the one-key path): none → 15, then some → none.
        val fresh = loginAs("13810007050")
        // checkCircle is called twice, and the second call must add nothing because the user now
        // has circles.
        LoginProxy().checkCircle()
        waitFor { circleNames(fresh).size >= 15 && settled() }
        LoginProxy().checkCircle()
        waitFor { settled() }
        assertEquals(15, circleNames(fresh).size)

        // The dialog's copy: a user who already has a circle logs in and gets none.
        val phone = "13810007051"
        // This user gets a circle before ever using the dialog, so logging in through it must
        // leave just that one circle.
        val old = session(phone)
        post("/api/pt/circle/createCircle", """{"name":"我的圈","avatar":"a","tag":"1","public":0}""", old)
        val (_, dialog) = openLogin()
        dialog.etPhone!!.setText(phone)
        dialog.cbAgreement!!.isChecked = true
        assertEquals("验证码已发送", toastOf(dialog.tvGetCode))
        dialog.etCode!!.setText(server.smsCode(phone))
        dialog.qrbLogin!!.performClick()
        waitFor { !dialog.isShowing && settled() }
        assertEquals(listOf("我的圈"), circleNames(token))
    }
}
