/*
 * Shared helpers let several test files read the backend, advance the main looper, open the editor
 * on a small file and press its 下一步. PublishJobsTest builds on them to follow a clip from the
 * camera through the editor into a chosen circle. It also checks the permission chain behind the
 * publish tab, which circles are offered and the scope each one sets, how a caption is cut into
 * lines, and saving. After 下一步 an AlertDialog list offers 发布 at position 0 and 保存 at 1. 发布 then
 * leads to a RoundDialog listing circles.
 */
package com.telmemex.yh.record

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.MyApp
import com.telmemex.yh.event.SelectWordEvent
import org.greenrobot.eventbus.EventBus
import android.content.pm.PackageManager
import com.telmemex.yh.R
import com.telmemex.yh.index.VideoCircleView
import com.telmemex.yh.widget.RoundDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The backend's list for a path, as the session sees it. */
internal fun backendList(path: String, session: String, json: String = "{}"): List<JSONObject> =
    JSON.parseObject(Backend.post(path, json, session)).getJSONArray("data").toJavaList(JSONObject::class.java)

/**
 * Gives the session's own userId from getMyInfo; the circle test needs it to name the member an
 * owner admits.
 */
internal fun userId(session: String): Long =
    JSON.parseObject(Backend.post("/api/pt/user/info/getMyInfo", "{}", session)).getJSONObject("data").getLong("userId")

/**
 * Advances the paused main looper by ms of simulated time, running posted and delayed work that
 * falls due within it; the default is 500 ms.
 */
internal fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Opens the editor on a small recorded file, as the recorder does. */
internal fun openEditor(): TCVideoEditerActivity {
    // ByteArray(4096) gives a 4096-byte file; the save test later looks for an mp4 of exactly that
    // length.
    val clip = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
    return Robolectric.buildActivity(TCVideoEditerActivity::class.java,
        Intent().putExtra("key_video_editer_path", clip.path)).setup().get()
}

