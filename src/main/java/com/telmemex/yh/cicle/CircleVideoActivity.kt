/*
 * Shows one circle's video list with a join button that reflects the user's membership. onCreate
 * reads the circle id from the intent and closes the screen when it is zero. Otherwise it builds
 * the video player view, then fetches the circle details. The details fill in the name and avatar
 * and choose the button's label and click action from joinState. Tapping can accept an invitation
 * or apply to join, each through its own request whose success rewrites the button. Both initView
 * and initData read mCircleId, so the id must be set before they run.
 */
package com.telmemex.yh.cicle

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.network.request.AgreeInviteCircleRequest
import com.telmemex.yh.network.request.GetCircleDetailRequest
import com.telmemex.yh.network.request.JoinCircleRequest
import com.telmemex.yh.network.response.FindCircleResponse
import com.telmemex.yh.network.response.GetCircleDetailResponse
import com.telmemex.yh.utils.ImageUtils
import com.telmemex.yh.utils.StatusBarHelper
import com.telmemex.yh.widget.VideoPlayerListView

class CircleVideoActivity : BaseActivity() {

    /**
     * Created and added to layout_main in initView, so it exists only after the id check has
     * passed; onPause and onDestroy use it.
     */
    lateinit var videoView : VideoPlayerListView

    /**
     * Zero means the extra was absent. Once onCreate gets past the check it holds a nonzero id,
     * which the !! in the apply listener relies on.
     */
    var mCircleId : Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_video)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // getLongExtra falls back to the given 0 when the intent has no "circleId" extra.
        mCircleId = intent.getLongExtra("circleId",0)
        if (mCircleId==0L) {
            finish()
            return
        }
        initView()
        initData()

    }

    /**
     * Pausing only stops playback; the player's resources are freed in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        videoView.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only here, once the activity is destroyed. A screen closed in
        // onCreate for a missing circle id never made one.
        if (::videoView.isInitialized) videoView.release()
    }

    /**
     * Sends one detail request, showing the loading view in the start callback and hiding it in
     * the end callback. A success with null data changes nothing, and onFail is empty, so on
     * either the button keeps its layout default with no listener.
     */
    private fun initData(){
        Tina.build().call(GetCircleDetailRequest().apply { circleId  = mCircleId})
            .startCallBack {
                showLoading()
            }
            .endCallBack {
                hidLoading()
            }
            .callBack(object : TinaSingleCallBack<GetCircleDetailResponse> {
                override fun onSuccess(response: GetCircleDetailResponse?) {
                    if(response?.data!=null){
                        findViewById<TextView>(R.id.tv_name).text = response.data!!.circleName
                        ImageUtils.loadImgBySize(this@CircleVideoActivity, response.data!!.circleAvatar, R.mipmap.image_default, findViewById<QMUIRadiusImageView>(R.id.iv_circle), QMUIDisplayHelper.dp2px(this@CircleVideoActivity,40), QMUIDisplayHelper.dp2px(this@CircleVideoActivity,40))
                        // States 1 and 2 only set a label and attach no listener. State 3 offers
                        // to accept an invitation. Any other value, for example 0, offers to
                        // apply.
                        when(response.data!!.joinState){
                            1 -> findViewById<QMUIRoundButton>(R.id.qrb_add).text = "已加入"
                            2 -> findViewById<QMUIRoundButton>(R.id.qrb_add).text = "审核中"
                            3 -> {
                                findViewById<QMUIRoundButton>(R.id.qrb_add).text = "接受邀请"
                                findViewById<QMUIRoundButton>(R.id.qrb_add).setOnClickListener {
                                    // On success the label becomes the same one used for state 1,
                                    // and the listener is cleared so further taps send nothing.
                                    Tina.build().call(AgreeInviteCircleRequest().apply { circleId = mCircleId })
                                        .callBack(object : TinaSingleCallBack<BaseResponse> {
                                            override fun onSuccess(response: BaseResponse?) {
                                                findViewById<QMUIRoundButton>(R.id.qrb_add).text = "已加入"
                                                findViewById<QMUIRoundButton>(R.id.qrb_add).setOnClickListener(null)
                                            }

                                            // A failure leaves the label as it was and shows the
                                            // message.
                                            override fun onFail(exception: TinaException) {
                                                ToastUtil.toastShortMessage(exception.errorMsg)
                                            }

                                        })
                                        .request()
                                }
                            }
                            else -> {
                                findViewById<QMUIRoundButton>(R.id.qrb_add).text = "申请加入"
                                findViewById<QMUIRoundButton>(R.id.qrb_add).setOnClickListener {
                                    addCircle(mCircleId!!)
                                }
                            }
                        }

                    }

                }

                override fun onFail(exception: TinaException) {
                }

            })
            .request()
    }

    /**
     * The player gets the circle id before it is attached to the layout and before renderView is
     * called.
     */
    private fun initView(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        videoView = VideoPlayerListView(this)
        videoView.mCircleId = mCircleId
        findViewById<RelativeLayout>(R.id.layout_main).addView(videoView)
        videoView.renderView(null)
    }

    /**
     * Sends the join application for the given id. Only the fact of success is used, not the
     * response body.
     */
    private fun addCircle(id : Long){
        Tina.build().call(JoinCircleRequest().also { it.circleId = id })
            .callBack(object : TinaSingleCallBack<FindCircleResponse> {
                override fun onSuccess(response: FindCircleResponse?) {
                    ToastUtil.toastShortMessage(
                        "申请成功，请等待审核通过"
                    )
                    // After an application, the label shows a pending state. The button stays
                    // enabled, without the apply listener.
                    findViewById<QMUIRoundButton>(R.id.qrb_add).setText("等待审核")
                    findViewById<QMUIRoundButton>(R.id.qrb_add).setEnabled(true)
                    findViewById<QMUIRoundButton>(R.id.qrb_add).setOnClickListener(null)

                }

                override fun onFail(exception: TinaException) {
                    ToastUtil.toastShortMessage(exception.errorMsg)
                }
            }).request()
    }
}
