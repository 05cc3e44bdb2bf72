/*
 * Drives the settings screen and account cancellation through real activities under Robolectric,
 * with the server side reached through Backend's post and the session strings it hands out. Each
 * helper builds an activity from the intent the previous screen started and records its controller
 * in opened, so close can tear everything down after the test. The app's session is checked both
 * in the model properties such as token, nickname and sex and in the default MMKV store. The
 * cancellation tests pin down an order: the agreement checkbox, then the confirm dialog, then
 * deletion of the user's own circles, and only after that the logout.
 */
package com.telmemex.yh.user

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.MeUi
import com.telmemex.yh.R
import com.telmemex.yh.model.avatar
import com.telmemex.yh.model.nickname
import com.telmemex.yh.model.sex
import com.telmemex.yh.model.telephone
import com.telmemex.yh.model.token
import com.telmemex.yh.web.WebActivity
import com.telmemex.yh.widget.SmsLoginDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Settings and account cancellation. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : Backend() {
    /**
     * Controllers of every activity these tests build, in build order, kept so teardown can reach
     * them all.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * runCatching lets teardown go on past a controller whose lifecycle step throws, for example
     * an activity that already finished, so later activities are still destroyed.
     */
    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()

    /** Settings, opened by the me tab's settings button. */
    private fun settings(main: MainActivity): SettingsActivity {
        // The me tab must be selected first so that page 3 of mPageList is the one holding the
        // settings button; the click only records a started intent.
        main.findViewById<View>(R.id.tab_me).performClick()
        main.mPageList[3].findViewById<View>(R.id.btn_setting).performClick()
        // nextStartedActivity pops the intent the button started, so the built SettingsActivity
        // gets the same extras the app passed.
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            .also { opened += it }.get()
    }

    /**
     * Reaches SignOutActivity the way a user does: through settings and its cancellation row,
     * which must also finish settings before the new screen is built.
     */
    private fun signOut(main: MainActivity): SignOutActivity {
        val settings = settings(main)
        settings.findViewById<View>(R.id.tv_zhuxiao).performClick()
        assertTrue(settings.isFinishing)
        return Robolectric.buildActivity(SignOutActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
            .also { opened += it }.get()
    }

    /**
     * Returns the circleId of each circle the backend lists as created by session s; an empty list
     * means none are left.
     */
    private fun createdCircles(s: String) =
        JSON.parseObject(post("/api/pt/circle/listCreatedCircle", "{}", s)).getJSONArray("data").map { (it as JSONObject).getLong("circleId") }

    /**
     * Creates a public circle with the given name for session s and returns the id the backend
     * puts in data.
     */
    private fun createCircle(s: String, name: String): Long =
        JSON.parseObject(post("/api/pt/circle/createCircle", """{"name":"$name","avatar":"","tag":"1","public":1}""", s)).getLong("data")

    private fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.qvp_main)

    @Test
    fun settingsShowsTheVersionOpensPrivacyAndLogoutReturnsToTheGatedHome() {
        loginAs("13810100021")
        val main = main()
        val settings = settings(main)
        // The expected label is V followed by the package's versionName, read at run time so the
        // test follows any version bump.
        val version = settings.packageManager.getPackageInfo(settings.packageName, 0).versionName
        assertEquals("V$version", settings.findViewById<TextView>(R.id.tv_version).text.toString())

        settings.findViewById<View>(R.id.seeting_agreement_view).performClick()
        val web = shadowOf(settings).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("http://app.example:8080/privacy-policy.html", web.getStringExtra("url"))

        // Settings was reached from the me tab, so the pager sits on page 3 before logout;
        // returning to 0 shows the logout sent the user home.
        assertEquals(3, pager(main).currentItem)
        settings.findViewById<View>(R.id.qrb_logout).performClick()
        MeUi.settle()
        assertTrue(settings.isFinishing)
        assertEquals(0, pager(main).currentItem)
        // A second tap on the me tab must leave the pager on 0 and show the SMS login dialog
        // instead, which is how the logged-out gate is observed.
        main.findViewById<View>(R.id.tab_me).performClick()
        MeUi.settle()
        assertEquals(0, pager(main).currentItem)
        assertTrue(ShadowDialog.getLatestDialog() is SmsLoginDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun logoutClearsTheSessionInMmkvAndUserCache() {
        loginAs("13810100022")
        // The profile fields are set by hand, so the check covers values the app did not fetch
        // itself.
        nickname = "Kim"; avatar = "file:///k.png"; telephone = "13810100022"; sex = 2
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { opened += it }.get()
        settings.findViewById<View>(R.id.qrb_logout).performClick()
        val kv = MMKV.defaultMMKV()
        // Each key is read with an empty default, so a removed key and one cleared to empty both
        // pass; the key name is the assertion message.
        for (key in listOf("token", "nickname", "avatar", "telephone")) assertEquals(key, "", kv.decodeString(key, ""))
        // Read with default 1, sex passes whether it was removed or stored as 1; together with the
        // in-memory check it shows logout moves sex from 2 to 1.
        assertEquals(1, kv.decodeInt("sex", 1))
        assertEquals(listOf("", "", "", ""), listOf(token, nickname, avatar, telephone))
        assertEquals(1, sex)
    }

    @Test
    fun cancellingTheAccountNeedsTheAgreementThenDeletesMyCirclesAndLogsOut() {
        val s = loginAs("13810100023")
        // Two circles are created so the cancellation has more than one deletion to make.
        createCircle(s, "mine1")
        createCircle(s, "mine2")
        val main = main()
        val out = signOut(main)
        // With the checkbox still clear, the cancel button only shows the agreement toast and
        // opens no dialog.
        out.findViewById<View>(R.id.qrb_signout).performClick()
        assertEquals("请阅读并同意协议", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // Tapping the agreement row opens SignOutAgreementActivity but leaves the box unchecked,
        // so the test checks it itself.
        out.findViewById<View>(R.id.agreement_layout).performClick()
        assertEquals(SignOutAgreementActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)

        out.findViewById<CheckBox>(R.id.agreement_checkbox).isChecked = true
        out.findViewById<View>(R.id.qrb_signout).performClick()
        // With the box checked, the button opens the confirm dialog, and tapping its 确定 text
        // starts the cancellation.
        MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor { out.isFinishing }
        // Once the activity is finishing, both circles must be gone, the token empty and the home
        // pager back on page 0.
        assertEquals(listOf<Long>(), createdCircles(s))
        assertEquals("", token)
        assertEquals(0, pager(main).currentItem)
    }

    @Test
    fun cancellationWaitsForTheConfirmDeletesOnlyCirclesICreatedAndLogsOutAfterTheDeletes() {
        // Another user owns a circle that s applies to and is admitted into, so s is a member of a
        // circle it did not create.
        val other = session("13810100024")
        val theirs = createCircle(other, "theirs")
        val s = loginAs("13810100025")
        post("/api/pt/circle/applyCircleMember", """{"circleId":$theirs}""", s)
        // The member id comes from getMyInfo because agreeCircleApply needs it along with the
        // circle id.
        val me = JSON.parseObject(post("/api/pt/user/info/getMyInfo", "{}", s)).getJSONObject("data").getString("userId")
        post("/api/pt/circle/agreeCircleApply", """{"circleId":$theirs,"memberId":$me}""", other)
        createCircle(s, "mine")
        val out = Robolectric.buildActivity(SignOutActivity::class.java).setup().also { opened += it }.get()
        out.findViewById<CheckBox>(R.id.agreement_checkbox).isChecked = true

        out.findViewById<View>(R.id.qrb_signout).performClick()
        // Choosing 取消 must send nothing: after a short pause the circle is still there, the token
        // is unchanged and the screen stays open.
        MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "取消")
        // waitFor(2) with a condition that is always true serves as a short pause here.
        waitFor(2) { true }
        assertEquals(1, createdCircles(s).size)
        assertEquals(s, token)
        assertFalse(out.isFinishing)

        out.findViewById<View>(R.id.qrb_signout).performClick()
        MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // The logout follows once every deletion has succeeded.
        waitFor { token.isEmpty() }
        assertEquals(listOf<Long>(), createdCircles(s))
        // The other user's circle survives, so deletion was limited to circles s created even
        // though s is a member of that one.
        assertEquals(listOf(theirs), createdCircles(other))
        // The token is cleared in the MMKV store as well as in memory.
        assertEquals("", MMKV.defaultMMKV().decodeString("token", ""))
        assertTrue(out.isFinishing)
    }

    @Test
    fun aDeletionThatFailsKeepsTheSessionAndSaysSo() {
        val s = loginAs("13810100026")
        // Two circles are created; one of them is deleted behind the app's back after the app has
        // fetched the list, so the app's own delete of it fails.
        val gone = createCircle(s, "gone")
        createCircle(s, "kept")
        val out = Robolectric.buildActivity(SignOutActivity::class.java).setup().also { opened += it }.get()
        out.findViewById<CheckBox>(R.id.agreement_checkbox).isChecked = true
        out.findViewById<View>(R.id.qrb_signout).performClick()
        MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // The list has been answered; one of its circles goes before the app deletes it.
        Thread.sleep(1000)
        // Deleting gone directly makes the app's later request for the same circle fail.
        post("/api/pt/circle/deleteCircle", """{"circleId":$gone}""", s)
        // Waits for the failure toast and for kept to be gone as well, showing that the other
        // deletion still went through.
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("注销失败：") == true && createdCircles(s).isEmpty() }
        runFor(300)   // the other deletion's answer
        MeUi.settle(1100)
        // Even though one deletion succeeded, a single failure keeps the session and leaves the
        // screen open.
        assertEquals(s, token)
        assertFalse(out.isFinishing)
    }
}
