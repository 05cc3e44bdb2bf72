/*
 * Displays the signed-in user's profile header and a paged grid of that user's videos inside a
 * lazily rendered page, and opens the video recorder once the needed permissions are granted. On
 * first render, renderView wires the views and triggers a refresh. The refresh runs initHeader,
 * then loadVideos, which pages through MyVideoListRequest using the request's videoId as a cursor.
 * That cursor is shared by the refresh listener, the load-more listener and the DelVideoEvent
 * handler, and loadVideos drops replies whose cursor has since changed. The publish button runs a
 * chain of storage, audio and camera permission checks, each started only after the previous one
 * is granted.
 */
package com.telmemex.yh.index

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.event.DelVideoEvent
import com.telmemex.yh.model.avatar
import com.telmemex.yh.model.nickname
import com.telmemex.yh.model.token
import com.telmemex.yh.model.userCode
import com.telmemex.yh.model.userId
import com.telmemex.yh.network.request.GetUserInfoRequest
import com.telmemex.yh.network.request.MyVideoListRequest
import com.telmemex.yh.network.response.GetUserInfoResponse
import com.telmemex.yh.network.response.MyVideoListResponse
import com.telmemex.yh.record.TCVideoRecordActivity
import com.telmemex.yh.user.LoginProxy
import com.telmemex.yh.user.SettingsActivity
import com.telmemex.yh.user.UserInfoActivity
import com.telmemex.yh.utils.ImageUtils
import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds one mutable paging request and one main-thread handler for its whole life, so its
 * callbacks and event handlers all work against the same cursor.
 */
class UserCenterView(context: Context) : BaseLazyView(context) {

    /**
     * Set once by renderView so setup and the first refresh run a single time; onAttachedToWindow
     * also reads it to decide whether to re-register for events.
     */
    var isRendered: Boolean = false
    lateinit var mineAdapter: MimeAdapter
    var type: Int = 1
    /**
     * Paging cursor shared by every load: videoId 0 asks for the first page, and after a full page
     * it holds the last video's id so load-more continues after it.
     */
    var request = MyVideoListRequest()
    /**
     * Bound to the main looper, so the delayed permission steps and the activity start run on the
     * UI thread.
     */
    var hander: Handler = Handler(Looper.getMainLooper())

    override fun loadView(context: Context): View {
        return View.inflate(context, R.layout.view_user_center, null)
    }

