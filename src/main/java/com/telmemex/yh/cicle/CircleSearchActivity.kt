/*
 * Looks up a circle by its code and shows the match in a list, or an empty-state view when nothing
 * is found. initView wires the search field's Enter and search keys and the search icon to
 * doSearch. doSearch checks the text, makes sure the code starts with "q" and sends one
 * FindCircleRequest. The response holds a single circle object, so loadItems gets a one-item list,
 * replaces the adapter contents and marks the list finished. The refresh layout only serves as a
 * container here, with refresh and load-more turned off.
 */
package com.telmemex.yh.cicle

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.index.adapter.CircleSearchAdapter
import com.telmemex.yh.network.request.FindCircleRequest
import com.telmemex.yh.network.response.FindCircleResponse
import com.telmemex.yh.utils.StatusBarHelper

class CircleSearchActivity : BaseActivity(){
    private lateinit var circleSearchAdapter: CircleSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_search)

        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // Pull-to-refresh and load-more are disabled because each search yields one complete
        // result and is started only by key or icon.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
        findViewById<EditText>(R.id.et_search).setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Enter or the search key (on key down) starts the search
                if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) && event.action == KeyEvent.ACTION_DOWN) {
                    doSearch()
                    // Returning true consumes the key so the field does not also act on Enter
                    // itself; every other key falls through with false.
                    return true
                }
                return false
            }
        })
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(this)
        circleSearchAdapter = CircleSearchAdapter()
        findViewById<RecyclerView>(R.id.recycle_view).adapter = circleSearchAdapter
        // Focus starts in the search field so the user can type at once.
        findViewById<EditText>(R.id.et_search).requestFocus()
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            doSearch()
        }
    }

    private fun doSearch() {
        val keyword = findViewById<EditText>(R.id.et_search).text.toString()
        // An empty field shows a toast and sends no request; whitespace-only text is not empty and
        // is sent as typed.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.toastShortMessage("圈子号不能为空")
            return
        }
        Tina.build().call(FindCircleRequest().apply {
            // The "q" prefix is added only when missing: "1234" becomes "q1234", while "q1234" is
            // sent unchanged. The check is case-sensitive, so "Q1234" becomes "qQ1234".
            code = if (!keyword.startsWith("q")) "q$keyword" else keyword
        }).callBack(object : TinaSingleCallBack<FindCircleResponse> {
            override fun onSuccess(response: FindCircleResponse?) {
                // A null data field counts as no match and is shown the same way as a failed
                // request, with the list hidden and the empty view visible.
                if (response?.data != null){
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                    // The single result is wrapped in a list because the adapter's setList takes a
                    // list.
                    val list = ArrayList<FindCircleResponse.Data>()
                    list.add(response.data!!)
                    loadItems(list)
                }else{
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                }
            }
            override fun onFail(exception: TinaException) {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).visibility = View.GONE
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            }
        }).request()
    }

    fun loadItems(data: List<FindCircleResponse.Data>) {
            circleSearchAdapter.setList(data)
            // Marks the list as complete, since a search never has further pages to load.
            findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
    }
}
