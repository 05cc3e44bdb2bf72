/*
 * Hosts two child pages, CreateCircleView and JoinCircleView, in a ViewPager driven by a QMUI tab
 * segment, plus a search area that opens CircleSearchActivity. Set-up runs once from renderView.
 * initView builds the pages, adds one tab per title and sets the indicator and adapter, then links
 * the tabs to the pager and renders the first page. Child pages render lazily: a page's renderView
 * is called when it is selected, and every other page gets stop(). resume and stop on this view do
 * nothing, so they are not passed on to the children.
 */
package com.telmemex.yh.index

import android.content.Context
import android.content.Intent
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
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.cicle.CircleSearchActivity
import kotlinx.android.synthetic.main.view_poet.view.*

class IndexCircleView(context: Context) : BaseLazyView(context) {
    var isRendered: Boolean=false
    override fun loadView(context: Context): View {
        return View.inflate(context, R.layout.view_poet, null)
    }

    override fun renderView(data: Bundle?) {
        if (isRendered)
            return
        isRendered=true
        initView()
    }
    // Filled in initView in the same order as titles, so index 0 pairs with the first tab. The
    // pager shows these same instances.
    var mPageList: ArrayList<BaseLazyView> = ArrayList()
    // One tab is built per entry, so this list must stay the same length as mPageList, or the tab
    // count and page count will differ.
    var titles = mutableListOf("我创建的","我加入的")
    private fun initView() {
        // The single builder is reused for every tab; each setter below overwrites the last tab's
        // values before build.
        val tabBuilder: QMUITabBuilder = qts_tab!!.tabBuilder().setGravity(Gravity.CENTER)
        layout_search.setOnClickListener {
            context.startActivity(Intent(context,CircleSearchActivity::class.java))
        }
        mPageList.add(CreateCircleView(context))
        mPageList.add(JoinCircleView(context))
        for (title in titles) {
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
        qts_tab!!.setIndicator(
            QMUITabIndicator(
                QMUIDisplayHelper.dp2px(context, 2),
                false,
                true
            )
        )
        qts_tab!!.setItemSpaceInScrollMode(QMUIDisplayHelper.dp2px(context, 30))
        qts_tab!!.mode = QMUITabSegment.MODE_FIXED
        val mPagerAdapter: PagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mPageList.size
            }

            // Returns the stored page itself, which is why isViewFromObject compares by identity.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mPageList[position]
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Only removes the view from the container; the page object stays in mPageList and
                // keeps its state for the next instantiateItem.
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        qvp_main.adapter = mPagerAdapter
        // Passing false keeps the hand-built tabs rather than taking titles from the adapter,
        // which supplies none.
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
                // Repeated selections are cheap for CreateCircleView, whose isRendered guard
                // returns at once after the first call.
                mPageList[position].renderView(null)
                val size = mPageList.size
                // Stops every page except the selected one. For example, selecting position 1
                // calls stop() on page 0 only.
                if (size > 0) {
                    var i = 0
                    while (i < size) {
                        if (i != position) {
                            mPageList[i].stop()
                        }
                        i++
                    }
                }
            }

        })
        // ViewPager does not call onPageSelected for the initial item, so the first page is
        // rendered here directly.
        mPageList[0].renderView(null)
    }

    override fun resume() {

    }

    override fun stop() {

    }
}
