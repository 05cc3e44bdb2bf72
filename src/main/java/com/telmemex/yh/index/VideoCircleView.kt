/*
 * Shows a list of circles fetched from the server as a scrollable tab strip over a pager, with one
 * video list page per circle, and keeps only the selected page playing. The first renderView
 * registers on the event bus and calls getCircle. A successful response goes to updateCircleData,
 * which rebuilds the pages, tabs, adapter and page listener; a failure shows the empty layout
 * instead. Refresh and publish events reload the list or move the pager to a circle, while attach
 * and detach keep the bus registration in step with the window. The publish button leads either to
 * login or to three chained permission checks that end at the recording screen.
 */
package com.telmemex.yh.index

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.event.PubVideoEvent
import com.telmemex.yh.model.token
import com.telmemex.yh.network.request.MyAllCircleListRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import com.telmemex.yh.record.TCVideoRecordActivity
import com.telmemex.yh.user.LoginProxy
import com.telmemex.yh.widget.VideoPlayerListView

import kotlinx.android.synthetic.main.view_circle.view.*

import me.weyye.hipermission.HiPermission

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoCircleView(context: Context) : BaseLazyView(context) {

    /**
     * One page per circle, in server order; pager and tab indexes map straight into this list, so
     * it is cleared and refilled together with the tabs.
     */
    var mPageList: ArrayList<VideoPlayerListView> = ArrayList()
    /**
     * Main-thread handler that spaces out the permission checks and starts the recording screen.
     */
    var hander = Handler(Looper.getMainLooper())
    /**
     * Set by the first renderView; until then the event handlers ignore events.
     */
    var isRendered = false

    override fun loadView(context: Context): View {
        return inflate(context, R.layout.view_circle, null)
    }
    /**
     * Only the first call registers for events and loads circles; later calls just resume the
     * current page. After a detach, onAttachedToWindow registers again.
     */
    override fun renderView(data: Bundle?) {
        if (isRendered) {
            resume()
            return
        }
        EventBus.getDefault().register(this)
        isRendered = true
        initView()
        getCircle()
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
     * Delivered on the main thread, where the views and mPageList are used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCicleRefresh(event: CicleRefreshEvent?) {
        if (!isRendered) return
        // The page 0 shown before the reload is kept, so the stop below leaves the reloaded pages
        // alone when the new list arrives within the second.
        val page = mPageList.firstOrNull()
        getCircle()
        // After one second, that page 0 is stopped so it does not keep playing once the reload
        // starts.
        postDelayed({
            page?.stop()
        }, 1000)
    }

    /**
     * Moves the pager to the first page whose circle id matches, and leaves the current page in
     * place when none matches. The page then renders through onPageSelected, which does not fire
     * if it is already current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPubVideoEvent(event: PubVideoEvent?) {
        if (!isRendered) return
        for (index in mPageList.indices) {
            if (mPageList[index].mCircleId == event!!.circleId) {
                qvp_main.currentItem = index
                break
            }
        }

    }

    /**
     * The matched page is reloaded directly, because the pager may not report a selection if it
     * is already on that page, and a page the pager has dropped no longer hears the event itself.
     * When it is not the first page, page 0 is stopped after 300 ms.
     */
    fun select(event: PubVideoEvent?) {
        for (index in mPageList.indices) {
            if (mPageList[index].mCircleId == event!!.circleId) {
                qvp_main.currentItem = index
                mPageList[index].initData()
                if (index > 0) {
                    postDelayed({
                        if (mPageList.size > 0) {
                            mPageList[0].stop()
                        }
                    }, 300)
                }
                break
            }
        }
    }

    /**
     * Pauses only the page at the pager's current index; the others were stopped when they lost
     * selection.
     */
    override fun stop() {
        if (!mPageList.isEmpty()) {
            mPageList[qvp_main.currentItem].stop()
        }
    }

    /**
     * With pages present, the current one resumes; with none, for example after an empty or failed
     * first load, the list is fetched again.
     */
    override fun resume() {
        if (!mPageList.isEmpty()) {
            mPageList[qvp_main.currentItem].resume()
        } else {
            getCircle()
        }
    }

    private fun initView() {
        // A non-empty token counts as signed in here; otherwise the login flow opens and no
        // permission is asked.
        qrb_pub.setOnClickListener {
            if (!TextUtils.isEmpty(token)) {
                openPub()
            } else {
                LoginProxy().toLogin(context, null)
            }

        }

        val scrollIndicatorDrawable = QMUITabIndicator(
            QMUIDisplayHelper.dp2px(
                context,
                3
            ), false, true
        )
        qts_tab.setIndicator(scrollIndicatorDrawable)
        // Scrollable mode lets many circle names run past the screen width.
        qts_tab.mode = QMUITabSegment.MODE_SCROLLABLE
    }

    private fun openPub() {
        requestStoragePermission()
    }


    fun getCircle() {
        Tina.build().call(
            MyAllCircleListRequest()
        ).callBack(object : TinaSingleCallBack<MyCircleListResponse> {
            override fun onSuccess(response: MyCircleListResponse?) {
                // Null or empty data changes nothing, so the views and any pages from an earlier
                // load stay as they were.
                if (response?.data != null && !response.data!!.isEmpty()) {
                    layout_empty.visibility = GONE
                    qvp_main.visibility = VISIBLE
                    qts_tab.visibility = VISIBLE
                    updateCircleData(response)
                }
            }

            // The empty layout is shown, but mPageList is not cleared, so stop and resume still
            // act on pages from an earlier load.
            override fun onFail(exception: TinaException) {
                layout_empty.visibility = VISIBLE
                qvp_main.visibility = GONE
                qts_tab.visibility = GONE
            }

        }).request()
    }

    /**
     * Requires at least one circle, since page 0 is rendered at the end; getCircle only calls it
     * with non-empty data.
     */
    fun updateCircleData(response: MyCircleListResponse) {
        val builder = qts_tab.tabBuilder().setGravity(Gravity.CENTER)
        mPageList.clear()
        qts_tab.reset()
        // Normal and selected sizes are both 20 dp, so a selected tab changes color and typeface
        // but not size.
        val normalSize = QMUIDisplayHelper.dp2px(context, 20)
        val selectSize = QMUIDisplayHelper.dp2px(context, 20)
        response.data!!.forEach {
            mPageList.add(VideoPlayerListView(getContext()).apply {
                mCircleId = it.circleId
                title = it.circleName
            })
            qts_tab.addTab(
                builder.setText(it.circleName)
                    .setColor(
                        Color.WHITE, Color.parseColor("#DBC68D")
                    )
                    .setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD).setTextSize(
                        normalSize,
                        selectSize
                    ).build(getContext())
            )
        }
        // The adapter hands out the page objects themselves, so a page the pager removes and later
        // adds again is the same instance with its state.
        val pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mPageList.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mPageList[position]
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View?)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

        }
        // The listener of an earlier load is dropped, so each selection is handled once.
        qvp_main.clearOnPageChangeListeners()
        qvp_main.adapter = pagerAdapter
        // Links tab clicks and swipes to the pager; the adapter supplies no page titles, so the
        // tabs built above are the ones shown.
        qts_tab.setupWithViewPager(qvp_main, false)

        qvp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Renders the newly selected page and stops every other one. For example, with four
            // circles, choosing index 2 stops pages 0, 1 and 3, so at most one list plays.
            override fun onPageSelected(position: Int) {
                mPageList[position].renderView(null)
                val size = mPageList.size
                if (size > 0) {
                    for (i in 0 until size) {
                        if (i != position) {
                            mPageList[i].stop()
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // onPageSelected does not fire for the initial page 0, so that page is rendered here
        // directly.
        mPageList[0].renderView(null)
    }


    /**
     * First of three chained checks: storage, then audio, then camera. Each grant posts the next
     * step after 200 ms, and a deny or close ends the chain with nothing further.
     */
    private fun requestStoragePermission() {
        HiPermission.create(this.context)
            .checkSinglePermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                object : me.weyye.hipermission.PermissionCallback {
                    override fun onFinish() {

                    }

                    override fun onDeny(permission: String?, position: Int) {

                    }

                    override fun onGuarantee(permission: String?, position: Int) {
                        hander.postDelayed(
                            { requestAudioPermission() },
                            200
                        )
                    }

                    override fun onClose() {

                    }

                })
    }

    /**
     * Reached only after storage is granted; a grant here moves on to the camera check.
     */
    private fun requestAudioPermission() {
        HiPermission.create(context)
            .checkSinglePermission(
                Manifest.permission.RECORD_AUDIO,
                object : me.weyye.hipermission.PermissionCallback {
                    override fun onFinish() {
                    }

                    override fun onDeny(permission: String?, position: Int) {

                    }

                    override fun onGuarantee(permission: String?, position: Int) {
                        hander.postDelayed(
                            { requestCameraPermission() },
                            200
                        )
                    }

                    override fun onClose() {

                    }

                })
    }

    /**
     * Last step of the chain; only a camera grant opens the recording screen.
     */
    private fun requestCameraPermission() {
        HiPermission.create(context)
            .checkSinglePermission(
                Manifest.permission.CAMERA,
                object : me.weyye.hipermission.PermissionCallback {
                    override fun onFinish() {

                    }

                    override fun onDeny(permission: String?, position: Int) {

                    }

                    override fun onGuarantee(permission: String?, position: Int) {
                        // The recording activity is started from this view's context, with a
                        // "word" extra attached.
                        hander.post {
                            //跳转页面
                            context.startActivity(Intent(context, TCVideoRecordActivity::class.java).apply {
                                putExtra("word", "")
                            })
                        }
                    }

                    override fun onClose() {

                    }

                })
    }



}