/** The editor's 下一步 (inside the UGCKit view). */
internal fun next(editor: TCVideoEditerActivity) {
    // Takes the first Button among the edit view's direct children, so 下一步 must stay a direct
    // child for next to find it.
    val edit = editor.requireViewById<ViewGroup>(R.id.video_edit)
    (0 until edit.childCount).map { edit.getChildAt(it) }.first { it is Button }.performClick()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublishJobsTest : Backend() {
    /**
     * The application under Robolectric; permissions are granted or denied on its shadow.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The publish dialog's 发布 or 保存. */
    private fun choose(item: Int) {
        // The latest dialog must be the publish AlertDialog; the click goes through its list view
        // with the row as both position and id.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView, item, item.toLong())
        idle()
    }

    private fun pickCircle(name: String) {
        // The circle list appears in a RoundDialog some time after 发布, so the test waits for it
        // before reading rows.
        waitFor { ShadowDialog.getLatestDialog() is RoundDialog }
        // Rows are matched by their tv_left text; first throws if no row has the name.
        val rows = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(R.id.select_content_lay)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.requireViewById<TextView>(R.id.tv_left).text == name }.performClick()
        idle()
    }

    @Test
    fun publishVideoFromTheMainScreenIntoAChosenCircle() {
        val session = loginAs("13810001101")
        // All three are granted, so the publish tab can go on to the recorder without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.requireViewById<View>(R.id.tab_pub).performClick()
        idle(1000)
        val toRecord = shadowOf(main).nextStartedActivity
        assertEquals(TCVideoRecordActivity::class.java.name, toRecord.component!!.className)

        // The camera app answers with a recorded file.
        val recorder = Robolectric.buildActivity(TCVideoRecordActivity::class.java, toRecord).setup().get()
        // The recorder hands off to ACTION_VIDEO_CAPTURE, and the test replies with a file URI as
        // the camera app would.
        val capture = shadowOf(recorder).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        val clip = File(app.cacheDir, "camera.mp4").apply { writeBytes(ByteArray(4096) { 7 }) }
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        val toEditor = shadowOf(recorder).nextStartedActivity
        // The recorder finishes once it has started the editor with the file.
        assertTrue(recorder.isFinishing)

        // A user with no circle gets the default one.
        val editor = Robolectric.buildActivity(TCVideoEditerActivity::class.java, toEditor).setup().get()
        // Polled because the default circle reaches the backend some time after the editor opens.
        waitFor { backendList("/api/pt/circle/listMyCircle", session).isNotEmpty() }
        val circle = backendList("/api/pt/circle/listMyCircle", session).single()
        assertEquals("大学圈", circle.getString("circleName"))

        // Each of the six tabs, in this order, must open the effect screen with fragment_type 1 to
        // 6.
        listOf(R.id.tv_bgm, R.id.tv_motion, R.id.tv_speed, R.id.tv_filter, R.id.tv_paster, R.id.tv_subtitle)
            .forEachIndexed { i, id ->
                editor.requireViewById<View>(id).performClick()
                val effect = shadowOf(editor).nextStartedActivityForResult.intent
                assertEquals(TCVideoEffectActivity::class.java.name, effect.component!!.className)
                assertEquals(i + 1, effect.getIntExtra("fragment_type", 0))
            }

        next(editor)
        choose(0) // 发布
        pickCircle("大学圈")
        val toPublisher = shadowOf(editor).nextStartedActivity
        assertEquals(TCVideoPublisherActivity::class.java.name, toPublisher.component!!.className)
        // The publisher is handed a 4096-byte file, the size of the camera file written above.
        assertTrue(File(toPublisher.getStringExtra("key_video_editer_path")!!).length() == 4096L)

        Robolectric.buildActivity(TCVideoPublisherActivity::class.java, toPublisher).setup()
        val circleId = circle.getLong("circleId")
        // Publishing counts as done once the circle's next-video query from videoId 0 returns
        // something.
        waitFor { backendList("/api/pt/video/getCircleNextVideo", session, """{"circleId":$circleId,"videoId":0}""").isNotEmpty() }
        val pages = (main.requireViewById<ViewPager>(R.id.qvp_main))
        // After publishing, the main screen moves to page 1. Its single VideoCircleView must then
        // list this circle with at least one video.
        waitFor { pages.currentItem == 1 }
        val circles = (0 until pages.childCount).map { pages.getChildAt(it) }.filterIsInstance<VideoCircleView>().single()
        waitFor { circles.mPageList.any { it.mCircleId == circleId && it.mTCLiveInfoList.isNotEmpty() } }
    }

    @Test
    fun permissionChainAsksStorageAudioCameraInTurnAndStopsAtADenial() {
        loginAs("13810001102")
        // The order the requests are expected in: storage, then audio, then camera.
        val all = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        shadowOf(app).denyPermissions(*all)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = ArrayList<String>()
        // Answers the latest request for its single permission. A grant is also recorded on the
        // app's shadow so later permission checks see it, and if no request exists the function
        // returns without recording anything.
        fun answer(grant: Boolean) {
            idle()
            val request = shadowOf(main).lastRequestedPermission ?: return
            asked += request.requestedPermissions.single()
            if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            idle()
        }
        main.requireViewById<View>(R.id.tab_pub).performClick()
        answer(true)
        answer(false)
        // Granting storage leads to the audio request; denying audio ends the chain, so camera is
        // never asked.
        assertEquals(all.take(2), asked)
        assertEquals(all[1], shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        // Drains every started activity; none of them may be the recorder.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
        assertTrue(started.none { it == TCVideoRecordActivity::class.java.name })
    }

    @Test
    fun circleChoiceOffersCirclesIAdminOrPrivateOnesAndSetsTheirScope() {
        val me = loginAs("13810001103")
        val other = session("13810001104")
        // Creates a circle and returns the id the backend gives as data; public and tag are sent
        // exactly as passed.
        fun create(session: String, name: String, public: Int, tag: String): Long = JSON.parseObject(post("/api/pt/circle/createCircle",
            """{"name":"$name","avatar":"a.png","tag":"$tag","public":$public}""", session)).getLong("data")
        val mine = mapOf("我的粉丝圈" to create(me, "我的粉丝圈", 1, ""), "我的熟人圈" to create(me, "我的熟人圈", 0, "2"),
            "我的公开熟人圈" to create(me, "我的公开熟人圈", 0, "1"))
        val theirs = mapOf("别人的粉丝圈" to create(other, "别人的粉丝圈", 1, ""), "别人的熟人圈" to create(other, "别人的熟人圈", 0, "2"))
        // Makes me a member of both of the other user's circles: me applies and the owner agrees,
        // naming me by userId.
        theirs.values.forEach {
            post("/api/pt/circle/applyCircleMember", """{"circleId":$it}""", me)
            post("/api/pt/circle/agreeCircleApply", """{"circleId":$it,"memberId":${userId(me)}}""", other)
        }
        // Three circles of my own plus two joined ones make five.
        assertEquals(5, backendList("/api/pt/circle/listMyCircle", me).size)

        val editor = openEditor()
        idle()
        next(editor)
        choose(0) // 发布
        waitFor { ShadowDialog.getLatestDialog() is RoundDialog }
        val rows = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(R.id.select_content_lay)
        val offered = (0 until rows.childCount).associateBy { rows.getChildAt(it).requireViewById<TextView>(R.id.tv_left).text.toString() }
        // All three of my circles are offered whatever their public flag. Of the joined ones, only
        // the one created with public 0 is offered.
        assertEquals(setOf("我的粉丝圈", "我的熟人圈", "我的公开熟人圈", "别人的熟人圈"), offered.keys)
        // Expected scope per row: the public circle and the private one tagged 1 give 1, while the
        // private ones tagged 2 give 2.
        val scope = mapOf("我的粉丝圈" to 1, "我的熟人圈" to 2, "我的公开熟人圈" to 1, "别人的熟人圈" to 2)
        val ids = mine + theirs
        for ((name, row) in offered) {
            // Rows are clicked in turn on the same dialog; the circle name is the assertion
            // message, so a failure shows which row.
            rows.getChildAt(row).performClick()
            assertEquals(name, scope[name], MyApp.scopeType)
            assertEquals(name, ids[name], MyApp.circleId)
        }
    }

    @Test
    fun captionSplitsIntoAtMostFiveLinesTheFifthCutWithDots() {
        loginAs("13810001105")
        val editor = openEditor()
        idle()
        val tvWord = editor.requireViewById<TextView>(R.id.tv_word)
        // Sets the caption through a SelectWordEvent on EventBus, presses 下一步 and returns the
        // words list the effect screen is started with.
        fun captionLines(text: String): List<String> {
            EventBus.getDefault().post(SelectWordEvent().apply { word = text })
            next(editor)
            return shadowOf(editor).nextStartedActivityForResult.intent.getStringArrayListExtra("words")!!
        }
        val short = "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。"
        val shortLines = captionLines(short)
        // The split follows tv_word's own layout, so a short caption gives exactly one entry per
        // displayed line.
        assertEquals(tvWord.layout.lineCount, shortLines.size)
        assertTrue(shortLines.size in 2..5)
        // Joined back together, the entries equal the caption, so nothing is dropped or added.
        assertEquals(short, shortLines.joinToString(""))

        val long = "床前明月光，疑是地上霜。举头望明月，低头思故乡。".repeat(8)
        val lines = captionLines(long)
        val layout = tvWord.layout
        // Eight repeats run past five lines, which forces the cut.
        assertTrue(layout.lineCount > 5)
        assertEquals(5, lines.size)
        for (i in 0..3) assertEquals(long.substring(layout.getLineStart(i), layout.getLineEnd(i)), lines[i])
        assertEquals(long.substring(layout.getLineStart(4), layout.getLineEnd(4) - 4) + "...", lines[4])

        // A fifth line shorter than the four cut characters keeps only the dots.
        assertEquals(listOf("一\n", "二\n", "三\n", "四\n", "..."), captionLines("一\n二\n三\n四\n五\n六"))
    }

    @Test
    fun saveKeepsTheVideoAndReturnsToTheMainScreen() {
        loginAs("13810001106")
        val editor = openEditor()
        idle()
        next(editor)
        choose(1) // 保存
        val toMain = shadowOf(editor).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertTrue(editor.isFinishing)
        // The editor keeps its copy under filesDir/ugckit; at least one mp4 there must be the full
        // 4096 bytes.
        val saved = File(app.filesDir, "ugckit").listFiles()!!.filter { it.name.endsWith(".mp4") }
        assertTrue(saved.any { it.length() == 4096L })
    }
}
