/*
 * Settings screen with a back button, the app version label, logout, a privacy policy link and an
 * entry to account cancellation. Logout removes the stored "token" from MMKV, clears the model,
 * posts BackIndexEvent and closes the screen. SignOutActivity runs the same sequence once its
 * deletions succeed.
 */
package com.telmemex.yh.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mmkv.MMKV
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.event.BackIndexEvent
import com.telmemex.yh.model.clear
import com.telmemex.yh.utils.PackageUtils
import com.telmemex.yh.utils.StatusBarHelper
import com.telmemex.yh.web.WebActivity
import org.greenrobot.eventbus.EventBus

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // Shows the version name with a V prefix, so a version name of 2.1.0 reads V2.1.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + PackageUtils.VERSIONNAME

        findViewById<QMUIRoundButton>(R.id.qrb_logout).setOnClickListener {
            // Removing the MMKV key and calling clear() drops both the persisted session and the
            // in-memory profile values that login set, before BackIndexEvent is posted.
            MMKV.defaultMMKV().remove("token")
            clear()
            EventBus.getDefault().post(BackIndexEvent())
            finish()
        }

        findViewById<LinearLayout>(R.id.seeting_agreement_view).setOnClickListener {
            // Opens WebActivity and passes the policy address and page title as the "url" and
            // "title" extras.
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", "http://app.example:8080/privacy-policy.html")
            intent.putExtra("title", "隐私协议")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_zhuxiao).setOnClickListener {
            // This screen is finished as cancellation opens, so backing out of SignOutActivity
            // does not return here.
            startActivity(Intent(this, SignOutActivity::class.java))
            finish()
        }
    }
}
