/*
 * Account cancellation screen: the user must tick the agreement box and then confirm a dialog
 * before delCircles runs. delCircles fetches the user's circle list, sends one delete request per
 * circle and counts the successes. Only when every deletion has succeeded does it remove the MMKV
 * "token", clear the model, post BackIndexEvent and finish. Any failure shows a toast and leaves
 * the user logged in on this screen.
 */
package com.telmemex.yh.user

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.event.BackIndexEvent
import com.telmemex.yh.model.clear
import com.telmemex.yh.network.request.DelCircleRequest
import com.telmemex.yh.network.request.MyCircleListRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import com.telmemex.yh.utils.StatusBarHelper
import org.greenrobot.eventbus.EventBus

class SignOutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signout)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        // The tip string resource is parsed as HTML, so any markup in it is rendered rather than
        // shown as text.
        findViewById<TextView>(R.id.fast_agreement).text = Html.fromHtml(getString(R.string.lib_login_sdk_signout_tip))

        findViewById<LinearLayout>(R.id.agreement_layout).setOnClickListener {
            // This screen is not finished here, so returning from the agreement screen lands back
            // on it.
            startActivity(Intent(this, SignOutAgreementActivity::class.java))
        }
        // Lets tv_content scroll inside its own bounds.
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<QMUIRoundButton>(R.id.qrb_cancel).setOnClickListener {
            finish()
        }
        findViewById<QMUIRoundButton>(R.id.qrb_signout).setOnClickListener {
            // If the agreement box is not ticked, the handler stops here with a toast and no
            // request is sent.
            if (!findViewById<CheckBox>(R.id.agreement_checkbox).isChecked) {
                ToastUtil.toastShortMessage("请阅读并同意协议")
                return@setOnClickListener
            }
            // The cancel action only dismisses the dialog. The ok action dismisses it and then
            // starts the deletions, so nothing is deleted without this second confirmation.
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定注销账号吗?")
                .addAction(R.string.cancel) { dialog, index -> dialog.dismiss() }
                .addAction(R.string.ok) { dialog: QMUIDialog, _: Int ->
                    dialog.dismiss()
                    delCircles()
                }
                .show()
        }
    }

    /**
     * Every circle in the list is deleted, then the local session is cleared once all the
     * deletions have succeeded. A failed deletion keeps the session and says why.
     */
    private fun delCircles() {
        Tina.build().call(MyCircleListRequest()).callBack(object : TinaSingleCallBack<MyCircleListResponse?> {
            override fun onSuccess(bean: MyCircleListResponse?) {
                // If data is null nothing happens: the session is kept and the screen stays open.
                // An empty list skips the loop and logs out at once.
                bean?.data?.let {
                    // left counts the deletions still outstanding; each success lowers it by one,
                    // and the success that brings it to zero logs out. With three circles it goes
                    // 3, 2, 1, 0, and the third success logs out. If one deletion fails, left
                    // never drops below 1, so logout never runs.
                    var left = it.size
                    // Logout is wrapped in a Runnable so the deletion callback and the empty-list
                    // check below run the same steps.
                    val logout = Runnable {
                        MMKV.defaultMMKV().remove("token")
                        clear()
                        EventBus.getDefault().post(BackIndexEvent())
                        finish()
                    }
                    for (data in it) {
                        val tina = Tina.build()
                        val request = DelCircleRequest()
                        request.circleId = data.circleId
                        tina.call(request).callBack(object : TinaSingleCallBack<BaseResponse?> {
                            override fun onSuccess(bean: BaseResponse?) {
                                if (--left == 0) logout.run()
                            }
                            override fun onFail(e: TinaException) {
                                ToastUtil.toastShortMessage("注销失败：" + e.errorMsg)
                            }
                        }).request()
                    }
                    // For an empty list no deletion callback ever runs, so this check is what logs
                    // out. When circles are present, logout waits for the deletion callbacks
                    // instead.
                    if (left == 0) logout.run()



                }
            }

            override fun onFail(e: TinaException) {
                // If the list itself cannot be fetched, nothing is deleted and the session is
                // kept.
                ToastUtil.toastShortMessage("注销失败：" + e.errorMsg)
            }
        })
            .request()

    }
}
