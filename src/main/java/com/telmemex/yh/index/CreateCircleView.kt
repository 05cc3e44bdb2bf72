/*
 * Shows the circle list from MyCircleListRequest in a pull-to-refresh RecyclerView, always with
 * one blank Data item first. renderView does its set-up only once. It registers with EventBus,
 * wires the refresh listener and adapter in initView, then starts a refresh in initData, which
 * runs loadMyCircle through that listener. A CicleRefreshEvent received on the main thread starts
 * the same refresh. The EventBus registration follows the window: it is dropped on detach and
 * taken again on attach once the view has been rendered.
 */
package com.telmemex.yh.index

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.index.adapter.CreateCircleAdapter
import com.telmemex.yh.network.request.MyCircleListRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import kotlinx.android.synthetic.main.view_recycle.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateCircleView(context: Context) : BaseLazyView(context) {
    /**
     * Makes renderView run its set-up once and lets onAttachedToWindow register again only for a
     * page that was set up.
     */
    var isRendered: Boolean=false
    /**
     * Assigned in initView; loadMyCircle's callbacks use it, so no load may start before initView
     * has run.
     */
    private lateinit var createCircleAdapter: CreateCircleAdapter
    override fun loadView(context: Context): View {
        return View.inflate(context, R.layout.view_recycle, null)
    }

    override fun renderView(data: Bundle?) {
        if (isRendered)
            return
        isRendered=true
        // This registration is paired with the unregister in onDetachedFromWindow, and
        // onAttachedToWindow registers again after a detach.
        EventBus.getDefault().register(this)
        // initView must come before initData, because autoRefresh fires the listener that calls
        // loadMyCircle, and its callbacks use the adapter.
        initView()
        initData()
    }

    override fun resume() {
    }

    override fun stop() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCicleRefresh(event:CicleRefreshEvent?){
        // Goes through the refresh listener from initView, so the event reloads the list just as a
        // pull would.
        smart_refresh.autoRefresh()
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A page set up before registers again when it comes back after a detach.
        if (isRendered && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        smart_refresh.autoRefresh()
    }

    private fun initView() {
        smart_refresh.setOnRefreshListener {
            loadMyCircle()
        }

        recycle_view.layoutManager=LinearLayoutManager(context)
        createCircleAdapter= CreateCircleAdapter()
        recycle_view.adapter=createCircleAdapter
    }

    private fun loadMyCircle() {
        Tina.build().call(MyCircleListRequest())
            .callBack(object :TinaSingleCallBack<MyCircleListResponse>{
                override fun onSuccess(response: MyCircleListResponse?) {
                    // Both are ended so whichever indicator is running stops.
                    smart_refresh.finishRefresh()
                    smart_refresh.finishLoadMore()
                    // A null or empty result still gives the adapter one row, the blank
                    // placeholder. For example, a null response gives a list of size 1.
                    if (response?.data==null || response.data!!.isEmpty()){
                        val dataList=ArrayList<MyCircleListResponse.Data>()
                        dataList.add(MyCircleListResponse.Data())
                        createCircleAdapter.setList(dataList)
                        // Everything comes from one request, so load-more is marked as having
                        // nothing further.
                        smart_refresh.finishLoadMoreWithNoMoreData()
                        return
                    }
                    val dataList=ArrayList<MyCircleListResponse.Data>()
                    // The placeholder always sits at position 0. For example, three circles from
                    // the server give four rows.
                    dataList.add(MyCircleListResponse.Data())
                    dataList.addAll(response.data!!)
                    createCircleAdapter.setList(dataList)
                    smart_refresh.finishLoadMoreWithNoMoreData()
                }

                // A failed request shows the same single-placeholder list as an empty result.
                override fun onFail(exception: TinaException) {
                    smart_refresh.finishRefresh()
                    smart_refresh.finishLoadMore()
                    val dataList=ArrayList<MyCircleListResponse.Data>()
                    dataList.add(MyCircleListResponse.Data())
                    createCircleAdapter.setList(dataList)
                    smart_refresh.finishLoadMoreWithNoMoreData()
                }
            }).request()
    }
}
