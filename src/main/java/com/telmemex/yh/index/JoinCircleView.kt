/*
 * Shows the circles the user has joined in a pull-to-refresh list that is filled lazily.
 * renderView sets the list up once and starts an automatic refresh. The refresh listener sends a
 * list request, and both of its callbacks end the refresh and replace the adapter's whole list.
 * initView must run before any request, because the callbacks use fansAdapter, which initView
 * sets.
 */
package com.telmemex.yh.index

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.index.adapter.JoinCircleAdapter
import com.telmemex.yh.network.request.MyJoinCircleListRequest
import com.telmemex.yh.network.response.MyCircleListResponse

class JoinCircleView(context: Context) : BaseLazyView(context) {

    override fun loadView(context: Context): View {
        return View.inflate(context, R.layout.view_circle_view, null)
    }


    var isRendered: Boolean = false
    /**
     * isRendered is never reset, so setup and the first auto-refresh run only on the first call;
     * later calls return at once.
     */
    override fun renderView(data: Bundle?) {
        if (isRendered) {
            return
        }
        isRendered = true
        initView()
        initData()

    }

    private fun initData() {
        // autoRefresh fires the listener registered in initView, so this call must come after
        // initView.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }

    /**
     * lateinit means reading it before initView runs throws; renderView's call order sets it
     * before the first request.
     */
    private lateinit var fansAdapter: JoinCircleAdapter
    private fun initView() {
        // With load-more off, only a refresh loads data, so each response replaces the list rather
        // than appending to it.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            loadFansCircle()
        }
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(context)
        fansAdapter = JoinCircleAdapter()
        findViewById<RecyclerView>(R.id.recycle_view).adapter = fansAdapter
    }

    /**
     * 请求我的圈子
     */
    private fun loadFansCircle() {
        Tina.build()
            .call(MyJoinCircleListRequest())
            .callBack(object : TinaSingleCallBack<MyCircleListResponse> {
                override fun onSuccess(response: MyCircleListResponse?) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                    var list: MutableList<MyCircleListResponse.Data> = mutableListOf()
                    // A null response or null data leaves the list empty, which clears any items
                    // shown before.
                    if (response?.data != null)
                        list.addAll(response.data!!)
                    fansAdapter.setList(list)
                }

                override fun onFail(exception: TinaException) {
                    var list: MutableList<MyCircleListResponse.Data> = mutableListOf()
                    // On failure the adapter gets a one-item list holding a default Data rather
                    // than an empty list, so one row built from default values is shown.
                    list.add(MyCircleListResponse.Data())
                    fansAdapter.setList(list)
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                }
            })
            .request()
    }

    /**
     * resume and stop are empty overrides here.
     */
    override fun resume() {
    }

    override fun stop() {
    }
}
