/*
 * Provides screens with a loading dialog, a permission-gated single-image picker and media upload
 * through TXUGCPublish. The picker flow runs from showAblum to a camera permission check, then a
 * storage permission check 200 ms later, then Matisse. Its result returns in onActivityResult and
 * reaches subclasses through onPictureSelected. Uploads start with uploadPicture and end in
 * onPictureUpload, which is called by the publish listener set in onCreate. Both hooks do nothing
 * unless a subclass overrides them.
 */
package com.telmemex.yh.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.ITXVideoPublishListener
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXMediaPublishParam
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXPublishResult
import com.tencent.qcloud.ugckit.utils.Signature
import com.telmemex.yh.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback

open class BaseActivity : AppCompatActivity() {
    /**
     * Main-thread handler that delays the storage check after the camera permission is granted.
     */
    var hander = Handler(Looper.getMainLooper())
    /**
     * Created and given its listener in onCreate, so calling uploadPicture before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mVideoPublish: TXUGCPublish

    private var tipDialog: QMUITipDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mVideoPublish = TXUGCPublish(applicationContext)

        mVideoPublish.setListener(object : ITXVideoPublishListener {
            override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
            }

            override fun onPublishComplete(result: TXPublishResult?) {
                // A null result gives a null retCode, which is not 0, so it also takes the failure
                // branch. Only retCode 0 passes videoURL on.
                if (result?.retCode != 0) {
                    onPictureUpload("")
                } else {
                    onPictureUpload(result!!.videoURL)
                }
            }
        })
    }

    /**
     * Receives the uploaded URL on success, or an empty string on failure or when there is no
     * result.
     */
    open fun onPictureUpload(url: String) {

    }

    /**
     * The dialog is built on first use and then reused. Any exception from show is swallowed.
     */
    fun showLoading() {
        if (tipDialog == null) {
            tipDialog = QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载")
                    .create()
        }
        try {
            tipDialog!!.show()
        } catch (e: Exception) {
        }

    }

    /**
     * Does nothing if showLoading never ran. Exceptions from dismiss are swallowed.
     */
    fun hidLoading() {
        if (tipDialog != null) {
            try {
                tipDialog!!.dismiss()
            } catch (e: Exception) {
            }

        }
    }


    /**
     * A denied or closed permission dialog at either step ends the chain without calling any
     * subclass hook.
     */
    fun showAblum() {
        requestCameraPermission()
    }

    private fun requestCameraPermission() {
        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, object : PermissionCallback {
            override fun onClose() {

            }

            override fun onFinish() {

            }

            override fun onDeny(permission: String?, position: Int) {

            }

            // The storage check is posted 200 ms later on the main thread rather than run inline.
            override fun onGuarantee(permission: String?, position: Int) {
                //打开相册
                hander.postDelayed({
                    requestStoragePermission()
                }, 200)
            }

        })
    }

    private fun requestStoragePermission() {
        HiPermission.create(this).checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionCallback {
            override fun onClose() {

            }

            override fun onFinish() {

            }

            override fun onDeny(permission: String?, position: Int) {

            }

            // Opens Matisse for one portrait-only image with camera capture enabled. The result
            // returns under REQUEST_CODE_CHOOSE.
            override fun onGuarantee(permission: String?, position: Int) {
                Matisse.from(this@BaseActivity)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)   //开启图片选择的时候，右下角是否会显示图片顺序
                        .capture(true)   //开启照相功能，得配置 captureStrategy 才行
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .captureStrategy(
                                CaptureStrategy(true, "com.telmemex.yh.fileprovider", "test"))
                        .thumbnailScale(0.85f)//设置图片大小
                        .imageEngine(GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE)
            }

        })
    }

    open fun onPictureSelected(path: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and results that are not RESULT_OK are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only the first path is used. An empty result list throws here, the exception
                    // is swallowed, and onPictureSelected is not called.
                    val path = Matisse.obtainPathResult(data)[0]
                    onPictureSelected(path)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Returns at once. The outcome arrives later as onPictureUpload through the listener set in
     * onCreate.
     */
    fun uploadPicture(path: String) {
        val params = TXMediaPublishParam()
        params.signature = Signature.getSign()
        params.mediaPath = path
        mVideoPublish.publishMedia(params)
    }

    companion object {
        /**
         * Shared by forResult and the check in onActivityResult.
         */
        private val REQUEST_CODE_CHOOSE = 4369
    }
}