    /**
     * initView must run before initData: autoRefresh leads to initHeader and loadVideos, and both
     * use mineAdapter, a lateinit that only initView assigns.
     */
    override fun renderView(data: Bundle?) {
        if (isRendered) {
            return
        }
        EventBus.getDefault().register(this)
        isRendered = true
        initView()
        initData()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A page set up before registers again when it comes back after a detach.
        if (isRendered && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the re-registration in onAttachedToWindow, so a detached page receives no
        // delete events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Refreshes only the header from a fresh user-info call. Unlike initHeader it does not check
     * the token, reload the list or react to failure.
     */
    override fun resume() {
        Tina.build().call(GetUserInfoRequest())
            .callBack(object : TinaSingleCallBack<GetUserInfoResponse> {
                override fun onSuccess(response: GetUserInfoResponse?) {
                    if (response?.data != null) {
                        // The four fields are stored into the shared user model and are expected
                        // to be non-null whenever data is present.
                        nickname = response.data!!.userNickname!!
                        avatar = response.data!!.userAvatar!!
                        userId = response.data!!.userId!!
                        userCode = response.data!!.userCode!!
                        // The picture wins over the letter badge: a non-empty avatar shows the
                        // image, otherwise a non-empty nickname shows its first character, and if
                        // both are empty the visibility is left as it was.
                        if (!TextUtils.isEmpty(avatar)) {
                            findViewById<QMUIRoundButton>(R.id.qrb_avatar).visibility = View.GONE
                            findViewById<QMUIRadiusImageView>(R.id.icon_avatar).visibility =
                                View.VISIBLE
                            ImageUtils.loadImgBySize(
                                context,
                                avatar,
                                R.mipmap.image_default,
                                findViewById<QMUIRadiusImageView>(R.id.icon_avatar),
                                QMUIDisplayHelper.dp2px(context, 88),
                                QMUIDisplayHelper.dp2px(context, 88))
                        } else if (!TextUtils.isEmpty(nickname)) {
                            findViewById<QMUIRadiusImageView>(R.id.icon_avatar).visibility =
                                View.GONE
                            findViewById<QMUIRoundButton>(R.id.qrb_avatar).visibility = View.VISIBLE
                            // The nickname is known to be non-empty here, so the first character
                            // always exists; a nickname "Mia" shows "M".
                            findViewById<QMUIRoundButton>(R.id.qrb_avatar).text =
                                nickname.substring(0, 1)
                        }
                        findViewById<TextView>(R.id.tv_name).text = nickname
                    }
                }

                override fun onFail(exception: TinaException) {
                }
            }).request()
    }

    private fun initData() {
        // Simulates a pull-down, which fires onRefresh below and so starts the first header and
        // video load.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadVideos()
            }

            // The cursor must be reset before initHeader, because initHeader ends in loadVideos,
            // which uses it.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                request.videoId = 0
                initHeader()
            }
        })
        // Three columns; the span lookup lets only adapter position 4 take two. Positions 0 to 2
        // fill the first row, 3 and 4 fill the second (1 + 2 spans), and 5 starts the third.
        val manager = GridLayoutManager(context, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 4) {
                    2
                } else {
                    1
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        // Adds 2dp on every side of each cell, so neighbouring cells end up 4dp apart and the
        // outer edges 2dp from the list border.
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = QMUIDisplayHelper.dp2px(context, 2)
                outRect.right = QMUIDisplayHelper.dp2px(context, 2)
                outRect.bottom = QMUIDisplayHelper.dp2px(context, 2)
                outRect.top = QMUIDisplayHelper.dp2px(context, 2)
            }
        })
        // Starts empty; loadVideos replaces or appends its contents.
        mineAdapter = MimeAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.recycle_view).adapter = mineAdapter
    }

    /**
     * The list only loads for a signed-in user. The user-info request always runs first, and
     * loadVideos follows on both success and failure.
     */
    private fun initHeader() {
        // An empty token counts as signed out.
        if (!TextUtils.isEmpty(token)) {
            // The header, the image avatar and the letter avatar all open the same profile screen.
            findViewById<View>(R.id.layout_header).setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                context.startActivity(intent)
            }
            findViewById<QMUIRadiusImageView>(R.id.icon_avatar).setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                context.startActivity(intent)
            }
            findViewById<QMUIRoundButton>(R.id.qrb_avatar).setOnClickListener {
                val intent = Intent(context, UserInfoActivity::class.java)
                context.startActivity(intent)
            }
            Tina.build().call(GetUserInfoRequest())
                .callBack(object : TinaSingleCallBack<GetUserInfoResponse> {
                    override fun onSuccess(response: GetUserInfoResponse?) {
                        if (response?.data != null) {
                            nickname = response.data!!.userNickname!!
                            avatar = response.data!!.userAvatar!!
                            userId = response.data!!.userId!!
                            userCode = response.data!!.userCode!!
                            if (!TextUtils.isEmpty(avatar)) {
                                findViewById<QMUIRoundButton>(R.id.qrb_avatar).visibility =
                                    View.GONE
                                findViewById<QMUIRadiusImageView>(R.id.icon_avatar).visibility =
                                    View.VISIBLE
                                ImageUtils.loadImgBySize(
                                    context,
                                    avatar,
                                    R.mipmap.image_default,
                                    findViewById<QMUIRadiusImageView>(R.id.icon_avatar),
                                    QMUIDisplayHelper.dp2px(context, 88),
                                    QMUIDisplayHelper.dp2px(context, 88))
                            } else if (!TextUtils.isEmpty(nickname)) {
                                findViewById<QMUIRadiusImageView>(R.id.icon_avatar).visibility =
                                    View.GONE
                                findViewById<QMUIRoundButton>(R.id.qrb_avatar).visibility =
                                    View.VISIBLE
                                findViewById<QMUIRoundButton>(R.id.qrb_avatar).text =
                                    nickname.substring(0, 1)
                            }
                            findViewById<TextView>(R.id.tv_name).text = nickname
                        }
                        // Called after the header update, so the list load waits for the user-info
                        // reply.
                        loadVideos()
                    }

                    override fun onFail(exception: TinaException) {
                        loadVideos()
                    }
                }).request()
        } else {
            // The signed-out path stops the refresh spinner itself, since loadVideos, which
            // normally does that, is never called. It also clears any list shown before.
            findViewById<QMUIRadiusImageView>(R.id.icon_avatar).setImageResource(R.mipmap.image_default)
            findViewById<TextView>(R.id.tv_name).text = "请先登录"
            findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
            mineAdapter.setList(ArrayList())
        }
    }

    /**
     * Loads one page using the shared request. Whether the page replaces or extends the list
     * depends on the cursor: 0 replaces, anything else appends.
     */
    private fun loadVideos() {
        // The cursor this page was asked from; a reply after a refresh or delete reset it is
        // dropped.
        val videoId = request.videoId
        Tina.build().call(request)
            .callBack(object : TinaSingleCallBack<MyVideoListResponse> {
                override fun onSuccess(response: MyVideoListResponse?) {
                    // Example: a load-more sent with cursor 57 is still pending when a pull-down
                    // resets the cursor to 0; its reply sees 57 != 0 and returns before touching
                    // the list or the spinners, which the newer request finishes.
                    if (videoId != request.videoId) return
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                    if (response?.data != null) {
                        //下拉全新刷新
                        if (request.videoId == 0L) {
                            // An empty first page shows the publish prompt instead of the grid and
                            // returns before the page-size check, so no-more-data is not set here.
                            if (response.data!!.isEmpty()) {
                                findViewById<RelativeLayout>(R.id.layout_pub).visibility = View.VISIBLE
                                findViewById<QMUIRoundButton>(R.id.qrb_pub).setOnClickListener {
                                    // The token is checked at click time, so a user who signs in
                                    // after the prompt appears goes straight to the permission
                                    // chain.
                                    if (TextUtils.isEmpty(token)) {
                                        LoginProxy().toLogin(context, null)
                                    } else {
                                        openPub()
                                    }
                                }
                                findViewById<RecyclerView>(R.id.recycle_view).visibility = View.GONE
                                return
                            }
                            findViewById<RelativeLayout>(R.id.layout_pub).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycle_view).visibility = View.VISIBLE
                            //全新刷新
                            mineAdapter.setList(response.data!!)
                        } else {
                            //上拉加载更多
                            mineAdapter.addData(response.data!!)
                        }
                        // Pages are taken to hold ten items. Seven items end paging; exactly ten
                        // move the cursor to the tenth video's id. A final page of exactly ten
                        // costs one more request that returns fewer and then ends paging.
                        if (response.data!!.size < 10) {
                            findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
                        } else {
                            request.videoId = response.data?.get(response.data!!.size - 1)?.videoId!!
                        }
                    }
                }

                // Only stops the spinners. The cursor stays unchanged, so the next load-more asks
                // for the same page again. Failures are not filtered by the stale check above.
                override fun onFail(exception: TinaException) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                }
            }).request()
    }

    /**
     * Delivered on the main thread because the reload touches views. A deletion makes the loaded
     * pages stale, so paging restarts from the first page, with load-more on again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelVideoEvent(event: DelVideoEvent) {
        request.videoId = 0
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setNoMoreData(false)
        // Unlike onRefresh, this skips initHeader and the sign-in check and shows no refresh
        // header. The reload replaces the list through the cursor-0 path.
        loadVideos()
    }

    /**
     * Recording needs storage, audio and camera permissions, asked in that order.
     */
    private fun openPub() {
        requestStoragePermission()
    }

    /**
     * First link of the chain. Denial, finish and close do nothing, so a refused permission simply
     * ends the chain without feedback.
     */
    private fun requestStoragePermission() {
        HiPermission.create(context).checkSinglePermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : PermissionCallback {
                override fun onGuarantee(permission: String?, position: Int) {
                    // The next request is posted 200ms later on the main handler instead of being
                    // called inside this callback.
                    hander.postDelayed({ requestAudioPermission() }, 200)
                }

                override fun onDeny(permission: String?, position: Int) {

                }

                override fun onFinish() {

                }

                override fun onClose() {

                }
            })
    }

    /**
     * Second link, reached only after storage is granted; it hands on to the camera check the same
     * way.
     */
    private fun requestAudioPermission() {
        HiPermission.create(context).checkSinglePermission(
            Manifest.permission.RECORD_AUDIO,
            object : PermissionCallback {
                override fun onGuarantee(permission: String?, position: Int) {
                    hander.postDelayed({ requestCameraPermission() }, 200)
                }

                override fun onDeny(permission: String?, position: Int) {

                }

                override fun onFinish() {

                }

                override fun onClose() {

                }
            })
    }

    private fun requestCameraPermission() {
        HiPermission.create(context).checkSinglePermission(
            Manifest.permission.CAMERA,
            object : PermissionCallback {
                override fun onGuarantee(permission: String?, position: Int) {
                    // Last link: with all three permissions granted, the recorder activity is
                    // started from the main thread with a "word" extra.
                    hander.post {
                        context.startActivity(Intent(context, TCVideoRecordActivity::class.java).apply { putExtra("word", "") })
                    }
                }

                override fun onDeny(permission: String?, position: Int) {

                }

                override fun onFinish() {

                }

                override fun onClose() {

                }
            })
    }

    /**
     * Nothing to release here; event unregistration happens in onDetachedFromWindow.
     */
    override fun stop() {
    }

}
