/*
 * Lets the user view and edit a profile: nickname, first tag, sex and avatar. On create it wires
 * the click handlers, then fetches the profile to fill the form and remember the server avatar
 * URL. Saving validates the inputs, then either copies a newly picked picture into app storage and
 * hands it to uploadPicture, or passes the stored avatar URL straight to onPictureUpload.
 * onPictureUpload sends the update request built from the form and closes the screen on success.
 * The sex choice is kept in sexType and in the shared sex value, which the sheet writes and the
 * fetch reads.
 */
package com.telmemex.yh.user

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.qcloud.ugckit.utils.FileUtils
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.model.sex
import com.telmemex.yh.network.request.GetUserInfoRequest
import com.telmemex.yh.network.request.UpdateMyInfoRequest
import com.telmemex.yh.network.response.GetUserInfoResponse
import com.telmemex.yh.utils.ImageUtils
import com.telmemex.yh.utils.StatusBarHelper

class UserInfoActivity : BaseActivity() {

    /**
     * Local path of a newly picked picture; it stays empty until onPictureSelected runs, and a
     * non-empty value means the save must copy and upload it.
     */
    private var imgPath: String = ""
    /**
     * The value 1 is shown as 男 and any other value as 女; the bottom sheet only ever sets 1 or 2.
     */
    private var sexType: Int = 1
    /**
     * Avatar URL taken from the fetched profile, reused on save when no new picture was picked.
     */
    private var avatar: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_information)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initView()
        initData()
    }

    private fun initData() {
        Tina.build()
            .call(GetUserInfoRequest())
            .callBack(object : TinaSingleCallBack<GetUserInfoResponse> {
                override fun onSuccess(response: GetUserInfoResponse?) {
                    // The form is filled only when data is present; on failure a toast shows the
                    // error message and the fields keep their layout defaults.
                    if (response?.data != null) {
                        // The sex shown comes from sex, the value stored locally, not from
                        // the response data.
                        sexType = sex
                        findViewById<TextView>(R.id.tv_sex).text =
                            when (sexType) {
                                1 -> "男"
                                else -> "女"
                            }
                        findViewById<EditText>(R.id.et_name).setText(
                            response?.data?.userNickname ?: ""
                        )
                        // Only the first tag is shown, and the field is left untouched when the
                        // list is null or empty.
                        if (!(response?.data?.userTags == null || response?.data?.userTags!!.isEmpty())) {
                            findViewById<EditText>(R.id.et_tag).setText(
                                response?.data?.userTags?.get(
                                    0
                                )
                            )
                        }
                        if (!TextUtils.isEmpty(response?.data!!.userAvatar)) {
                            ImageUtils.loadImgBySize(
                                this@UserInfoActivity,
                                response?.data!!.userAvatar,
                                R.mipmap.image_default,
                                findViewById<QMUIRadiusImageView>(R.id.qiv_avatar),
                                QMUIDisplayHelper.dp2px(this@UserInfoActivity, 50),
                                QMUIDisplayHelper.dp2px(this@UserInfoActivity, 50)
                            )
                            // Kept so that a save without a new picture can send this same URL
                            // again.
                            avatar = response?.data!!.userAvatar!!
                        }
                    }
                }

                override fun onFail(exception: TinaException) {
                    ToastUtil.toastShortMessage("获取个人信息失败：" + exception.errorMsg)
                }
            })
            .request()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_sex).setOnClickListener { openBottomSheetDialog() }
        findViewById<QMUIRadiusImageView>(R.id.qiv_avatar).setOnClickListener { showAblum() }
        findViewById<QMUIRoundButton>(R.id.qrb_save).setOnClickListener { doSaveInfo() }
    }

    private fun doSaveInfo() {
        val name = findViewById<EditText>(R.id.et_name).text.toString()
        val tag = findViewById<EditText>(R.id.et_tag).text.toString()

        if (TextUtils.isEmpty(name)) {
            ToastUtil.toastShortMessage("请输入名称")
            return
        }

        if (TextUtils.isEmpty(tag)) {
            ToastUtil.toastShortMessage("请输入标签")
            return
        }

        // Passes when either an existing avatar URL or a newly picked picture is present, so a
        // user with a server avatar need not pick again.
        if (TextUtils.isEmpty(avatar)&&TextUtils.isEmpty(imgPath)){
            ToastUtil.toastShortMessage("请选择头像")
            return
        }
        showLoading()
        if (!TextUtils.isEmpty(imgPath)) {
            // The copy is named by the current time in milliseconds plus .jpg inside the app files
            // directory, and the copy, not the picked original, is what gets passed to
            // uploadPicture.
            val dstPath = filesDir.path + "/" + System.currentTimeMillis() + ".jpg"
            FileUtils.copyFile(imgPath, dstPath)
            uploadPicture(dstPath)
        } else {
            // With no new picture, the stored URL goes straight to the update step, skipping copy
            // and upload.
            onPictureUpload(avatar)
        }
    }

    override fun onPictureSelected(path: String) {
        imgPath = path
        Glide.with(this@UserInfoActivity).load(imgPath)
            .into(findViewById<QMUIRadiusImageView>(R.id.qiv_avatar))
    }

    override fun onPictureUpload(url: String) {
        // Hides the loading shown in doSaveInfo; an empty URL ends the save here with no request
        // sent.
        hidLoading()
        if (TextUtils.isEmpty(url))
            return
        Tina.build()
            .call(
                UpdateMyInfoRequest().apply {
                    nickname = findViewById<EditText>(R.id.et_name).text.toString()
                    avatar = url
                    sex = sexType
                    tags = mutableListOf(
                        findViewById<EditText>(R.id.et_tag)
                            .text.toString()
                    )
                }
            )
            .startCallBack {
                // The request's own start and end callbacks show and hide loading again around the
                // network call.
                showLoading()
            }
            .endCallBack {
                hidLoading()
            }
            .callBack(object :TinaSingleCallBack<BaseResponse>{
                override fun onSuccess(response: BaseResponse?) {
                    ToastUtil.toastShortMessage("保存成功")
                    // The screen closes only on success; on failure it stays open with the entered
                    // values kept.
                    finish()
                }

                override fun onFail(exception: TinaException) {
                    ToastUtil.toastShortMessage("保存失败：" + exception.errorMsg)
                }

            })
            .request()
    }

    private fun openBottomSheetDialog() {
        QMUIBottomSheet.BottomListSheetBuilder(this, true)
            .addItem("男")
            .addItem("女")
            .setOnSheetItemClickListener { sheet, _, position, tag ->
                sexType = position + 1
                // tag is the clicked item's text, so the label shows the chosen word.
                findViewById<TextView>(R.id.tv_sex).text = tag
                sheet.hide()
                // Stored right away, before any save, so a later read of sex returns this choice.
                sex = sexType
            }
            .build()
            .show()
    }
}
