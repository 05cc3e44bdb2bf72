/*
 * Lazily built view that lists hot categories in a two-column grid and opens the word list of a
 * tapped category. loadView inflates the layout, and renderView wires the refresh layout, spacing
 * and adapter once, then starts an automatic refresh. A refresh resets the page to 0, while
 * load-more keeps the current page. Each successful non-empty response goes through loadItems,
 * which replaces or appends rows and advances the page. Failed or empty responses only stop the
 * loading indicators.
 */
package com.telmemex.yh.pub

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.index.adapter.HotCategoryAdapter
import com.telmemex.yh.network.request.GetHotCategoryRequest
import com.telmemex.yh.network.response.Category
import com.telmemex.yh.network.response.GetHotCategoryResponse

import kotlinx.android.synthetic.main.view_recycle.view.*

class HotCategoryView(context: Context):BaseLazyView(context) {
    var isRendered=false;
    var type=1;
    // This is the next page to request, and 0 means the next result replaces the grid instead of
    // being appended to it.
    var page=0;
    private lateinit var categoryAdapter: HotCategoryAdapter

    override fun loadView(context: Context): View {
        return View.inflate(context, R.layout.view_recycle,null)
    }

    override fun renderView(data: Bundle?) {

        // isRendered is set once and never cleared, so listeners, decoration and the first refresh
        // are set up on the first render only; adding the decoration again would stack offsets.
        if (isRendered){
            return;
        }
        isRendered=true;



        initView();
        initData();
    }
    private fun initData() {

        // This fires onRefresh, so the request for page 0 goes out as soon as the view is first
        // rendered.
        smart_refresh.autoRefresh();
    }

    private fun initView() {
        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadCategories();

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                // Resetting here, before the request is built, is what makes loadItems treat the
                // result as a fresh list.
                page = 0
                loadCategories();
            }

        });
        recycle_view.setLayoutManager(GridLayoutManager(context,2));

        // 7dp spacing on every side of each grid item
        val decor=object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Since every item gets 7dp on all four sides, two neighbouring items end up 14dp
                // apart, while items at the edge keep 7dp from the list border.
                outRect.left = QMUIDisplayHelper.dp2px(context,7)
                outRect.right = QMUIDisplayHelper.dp2px(context,7)
                outRect.bottom = QMUIDisplayHelper.dp2px(context,7)
                outRect.top = QMUIDisplayHelper.dp2px(context,7)
            }

        }
        recycle_view.addItemDecoration(decor)

        categoryAdapter = HotCategoryAdapter();
        recycle_view.setAdapter(categoryAdapter);
        // Opening a category shows its words
        categoryAdapter.selectedListener = object : HotCategoryAdapter.OnSelectedListener {
            override fun onSelected(categoryId: Int) {
               // The tapped id is passed as the categoryId extra, which CategoryWordActivity reads
               // with 0 as its default.
               context.startActivity(Intent(context,CategoryWordActivity::class.java).apply {
                   this.putExtra("categoryId",categoryId);
               })
            }
        };
    }

    private fun loadCategories() {
        Tina.build().call(GetHotCategoryRequest().apply {

            pageNo = page
        }).callBack(object :
            TinaSingleCallBack<GetHotCategoryResponse> {
            override fun onSuccess(respData: GetHotCategoryResponse?) {
                smart_refresh.finishRefresh();
                smart_refresh.finishLoadMore();

                val list = respData?.data;
                if (respData?.data?.isNotEmpty()==true){
                    loadItems(list!!);
                }
            }

            // The page is left as it is, so the next load-more retries the same page.
            override fun onFail(error: TinaException) {
                smart_refresh.finishRefresh();
                smart_refresh.finishLoadMore();



            }
        }).request();

    }
    fun loadItems(data: List<Category>){

        smart_refresh.finishLoadMore();
        // A page with fewer than 10 categories is taken as the last one, and load-more is switched
        // off. For example, page 0 with 6 items replaces the grid, disables load-more and sets
        // page to 1.
        if (page>0){
            categoryAdapter.addData(data);

            if (data.size<10){
                smart_refresh.finishLoadMoreWithNoMoreData();
            }
        }else{
            categoryAdapter.setList(data);

            if (data.size<10){
                smart_refresh.finishLoadMoreWithNoMoreData();
            }
        }

        page+=1;



    }

    // Nothing is paused or resumed here, since loading starts only from renderView and the refresh
    // gestures.
    override fun resume() {

    }

    override fun stop() {
    }
}
