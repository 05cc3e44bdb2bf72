/*
 * Shows the pending join applications for one circle as a paged list with pull-to-refresh and
 * load-more. The circle id comes from the intent, and the screen closes if the id is missing.
 * Refresh resets page to 0. Refresh and load-more both call initData, which sends the page number
 * and hands the result to loadItems. loadItems replaces or appends items, marks the end when fewer
 * than 10 arrive, and advances page.
 */
package com.telmemex.yh.cicle

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.cicle.adapter.CircleApplyMemberAdapter
import com.telmemex.yh.network.request.ListCircleJoinRequest
import com.telmemex.yh.network.response.CircleApplyListResponse
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.StatusBarHelper
import kotlinx.android.synthetic.main.activity_circle_apply_list.*

class CircleApplyListActivity : BaseActivity() {
    private var cId: Long? = null
    private lateinit var circleApplyMemberAdapter: CircleApplyMemberAdapter
    // Index of the next page to request. Only loadItems advances it, and only onRefresh resets it.
    private var page: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_apply_list)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        cId = intent.getLongExtra("circleId", 0)

        // getLongExtra returns its default of 0 when the extra is absent, so a missing id closes
        // the screen before any view is set up.
        if (cId == 0L) {
            finish()
            return
        }
        initView()
        // Starts the refresh listener, so the first request goes out with page 0.
        smart_refresh.autoRefresh()
    }

    private fun initView() {
        iv_back.setOnClickListener { onBackPressed() }
        recycle_view.layoutManager = LinearLayoutManager(this)
        circleApplyMemberAdapter = CircleApplyMemberAdapter(cId!!)
        recycle_view.adapter = circleApplyMemberAdapter
        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                initData()
            }
        })
    }

    private fun initData() {
        Tina.build().call(ListCircleJoinRequest().also {
            it.circleId = cId
            it.pageNo = page
        }).callBack(object : TinaSingleCallBack<CircleApplyListResponse> {
            override fun onSuccess(response: CircleApplyListResponse?) {
                smart_refresh.finishRefresh()
                smart_refresh.finishLoadMore()
                // A null or empty list is loaded as an empty page: it clears a refreshed list and
                // marks no-more-data.
                loadItems(response?.data?.list ?: ArrayList())
            }

            // page is unchanged on failure, so the next load-more asks for the same page again.
            override fun onFail(exception: TinaException) {
                smart_refresh.finishRefresh()
                smart_refresh.finishLoadMore()
            }
        }).request()

    }


    // A page with fewer than 10 items is taken as the last page. For example, a refresh that
    // returns 10 items fills the list and sets page to 1. A load-more that then returns 4 items
    // appends them, marks no more data, and sets page to 2.
    fun loadItems(data: List<UserInfo>) {
        if (page > 0) {
            circleApplyMemberAdapter.addData(data)
            if (data.size < 10) {
                smart_refresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            val allData = ArrayList<UserInfo>()
            allData.addAll(data)
            circleApplyMemberAdapter.setList(allData)
            if (data.size < 10) {
                smart_refresh.finishLoadMoreWithNoMoreData()
            }
        }
        // Runs even for an empty page, so a later load-more requests the page after it.
        page++
    }
}
