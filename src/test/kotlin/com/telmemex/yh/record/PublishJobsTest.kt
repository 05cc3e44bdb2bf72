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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The backend's list for a path, as the session sees it. */
internal fun listOf(path: String, session: String, json: String = "{}"): List<JSONObject> =
    JSON.parseObject(Backend.post(path, json, session)).getJSONArray("data").toJavaList(JSONObject::class.java)

internal fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Opens the editor on a small recorded file, as the recorder does. */
internal fun openEditor(): TCVideoEditerActivity {
    val clip = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
    return Robolectric.buildActivity(TCVideoEditerActivity::class.java,
        Intent().putExtra("key_video_editer_path", clip.path)).setup().get()
}

/** The editor's 下一步 (inside the UGCKit view). */
internal fun next(editor: TCVideoEditerActivity) {
    val edit = editor.requireViewById<ViewGroup>(R.id.video_edit)
    (0 until edit.childCount).map { edit.getChildAt(it) }.first { it is Button }.performClick()
}

@RunWith(RobolectricTestRunner::class)
class PublishJobsTest : Backend() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The publish dialog's 发布 or 保存. */
    private fun choose(item: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView, item, item.toLong())
        idle()
    }

    private fun pickCircle(name: String) {
        waitFor { ShadowDialog.getLatestDialog() is RoundDialog }
        val rows = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(R.id.select_content_lay)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.requireViewById<TextView>(R.id.tv_left).text == name }.performClick()
        idle()
    }

    @Test
    fun publishVideoFromTheMainScreenIntoAChosenCircle() {
        val session = loginAs("13811000001")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.requireViewById<View>(R.id.tab_pub).performClick()
        idle(1000)
        val toRecord = shadowOf(main).nextStartedActivity
        assertEquals(TCVideoRecordActivity::class.java.name, toRecord.component!!.className)

        // The camera app answers with a recorded file.
        val recorder = Robolectric.buildActivity(TCVideoRecordActivity::class.java, toRecord).setup().get()
        val capture = shadowOf(recorder).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        val clip = File(app.cacheDir, "camera.mp4").apply { writeBytes(ByteArray(4096) { 7 }) }
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        val toEditor = shadowOf(recorder).nextStartedActivity
        assertTrue(recorder.isFinishing)

        // A user with no circle gets the default one.
        val editor = Robolectric.buildActivity(TCVideoEditerActivity::class.java, toEditor).setup().get()
        waitFor { listOf("/api/pt/circle/listMyCircle", session).isNotEmpty() }
        val circle = listOf("/api/pt/circle/listMyCircle", session).single()
        assertEquals("大学圈", circle.getString("circleName"))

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
        assertTrue(File(toPublisher.getStringExtra("key_video_editer_path")!!).length() == 4096L)

        Robolectric.buildActivity(TCVideoPublisherActivity::class.java, toPublisher).setup()
        val circleId = circle.getLong("circleId")
        waitFor { listOf("/api/pt/video/getCircleNextVideo", session, """{"circleId":$circleId,"videoId":0}""").isNotEmpty() }
        val pages = (main.requireViewById<ViewPager>(R.id.qvp_main))
        waitFor { pages.currentItem == 1 }
        val circles = (0 until pages.childCount).map { pages.getChildAt(it) }.filterIsInstance<VideoCircleView>().single()
        waitFor { circles.mPageList.any { it.mCircleId == circleId && it.mTCLiveInfoList.isNotEmpty() } }
    }
}
