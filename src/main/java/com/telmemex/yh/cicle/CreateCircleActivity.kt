/*
 * Collects a name, an avatar and two radio choices, then creates a circle. Picking a picture
 * records its path and previews it. On submit, the name and path are checked, the image is copied
 * into the app's files directory and uploaded. onPictureUpload then sends the create request with
 * the returned URL. Success posts CicleRefreshEvent and closes the screen.
 */
package com.telmemex.yh.cicle

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton

import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.qcloud.ugckit.utils.FileUtils
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.network.request.CreateCircleRequest
import com.telmemex.yh.network.response.CreateCircleResponse
import com.telmemex.yh.utils.StatusBarHelper

import org.greenrobot.eventbus.EventBus

class CreateCircleActivity : BaseActivity() {

    /**
     * Empty until a picture is selected, and doCreateCircle stops with a message while it stays
     * empty.
     */
    private var imgPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_circle)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initView()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<QMUIRadiusImageView>(R.id.iv_circle).setOnClickListener { showAblum() }
        findViewById<QMUIRoundButton>(R.id.qrb_create).setOnClickListener { doCreateCircle() }
        // Checking rb_open also checks rb_kai and disables rb_nokai. Unchecking rb_open enables
        // rb_nokai again but leaves rb_kai as it was.
        findViewById<RadioButton>(R.id.rb_open).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<RadioButton>(R.id.rb_nokai).isEnabled = !isChecked
            if(isChecked){
                findViewById<RadioButton>(R.id.rb_kai).isChecked = isChecked
            }
        }
        // rb_nokai starts disabled and is enabled only after rb_open reports being unchecked.
        findViewById<RadioButton>(R.id.rb_nokai).isEnabled = false
    }

    private fun doCreateCircle(){
        if(TextUtils.isEmpty( findViewById<EditText>(R.id.et_name).text.toString())){
            ToastUtil.toastShortMessage("请输入名称")
            return
        }
        if(TextUtils.isEmpty(imgPath)){
            ToastUtil.toastShortMessage("请选择头像")
            return
        }

        showLoading()
        // The copy is named by the current time in milliseconds, so separate submits write
        // separate files. The loading view shown just before is hidden in onPictureUpload.
        val path = filesDir.path + "/" + System.currentTimeMillis() + ".jpg"
        FileUtils.copyFile(imgPath, path)
        uploadPicture(path)
    }

    override fun onPictureSelected(path: String) {
        imgPath = path
        Glide.with(this).load(imgPath).into(findViewById<QMUIRadiusImageView>(R.id.iv_circle))
    }

    /**
     * An empty URL hides the loading view and sends nothing, with no message shown. Otherwise
     * loading is shown again for the create request.
     */
    override fun onPictureUpload(url: String) {
        hidLoading()
        if(!TextUtils.isEmpty(url)){
            Tina.build().call(CreateCircleRequest().also {
                // The name is read again at this point, so text edited after tapping create is
                // what gets sent.
                it.name = findViewById<EditText>(R.id.et_name).text.toString()
                // tag is sent as the string "1" or "0", while public is sent as the int 1 or 0.
                it.tag = if(findViewById<RadioButton>(R.id.rb_kai).isChecked) "1" else "0"
                it.avatar = url
                it.public = if(findViewById<RadioButton>(R.id.rb_open).isChecked) 1 else 0
            }).startCallBack{
                showLoading()
            }
            .endCallBack{
                hidLoading()
            }
            .callBack(object : TinaSingleCallBack<CreateCircleResponse> {
                override fun onSuccess(response: CreateCircleResponse?) {
                    EventBus.getDefault().post(CicleRefreshEvent())
                    ToastUtil.toastShortMessage("创建成功")
                    finish()
                }

                override fun onFail(exception: TinaException) {
                    ToastUtil.toastShortMessage("创建失败")
                }
            })
            .request()
        }
    }

}
