/*
 * Shows the members of one circle as a paged list with pull-to-refresh and load-more. The circle
 * id comes from the "circleId" intent extra, and the screen closes when it is missing or 0.
 * Otherwise onCreate sets up the views and starts an automatic refresh. Refresh and load-more both
 * go through initData, which requests the page held in page. loadItems then replaces or appends
 * the rows and advances page, so after each non-empty response page names the next page to fetch.
 */
package com.telmemex.yh.cicle

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.cicle.adapter.CircleMemberListAdapter
import com.telmemex.yh.network.request.CircleMemberListRequest
import com.telmemex.yh.network.response.CircleMemberListResponse
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.StatusBarHelper

class CirclePeopleActivity : BaseActivity() {

    /**
     * Zero-based number of the next page to request; onRefresh resets it to 0 and only loadItems
     * increments it.
     */
    private var page = 0
    var cId: Long = 0
    lateinit var circleMemberAdapter: CircleMemberListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_people_detail)

        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // 0 is the default when the extra is absent, so a missing id and an explicit 0 are both
        // rejected.
        cId = intent.getLongExtra("circleId", 0)
        if (cId == 0L) {
            finish()
            return
        }
        initView()

        // This fires the onRefresh listener set in initView, so the first page loads with no user
        // gesture; initView must run first or no listener would react.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }

    private fun initData() {
        Tina.build().call(CircleMemberListRequest().apply {
            circleId = cId
            pageNo = page.toLong()
        }).callBack(object : TinaSingleCallBack<CircleMemberListResponse> {
            override fun onSuccess(response: CircleMemberListResponse?) {
                // The refresh and load-more spinners are both stopped on success and on failure,
                // since one callback serves both gestures.
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                // A null body or an empty list skips loadItems, so the shown rows and page stay
                // unchanged.
                if (response?.data != null && !response.data?.list.isNullOrEmpty())
                loadItems(response.data!!.list!!)

            }
            override fun onFail(exception: TinaException) {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
            }
        }).request()
    }

    override fun onPictureSelected(path: String) {

    }

    override fun onPictureUpload(url: String) {

    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = LinearLayoutManager(this)
        circleMemberAdapter = CircleMemberListAdapter(ArrayList(),cId)
        findViewById<RecyclerView>(R.id.recycle_view).adapter = circleMemberAdapter

        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting from 0 makes loadItems replace the rows instead of appending to them.
                page = 0
                initData()
            }

        })

    }

    /**
     * For example, a refresh returns 10 rows, which replace the list, and page becomes 1. The next
     * load-more sends pageNo 1 and gets 4 rows, which are appended; since 4 < 10, the layout stops
     * offering more.
     */
    fun loadItems(data: List<UserInfo>) {
        if (page > 0) {
            circleMemberAdapter.addData(data)
            if (data.size < 10) {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
            }
        } else {
            val members = ArrayList<UserInfo>()
            members.addAll(data)

            circleMemberAdapter.setList(members)
            if (data.size < 10) {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
            }
        }
        // Reached only after a non-empty page, so a failed or empty request retries the same page
        // number.
        page++
    }
}
