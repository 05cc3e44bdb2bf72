/*
 * Shows a paged list of hot words inside a pull-to-refresh layout and hands a tapped word to the
 * rest of the app. The first renderView call wires the refresh listeners and adapter, then
 * triggers an automatic refresh. Refresh resets page to 0, and both refresh and load-more go
 * through loadHotWords, whose success callback passes non-empty pages to loadItems. page is the
 * shared cursor: it is sent as pageNo and advanced after each delivered page, so initView must run
 * before any load.
 */
package com.telmemex.yh.pub

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.MyApp
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.event.SelectWordEvent
import com.telmemex.yh.index.adapter.HotWordAdapter
import com.telmemex.yh.network.request.GetHotWordsRequest
import com.telmemex.yh.network.response.GetHotWordsResponse
import com.telmemex.yh.network.response.Words
import kotlinx.android.synthetic.main.view_recycle.view.*
import org.greenrobot.eventbus.EventBus

class HotWordView(context: Context) : BaseLazyView(context) {

    /**
     * Next page to request. At 0 the next result replaces the list, and above 0 it is appended.
     * Only loadItems advances it, so a failed or empty response leaves it unchanged and the same
     * page is requested again.
     */
    var page = 0
    var isRendered = false
    var type = 1

    private lateinit var hotWordAdapter: HotWordAdapter

    override fun loadView(context: Context): View {
        return inflate(context, R.layout.view_recycle, null)
    }

    override fun resume() {

    }

    override fun stop() {

    }

    override fun renderView(data: Bundle?) {
        // isRendered is set once below and nothing in this class clears it, so the listeners and
        // the first load are set up only on the first render.
        if (isRendered) return

        isRendered = true

        initView()
        initData()
    }

    private fun initData() {
        // autoRefresh fires the onRefresh listener set in initView, so the first page is fetched
        // through the same path as a manual pull.
        smart_refresh.autoRefresh()
    }

    private fun initView() {
        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0

                loadHotWords()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadHotWords()
            }
        })

        recycle_view.layoutManager = LinearLayoutManager(context)

        hotWordAdapter = HotWordAdapter()
        recycle_view.adapter = hotWordAdapter
        hotWordAdapter.selectedListener = object : HotWordAdapter.OnSelectedListener {
            override fun onSelected(word: String) {
                val selectWordEvent = SelectWordEvent()
                selectWordEvent.word = word
                // The chosen word leaves this view only as a SelectWordEvent on the default bus,
                // and the current activity is then closed.
                EventBus.getDefault().post(selectWordEvent)
                MyApp.curActivity?.finish()
            }
        }
    }

    private fun loadHotWords() {
        Tina.build().call(GetHotWordsRequest().apply {
            pageNo = page
        }).callBack(object : TinaSingleCallBack<GetHotWordsResponse> {
            override fun onSuccess(response: GetHotWordsResponse?) {
                // Both finish calls run whichever gesture started the request, so the header or
                // footer animation stops in either case.
                smart_refresh.finishRefresh()
                smart_refresh.finishLoadMore()

                // A null response, null data or an empty list adds nothing and does not advance
                // page.
                response?.data?.let { list ->
                    if (list.isNotEmpty()) { //解析数据

                        loadItems(list)
                    }
                }
            }
            override fun onFail(exception: TinaException) {
                smart_refresh.finishRefresh()
                smart_refresh.finishLoadMore()
            }
        }).request()
    }

    fun loadItems(data: List<Words>) {
        smart_refresh.finishLoadMore()

        // Example: page 0 with 7 items replaces the list and, since 7 < 10, load-more is closed;
        // page 2 with 10 items is appended and load-more stays open. A page shorter than 10 is
        // treated as the last one.
        if (page > 0) {
            hotWordAdapter.addData(data)

            if (data.size < 10) {
                smart_refresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            hotWordAdapter.setList(data)

            if (data.size < 10) {
                smart_refresh.finishLoadMoreWithNoMoreData()
            }
        }

        hotWordAdapter.notifyDataSetChanged()

        // Advancing after the adapter update means the next load-more asks for the page after the
        // one just shown.
        page += 1
    }
}
