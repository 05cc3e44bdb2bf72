/*
 * Plays one video named in the launching intent, with tap-to-pause and a confirm-then-delete
 * action for that video. initData reads the URL, cover and ids from the extras, builds a
 * TXVodPlayer with a disk cache and auto-play, and binds it to the player view through PlayerInfo
 * before starting playback. The same player is kept in mTXVodPlayer so onPlayEvent can match
 * incoming events to it. Deleting calls the server, posts a DelVideoEvent with the circle id on
 * success, and closes the screen either way; onDestroy stops the player and releases the view.
 */
package com.telmemex.yh.pub

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.qcloud.ugckit.utils.BitmapUtils
import com.tencent.qcloud.ugckit.utils.LogReport
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.event.DelVideoEvent
import com.telmemex.yh.network.request.DelVideoRequest
import com.telmemex.yh.utils.StatusBarHelper
import com.telmemex.yh.widget.PlayerInfo
import kotlinx.android.synthetic.main.activity_video_play.*
import org.greenrobot.eventbus.EventBus

class VideoPlayActivity : BaseActivity(), ITXVodPlayListener {

    /**
     * Holds the player, its view and its URL. It is assigned only in initData after the URL check,
     * so it is absent when the activity closes early.
     */
    private lateinit var playerInfo: PlayerInfo

    /**
     * Stays 0 rather than null when the extra is missing, because getLongExtra returns its default
     * of 0.
     */
    var mCircleId: Long?= null
    var mTXVodPlayer: TXVodPlayer? = null
    var mVideoId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_play)

        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        initView()
        initData()
    }

    override fun onPause() {
        super.onPause()

        // When initData returned early, playerInfo was never assigned and reading it throws; the
        // catch keeps onPause from crashing while that early finish runs.
        try {
            pausePlayer(img_play, playerInfo)
        }catch (e: Exception){}
    }

    private fun initData() {
        mCircleId = intent.getLongExtra("circleId", 0)
        val videoUrl = intent.getStringExtra("videoUrl")
        val coverUrl = intent.getStringExtra("coverUrl")
        mVideoId = intent.getLongExtra("videoId", 0)

        // With an empty or null URL, the activity closes before any player is created.
        if (TextUtils.isEmpty(videoUrl)) {
            finish()

            return
        }

        BitmapUtils.blurBgPic(this, player_iv_cover, coverUrl, R.drawable.start_window)

        playerInfo = PlayerInfo()
        playerInfo.vodPlayer = TXVodPlayer(this).apply {
            setRenderRotation(0)
            setRenderMode(1)
            setVodListener(this@VideoPlayActivity)

            //缓存策略
            val config = TXVodPlayConfig().apply {
                // getExternalFilesDir can return null when external storage is unavailable; in
                // that case cacheFolderPath is left unset and only maxCacheItems is configured.
                val sdcardDir = getExternalFilesDir(null)
                if (sdcardDir != null) {
                    cacheFolderPath = sdcardDir.absolutePath + "/txcache"
                }

                maxCacheItems = 5
            }

            setConfig(config)

            // With auto-play on, the startPlay call at the end of initData begins playback without
            // a separate resume.
            setAutoPlay(true)
        }

        playerInfo.playURL = videoUrl
        playerInfo.playerView = player_cloud_view
        playerInfo.vodPlayer.setPlayerView(player_cloud_view)
        mTXVodPlayer = playerInfo.vodPlayer

        // Tapping the video or the play icon toggles the same way: pausing shows the icon at 0.7
        // alpha, and resuming fades it to 0.
        player_cloud_view.setOnClickListener {
            if (playerInfo.vodPlayer.isPlaying) {
                pausePlayer(img_play, playerInfo)
            } else {
                resumePlayer(img_play, playerInfo)
            }
        }

        img_play.setOnClickListener {
            if (playerInfo.vodPlayer.isPlaying) {
                pausePlayer(img_play, playerInfo)
            } else {
                resumePlayer(img_play, playerInfo)
            }
        }

        playerInfo.vodPlayer.startPlay(playerInfo.playURL)
    }

    override fun onDestroy() {
        super.onDestroy()

        // playerInfo is not set when the activity closed early for a missing video URL
        if (::playerInfo.isInitialized) {
            playerInfo.vodPlayer.pause()
            playerInfo.vodPlayer.stopPlay(true)
        }
        // The view is released even when no player was made, because it already exists from
        // setContentView.
        player_cloud_view.onDestroy()
    }

    private fun initView() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_del.setOnClickListener {
            // Deletion runs only after the user picks the confirm action; cancel just dismisses
            // the dialog.
            QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("删除后将无法找回，确定删除？")
                    .addAction(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction(R.string.ok) { dialog, _ ->
                        dialog.dismiss()

                        deleteVideo()
                    }
                    .show()
        }
    }

    private fun deleteVideo() {
        Tina.build().call(DelVideoRequest().apply {
            videoId = mVideoId
        }).callBack(object : TinaSingleCallBack<BaseResponse> {
            override fun onSuccess(response: BaseResponse?) {
                val delVideoEvent = DelVideoEvent()
                // A missing circle id is sent as 0.
                delVideoEvent.circleId = mCircleId?: 0
                EventBus.getDefault().post(delVideoEvent)

                finish()
            }
            override fun onFail(exception: TinaException) {
                // On failure the screen closes without posting a DelVideoEvent.
                finish()
            }
        }).request()
    }

    fun pausePlayer(imgPlay: ImageView, playerInfo: PlayerInfo) {
        imgPlay.animate().alpha(0.7f).start()
        playerInfo.vodPlayer.pause()
    }

    fun resumePlayer(imgPlay: ImageView, playerInfo: PlayerInfo) {
        imgPlay.animate().alpha(0.0f).start()
        playerInfo.vodPlayer.resume()
    }

    /**
     * Resumes the existing player instance rather than starting it over with startPlay.
     */
    private fun restartPlay() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer?.resume()
        }
    }

    /**
     * Events are matched by raw integer code. Hiding the cover, reporting success or failure, and
     * resuming happen only when the event's player is the one stored in mTXVodPlayer, and every
     * negative code is reported as a playback failure.
     */
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        if (event == 2009) {
            val width = param.getInt("EVT_PARAM1")
            val height = param.getInt("EVT_PARAM2")
        } else if (event == 2006) {
            restartPlay()
        } else if (event == 2003) {
            playerInfo.isBegin = true
            if (mTXVodPlayer == player) {
                player_iv_cover.visibility = View.GONE
                LogReport.getInstance().reportVodPlaySucc(event)
            }
        } else if (event == 2013) {
            if (mTXVodPlayer == player) {
                mTXVodPlayer?.resume()
            }
        } else if (event == 2004) {
            // The cover is hidden here only after event 2003 has set isBegin, so if this event
            // arrives earlier the cover stays visible.
            if (playerInfo.isBegin) {
                player_iv_cover.visibility = View.GONE
            }
        } else if (event < 0) {
            if (mTXVodPlayer == player) {
                LogReport.getInstance().reportVodPlayFail(event)
            }
        }
    }

    override fun onNetStatus(player: TXVodPlayer, status: Bundle) {

    }
}
