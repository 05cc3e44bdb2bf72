/*
 * Hosts a ViewPager of VideoPlayerListView pages, one per entry in titles, under a QMUI tab
 * segment. The first renderView registers with EventBus and builds the pages and tabs. Later calls
 * only resume the current page. resume and stop are forwarded to the page at the pager's current
 * item, and a LoginEvent calls refresh() on the first page. The EventBus registration is dropped
 * on detach and taken again on attach once the view has been rendered.
 */
package com.telmemex.yh.index

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.event.LoginEvent
import com.telmemex.yh.widget.VideoPlayerListView
import kotlinx.android.synthetic.main.view_index.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexView(context: Context) : BaseLazyView(context) {
    /**
     * Separates the first render, which builds everything, from later ones, which only resume. It
     * also gates re-registration on attach.
     */
    var isRendered: Boolean=false
    var titles = mutableListOf("猫刷刷")
    override fun loadView(context: Context): View {
        return View.inflate(context, R.layout.view_index, null)
    }

    override fun renderView(data: Bundle?) {
        if (isRendered){
            // A page shown again is resumed rather than rebuilt.
            resume()
            return
        }
        // Registered here once, because of the isRendered guard, unregistered on detach and
        // registered again on a later attach.
        EventBus.getDefault().register(this)
        isRendered=true
       initView()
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

    /**
     * Empty until initView runs; stop and resume check for this before indexing by the pager's
     * current item.
     */
    var mPageList = ArrayList<BaseLazyView>()
    private fun initView() {
        val tabBuilder: QMUITabBuilder = qts_tab!!.tabBuilder().setGravity(Gravity.CENTER)
        // Returns the stored page objects themselves, so removal in destroyItem keeps each page
        // alive in mPageList for reuse.
        val mPagerAdapter: PagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mPageList.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mPageList[position]
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        // Indicator is 3dp high, against 2dp in IndexCircleView.
        val segmentIndicator= QMUITabIndicator(QMUIDisplayHelper.dp2px(context, 3), false, true)
        qts_tab.setIndicator(segmentIndicator)
        // Each pass adds one page and one tab, so the counts stay equal. With the single title,
        // that is one page and one tab.
        for (title in titles) {
            mPageList.add(VideoPlayerListView(context))
            qts_tab!!.addTab(tabBuilder
                .setText(title)
                .setColor(Color.WHITE, Color.parseColor("#DBC68D"))
                .setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD)
                .setTextSize(
                    QMUIDisplayHelper.dp2px(context, 24), QMUIDisplayHelper.dp2px(
                        context, 24
                    )
                )
                .build(context)
            )
        }
        qvp_main.adapter = mPagerAdapter
        // Passing false keeps the tabs added in the loop instead of adapter titles.
        qts_tab.setupWithViewPager(qvp_main, false)
        qvp_main?.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Unlike IndexCircleView, the pages not selected are not stopped here.
                mPageList[position].renderView(null)
            }

        })
        // Rendered directly because ViewPager sends no onPageSelected for the initial item.
        mPageList[0].renderView(null)

    }

    override fun stop() {
        if (mPageList.isNotEmpty())
        // With one page, currentItem is 0, so this stops that page.
        mPageList[qvp_main.currentItem].stop()
    }

    override fun resume() {
        if (mPageList.isNotEmpty())
        mPageList[qvp_main.currentItem].resume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event:LoginEvent?){
        // Registration happens only in renderView just before initView, or on attach after a
        // render, so mPageList already holds its page when an event is delivered.
        mPageList[0].refresh()
    }
}
