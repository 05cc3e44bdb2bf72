/*
 * Shows a web page, whose address comes from the "url" intent extra, in a WebView under a title
 * bar with a back button. onCreate sets the layout and status bar, then runs initView before
 * loading the page, so the settings and chrome client apply to the first load. MyChromeClient
 * copies each page title it receives into tv_title.
 */
package com.telmemex.yh.web

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.utils.StatusBarHelper
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        StatusBarHelper.immersiveStatusBar(this,0.0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // Must run before loadUrl, otherwise the first page would load with default WebView
        // settings and no title updates.
        initView()
        val url = intent.getStringExtra("url")
        webview.loadUrl(url)
    }
    private fun initView(){
        webview.settings.setJavaScriptEnabled(true);
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.requestFocus();
        webview.settings.allowFileAccess = true
        webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webview.settings.setSupportMultipleWindows(false)
        webview.settings.pluginState = WebSettings.PluginState.ON_DEMAND
        webview.settings.setSupportZoom(false) //支持缩放，默认为true。
        webview.settings.useWideViewPort = true //调整到适合webview大小
        webview.settings.builtInZoomControls = false//默认为false。设置内置的缩放控件。若为false，则该WebView不可缩放
        webview.settings.domStorageEnabled = true //开启DOM storage功能
        webview.settings.savePassword = false //不保存密码
        // mixedContentMode exists only from Lollipop onward, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW  //不允许 https 页面加载 http 资源
        }
        webview.webChromeClient=MyChromeClient()
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        webview.removeJavascriptInterface("searchBoxJavaBridge_") //移除系统自带的js接口
        webview.removeJavascriptInterface("accessibility")
        webview.removeJavascriptInterface("accessibilityTraversal")
        // android 4.4及以上关闭WebView远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        // Routes the title-bar back button through the same path as the system back key.
        back.setOnClickListener{ onBackPressed() }
    }

    // Declared inner so it can reach the activity's tv_title view.
    inner class MyChromeClient:WebChromeClient(){
        override fun onReceivedTitle(
            view: WebView?,
            title: String?
        ) {
            super.onReceivedTitle(view, title)
            // A null title becomes an empty string, which clears the previous title.
            tv_title.text=title?:""
        }
    }

}
