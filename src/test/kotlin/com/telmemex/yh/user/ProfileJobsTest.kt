/*
 * Tests editing a profile in UserInfoActivity. The first test reaches it from the Me tab, changes
 * sex, picks a new avatar through ACTION_GET_CONTENT, renames and saves. Both getMyInfo on the
 * backend and a refreshed Me tab must then show the result. The second test checks the order of
 * the save checks and that an avatar already on the profile is enough without a new pick. Every
 * activity controller built here is recorded in opened and torn down after each test.
 */
package com.telmemex.yh.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.MeUi
import com.telmemex.yh.R
import com.telmemex.yh.index.UserCenterView
import com.telmemex.yh.model.sex
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import java.io.File

/** Edit profile. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : Backend() {
    /**
     * Controllers from profile and the main screen, kept so close can end each one.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * The profile as the backend stores it for session s.
     */
    private fun myInfo(s: String): JSONObject = JSON.parseObject(post("/api/pt/user/info/getMyInfo", "{}", s)).getJSONObject("data")

    /**
     * With no intent given it opens the profile screen directly; otherwise it follows the intent
     * the Me tab started.
     */
    private fun profile(intent: Intent = Intent(RuntimeEnvironment.getApplication(), UserInfoActivity::class.java)) =
        Robolectric.buildActivity(UserInfoActivity::class.java, intent).setup().also { opened += it }.get()

    private fun UserInfoActivity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun editProfileFromTheMeTabUploadsTheNewAvatarSavesAndTheMeTabShowsTheNewName() {
        val s = loginAs("13810100011")
        // Seeds an old avatar and two tags so that later checks can see the avatar replaced and
        // which tag survives.
        post("/api/pt/user/info/updateMyInfo", """{"avatar":"file:///old.png","tags":["cook","run"]}""", s)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        main.findViewById<View>(R.id.tab_me).performClick()
        val me = main.mPageList[3] as UserCenterView
        // The starting name is 用户 plus the phone number's last four digits: 13810100011 gives
        // 用户0011.
        waitFor { me.findViewById<TextView>(R.id.tv_name).text.toString() == "用户0011" }
        me.findViewById<View>(R.id.layout_header).performClick()
        val info = profile(shadowOf(main).nextStartedActivity)
        waitFor { info.field(R.id.et_name).text.toString() == "用户0011" }
        // Of the two stored tags only the first, cook, is shown, and saving keeps just that one.
        assertEquals("cook", info.field(R.id.et_tag).text.toString())

        info.findViewById<View>(R.id.tv_sex).performClick()
        MeUi.settle()
        MeUi.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "女")
        assertEquals("女", info.findViewById<TextView>(R.id.tv_sex).text.toString())
        // Choosing 女 sets the shared sex value to 2.
        assertEquals(2, sex)

        info.findViewById<View>(R.id.qiv_avatar).performClick()
        MeUi.settle()
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val img = File(info.cacheDir, "me10.png")
        // An 8x8 PNG written to the cache dir is returned as the picked content.
        img.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))

        info.field(R.id.et_name).setText("New Me")
        info.findViewById<View>(R.id.qrb_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertTrue(info.isFinishing)
        val saved = myInfo(s)
        assertEquals("New Me", saved.getString("userNickname"))
        assertEquals(listOf("cook"), saved.getJSONArray("userTags").toJavaList(String::class.java))
        val avatar = saved.getString("userAvatar")
        assertNotEquals("file:///old.png", avatar)
        // The saved avatar is a file URI whose bytes equal the picked PNG, replacing the seeded
        // one.
        assertArrayEquals(img.readBytes(), File(Uri.parse(avatar).path!!).readBytes())

        // The Me tab is reloaded by pull-to-refresh, after which it must show the new name.
        MeUi.pullToRefresh(me.findViewById(R.id.smart_refresh))
        waitFor { me.findViewById<TextView>(R.id.tv_name).text.toString() == "New Me" }
    }

    @Test
    fun profileSaveNeedsNameTagAndAvatarInThatOrderAndKeepsTheLoadedAvatarWithoutAPick() {
        val s = loginAs("13810100012")
        val info = profile()
        waitFor { info.field(R.id.et_name).text.toString() == "用户0012" }
        fun save(name: String, tag: String): String? {
            info.field(R.id.et_name).setText(name)
            info.field(R.id.et_tag).setText(tag)
            info.findViewById<View>(R.id.qrb_save).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // Each refused save toasts the first missing field in turn: name, then tag, then avatar.
        assertEquals("请输入名称", save("", ""))
        assertEquals("请输入标签", save("Ann", ""))
        assertEquals("请选择头像", save("Ann", "t"))
        // Gives any delayed save time to run before checking that nothing was saved and the screen
        // stayed open.
        waitFor(2) { true }
        assertFalse(info.isFinishing)
        assertEquals("用户0012", myInfo(s).getString("userNickname"))

        // An avatar set on the backend before the screen opens counts as chosen, so the next save
        // needs no pick.
        post("/api/pt/user/info/updateMyInfo", """{"avatar":"file:///kept.png"}""", s)
        val again = profile()
        waitFor { again.field(R.id.et_name).text.toString() == "用户0012" }
        again.field(R.id.et_name).setText("Bea")
        again.field(R.id.et_tag).setText("t2")
        again.findViewById<View>(R.id.qrb_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val saved = myInfo(s)
        assertEquals("Bea", saved.getString("userNickname"))
        // The loaded avatar is saved back unchanged.
        assertEquals("file:///kept.png", saved.getString("userAvatar"))
        assertEquals(listOf("t2"), saved.getJSONArray("userTags").toJavaList(String::class.java))
    }
}
