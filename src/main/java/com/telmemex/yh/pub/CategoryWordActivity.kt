/*
 * Shows a paged list of hot words for one category and passes the chosen word back to the rest of
 * the app. onCreate reads the category id, wires the refresh layout and the word list, then starts
 * an automatic refresh. Each refresh or load-more call requests the current page, and loadItems
 * either replaces or appends the rows and then advances the page counter. The page counter is
 * shared by the listener and the response handler, so a refresh has to reset it before the request
 * is built.
 */
package com.telmemex.yh.pub

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.MyApp
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.event.SelectWordEvent
import com.telmemex.yh.index.adapter.HotWordAdapter
import com.telmemex.yh.network.request.GetHotWordsByCategoryRequest
import com.telmemex.yh.network.response.GetHotWordsResponse
import com.telmemex.yh.network.response.Words
import com.telmemex.yh.utils.StatusBarHelper

import kotlinx.android.synthetic.main.activity_category_word.*

import org.greenrobot.eventbus.EventBus

class CategoryWordActivity  : BaseActivity() {
    var isLoading=false;
    var cId:Int?=0
    var type=1;
    /**
     * This is the next page to request. It starts at 1, but the first automatic refresh sets it to
     * 0 before any request goes out.
     */
    var page=1;
    private lateinit var hotWordAdapter:HotWordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_word);
        StatusBarHelper.immersiveStatusBar(this,0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // A missing extra yields 0, so cId is never null and the non-null assertion in
        // loadCategoryWords holds.
        cId=intent.getIntExtra("categoryId",0)

        initView()
        initData()
    }

    private fun initData() {

        // This fires onRefresh on the listener set in initView, so it has to run after initView.
        smart_refresh.autoRefresh();
    }

    private fun initView() {

        iv_back.setOnClickListener {
            this@CategoryWordActivity.onBackPressed();
        }

        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadCategoryWords();

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                // Resetting before the call makes the request ask for page 0 and makes loadItems
                // replace the list instead of appending to it.
                page = 0
                loadCategoryWords();
            }

        });
        recycle_view.setLayoutManager( LinearLayoutManager(this));

        hotWordAdapter = HotWordAdapter();
        recycle_view.setAdapter(hotWordAdapter);
        // Picking a word publishes it and closes this screen together with the previous one
        hotWordAdapter.selectedListener = object : HotWordAdapter.OnSelectedListener {
            override fun onSelected(word: String) {
                EventBus.getDefault().post(SelectWordEvent().apply {
                    this.word = word
                })
                MyApp.lastActivity?.finish()
                this@CategoryWordActivity.finish()
            }
        };
    }

    private fun loadCategoryWords() {
        Tina.build().call(GetHotWordsByCategoryRequest().apply {
            categoryId = cId!!
            pageNo = page
        }).callBack(object :
            TinaSingleCallBack<GetHotWordsResponse> {
            override fun onSuccess(respData: GetHotWordsResponse?) {
                // Both indicators are closed whichever gesture started the call, and a null or
                // empty list leaves the rows and the page unchanged.
                smart_refresh.finishRefresh();
                smart_refresh.finishLoadMore();

                val list = respData?.data;
                if (respData?.data?.isNotEmpty()==true){
                    loadItems(list!!);
                }
            }

            // The page is not advanced on failure, so the next load-more asks for the same page
            // again.
            override fun onFail(error: TinaException) {
                smart_refresh.finishRefresh();
                smart_refresh.finishLoadMore();



            }
        }).request();

    }
    fun loadItems(data: List<Words>){

        smart_refresh.finishLoadMore();
        // For example, a refresh sends page 0 and gets 10 words, so the list is replaced and page
        // becomes 1. Load-more then sends page 1 and gets 4 words, which are appended, and since
        // that is fewer than 10, further loading is switched off.
        if (page>0){
            hotWordAdapter.addData(data);

            if (data.size<10){
                smart_refresh.finishLoadMoreWithNoMoreData();
            }
        }else{
            hotWordAdapter.setList(data);

            if (data.size<10){
                smart_refresh.finishLoadMoreWithNoMoreData();
            }
        }
        hotWordAdapter.notifyDataSetChanged();

        page+=1;



    }
}
