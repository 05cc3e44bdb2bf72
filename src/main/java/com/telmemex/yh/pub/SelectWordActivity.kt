/*
 * Builds two lazy pages and two tabs from parallel lists and links them through a ViewPager. The
 * pages are created once in initView and kept in mPageList for the activity's life, so the pager
 * adapter hands out the same view instances every time instead of making new ones. A page starts
 * loading when it is selected. Picking a phrase is handled inside the pages, not here.
 */
package com.telmemex.yh.pub

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.utils.StatusBarHelper
import kotlinx.android.synthetic.main.activity_select_word.*

/**
 * Picks a caption phrase for the editor: hot phrases and hot categories in two tabs. The pages post
 * SelectWordEvent and close this screen themselves.
 */
class SelectWordActivity : BaseActivity() {
    // Page order must match titles.
    private val mPageList = ArrayList<BaseLazyView>()
    private val titles = listOf("热门文案", "热门分类")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_word)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initView()
    }

    private fun initView() {
        tv_back.setOnClickListener { onBackPressed() }
        // The add order is the page order: index 0 is hot phrases, index 1 hot categories,
        // matching titles.
        mPageList.add(HotWordView(this))
        mPageList.add(HotCategoryView(this))
        // One builder is reused; each pass sets the text and builds a new tab from it.
        val tabBuilder = qts_tab.tabBuilder().setGravity(Gravity.CENTER)
        for (title in titles) {
            qts_tab.addTab(tabBuilder
                .setText(title)
                .setColor(ContextCompat.getColor(this, R.color.screens_tab_normal), ContextCompat.getColor(this, R.color.screens_tab_selected))
                .setTextSize(QMUIDisplayHelper.dp2px(this, 16), QMUIDisplayHelper.dp2px(this, 18))
                .build(this))
        }
        qts_tab.setIndicator(QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true))
        qts_tab.mode = QMUITabSegment.MODE_FIXED
        vp_main.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mPageList.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mPageList[position]
                // The page view itself is the key object, which isViewFromObject matches by
                // identity.
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Only detaches the view; the page and what it loaded stay in mPageList for when
                // it is shown again.
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        // Links tab selection to page position, index for index, so the tab count has to equal
        // mPageList.size.
        qts_tab.setupWithViewPager(vp_main, false)
        vp_main.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Each page loads on its first selection; its own guard makes repeats a no-op.
            override fun onPageSelected(position: Int) {
                mPageList[position].renderView(null)
            }
        })
        // ViewPager does not call onPageSelected for the initial item.
        mPageList[0].renderView(null)
    }
}
