/*
 * Shows a vertically paged feed of short videos, either a random feed or one circle's videos when
 * mCircleId is set, and gives every page its own video player. initData fetches a first batch and
 * installs a fresh MyPagerAdapter. When five items remain, the page-change listener calls
 * nextData, which appends to mTCLiveInfoList and grows the pager. The adapter builds each page,
 * creates and starts that page's player and records it in playerInfoList, and the page transformer
 * points the shared current-page fields at the settled page and resumes its player. Player events
 * return through onPlayEvent. Like, follow and comment actions change the VideoInfo in place and
 * call the network layer, and when token is empty they send the user to login first.
 */
package com.telmemex.yh.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.qcloud.ugckit.utils.BitmapUtils
import com.tencent.qcloud.ugckit.utils.LogReport
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.MyApp
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.cicle.CircleVideoActivity
import com.telmemex.yh.event.PubVideoEvent
import com.telmemex.yh.model.token
import com.telmemex.yh.model.userId
import com.telmemex.yh.network.request.FollowUserRequest
import com.telmemex.yh.network.request.GetCircleVideoNextRequest
import com.telmemex.yh.network.request.ThumbVideoRequest
import com.telmemex.yh.network.request.VideoRandomRequest
import com.telmemex.yh.network.response.VideoInfo
import com.telmemex.yh.network.response.VideoListResponse
import com.telmemex.yh.record.TCVideoRecordActivity
import com.telmemex.yh.user.LoginProxy
import com.telmemex.yh.utils.ImageUtils
import com.telmemex.yh.utils.StringUtils

import fr.castorflex.android.verticalviewpager.VerticalViewPager

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Vertical feed of videos with one TXVodPlayer per instantiated page. Players live in
 * MyPagerAdapter.playerInfoList, keyed by page position, and this view listens for events from all
 * of them. mTXVodPlayer, mIvCover, mTXCloudVideoView and mPlayIcon always refer to the page the
 * transformer last saw at offset 0.
 */
class VideoPlayerListView(context: Context) : BaseLazyView(context), ITXVodPlayListener {

    /**
     * renderView does the full setup only on its first call; later calls only resume playback, and
     * only when a circle is set.
     */
    var isRendered: Boolean = false
    /**
     * A null value selects the random feed, and a non-null value selects this circle's video list.
     * Only the circle mode shows the empty-state text and publish button.
     */
    var mCircleId :Long? = null
    var mTXCloudVideoView: TXCloudVideoView? = null
    var mTXVodPlayer: TXVodPlayer? = null
    /**
     * Set in onPageSelected and read by the page transformer to find the player of the page that
     * just settled.
     */
    var mCurrentPosition: Int = 0
    var mVerticalViewPager: VerticalViewPager?=null
    /**
     * Page that initPlayerSDK jumps to. Nothing in this class writes it, so it stays 0 unless a
     * caller sets it.
     */
    var mInitTCLiveInfoPosition = 0
    /**
     * Put into the empty-state prompt in circle mode, but only when it is not empty.
     */
    var title: String? = null
    var mPagerAdapter: MyPagerAdapter? = null
    /**
     * Backing list for the adapter, whose getCount returns its size. initData clears and refills
     * it, while nextData only appends, so the positions of pages already built stay valid as the
     * user pages forward.
     */
    var mTCLiveInfoList: MutableList<VideoInfo> =
        ArrayList()
    var mIvCover: ImageView? = null
    private var mPlayIcon: ImageView? = null
    /**
     * Positions, stored as strings, that have already triggered nextData. It is cleared with each
     * new first batch so those positions can trigger loading again.
     */
    var mLoadPosition: MutableList<String> = ArrayList()
    /**
     * Id of the last video loaded. In circle mode nextData sends it as the paging cursor and needs
     * it to be non-null, which a successful non-empty initData ensures.
     */
    var videoId: Long? = null

    /**
     * Registration happens here, before the view is attached. onDetachedFromWindow undoes it, and
     * onAttachedToWindow re-registers only when needed, so the instance is never registered twice.
     */
    override fun loadView(context: Context): View {
        // Paired with the unregister in onDetachedFromWindow; onAttachedToWindow registers again.
        EventBus.getDefault().register(this)
        return View.inflate(context, R.layout.view_video_list, null)
    }

    /**
     * Reloads only when the event names this view's circle. A random-feed view, where mCircleId is
     * null, never reacts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPubVideoEvent(event: PubVideoEvent?) {
        mCircleId?.let {
            if (it == event!!.circleId){
                refresh()
            }
        }
    }

    /**
     * The order matters: initPlayerSDK and initData both dereference mVerticalViewPager, which
     * only initViews assigns.
     */
    override fun renderView(data: Bundle?) {
        if (isRendered) {
            if( mCircleId!=null) {
                resume()
            }
            return
        }
        isRendered = true
        initViews()
        initPlayerSDK()
        initData()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers again when the pager brings the page back after a detach.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Assumes renderView has already run, because both calls use the pager that initViews looks
     * up.
     */
    override fun refresh() {
        initPlayerSDK()
        initData()
    }

    /**
     * Replaces the whole list. Installing a new adapter instead of notifying the old one makes the
     * pager rebuild its pages from the new list. In random mode, an empty or missing response
     * leaves the current pages as they are. In circle mode, the same response clears the pager and
     * shows the empty state.
     */
    fun initData(){
        if (mCircleId == null) {
            Tina.build().call(VideoRandomRequest())
                .callBack(object :TinaSingleCallBack<VideoListResponse>{
                    override fun onSuccess(response: VideoListResponse?) {
                        response?.data?.let {
                            if (it.isNotEmpty()) {
                                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                                findViewById<QMUIRoundButton>(R.id.qrb_pub).visibility = View.GONE
                                mPagerAdapter = MyPagerAdapter()
                                mTCLiveInfoList.clear()
                                mLoadPosition.clear()
                                mTCLiveInfoList.addAll(it)
                                mVerticalViewPager!!.adapter = mPagerAdapter
                                // The last item becomes the cursor for nextData.
                                videoId = it[(it.size-1)].videoId

                            }
                        }

                    }

                    // Failures are ignored, so the pager keeps whatever it showed before.
                    override fun onFail(exception: TinaException) {

                    }

                }).request()
        } else {
            Tina.build().call(GetCircleVideoNextRequest().apply {
                circleId = mCircleId
            }).callBack(object : TinaSingleCallBack<VideoListResponse> {
                override fun onSuccess(response: VideoListResponse?) {
                    // In this branch a null data list is treated the same as an empty one.
                    response?.data.let {
                        if (!it.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                            findViewById<QMUIRoundButton>(R.id.qrb_pub).visibility = View.GONE
                            mPagerAdapter = MyPagerAdapter()
                            mTCLiveInfoList.clear()
                            mLoadPosition.clear()
                            mTCLiveInfoList.addAll(it)
                            mVerticalViewPager!!.adapter = mPagerAdapter
                            videoId = it[(it.size - 1)].videoId
                        } else {
                            // Removing the adapter drops every page. The publish button then
                            // starts the permission chain only when a token exists, and otherwise
                            // opens login.
                            mVerticalViewPager!!.adapter =null
                            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                            if (!TextUtils.isEmpty(title)) {
                                findViewById<TextView>(R.id.tv_empty).text = "拍摄${title}短视频，万一火了呢"
                            }
                            findViewById<QMUIRoundButton>(R.id.qrb_pub).visibility = View.VISIBLE
                            findViewById<QMUIRoundButton>(R.id.qrb_pub).setOnClickListener {
                                if (TextUtils.isEmpty(token)) {
                                    LoginProxy().toLogin(context, null)
                                } else {
                                    openPub()
                                }
                            }
                        }
                    }
                }

                override fun onFail(exception: TinaException) {

                }

            }).request()
        }
    }
    /**
     * Appends the next batch and only notifies the adapter. Because PagerAdapter's default
     * getItemPosition keeps existing pages, the pages already built and their players survive and
     * only the count grows.
     */
    fun nextData(){
        if (mCircleId == null) {
            Tina.build().call(VideoRandomRequest()
            ).callBack(object : TinaSingleCallBack<VideoListResponse> {
                override fun onSuccess(response: VideoListResponse?) {
                    response?.data.let {
                        if (!it.isNullOrEmpty()) {
                            mTCLiveInfoList.addAll(it)
                            videoId = it[it.size - 1].videoId
                            mPagerAdapter!!.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFail(exception: TinaException) {

                }

            }).request()
        } else {
            Tina.build().call(GetCircleVideoNextRequest().apply {
                circleId = mCircleId
                // Relies on initData having stored a cursor, since nextData is reached only from
                // pages that a successful load created.
                videoId = this@VideoPlayerListView.videoId!!
            }).callBack(object : TinaSingleCallBack<VideoListResponse> {
                override fun onSuccess(response: VideoListResponse?) {
                    response?.data.let {
                        if (!it.isNullOrEmpty()) {
                            mTCLiveInfoList.addAll(it)
                            videoId = it[it.size - 1].videoId
                            mPagerAdapter!!.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFail(exception: TinaException) {

                }

            }).request()
        }
    }

    /**
     * Wires pull-to-refresh to reload the first batch. finishRefresh runs right after the request
     * is sent, so the indicator closes without waiting for the response.
     */
    private fun initViews(){
       findViewById<SmartRefreshLayout>(R.id.smart).apply {
           setEnableLoadMore(false)
           setOnRefreshListener {
               initData()
               finishRefresh()

           }

       }
        mVerticalViewPager = findViewById(R.id.vertical_view_pager)
        // Keeps two pages on each side instantiated. Because instantiateItem creates and starts a
        // player per page, up to five players can exist at once.
        mVerticalViewPager!!.offscreenPageLimit = 2
        mVerticalViewPager!!.isNestedScrollingEnabled = true
        mVerticalViewPager!!.setOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            // mTXVodPlayer still holds the previous page's player here, because the transformer
            // updates it only once the new page settles. That player is rewound and paused.
            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
                if (mTXVodPlayer != null) {
                    mTXVodPlayer!!.seek(0)
                    mTXVodPlayer!!.pause()
                }
                // 剩余 5 条时预加载下一批，每个位置只加载一次
                if (mTCLiveInfoList.size -position ==5){
                    if (!mLoadPosition.contains(position.toString())){
                        mLoadPosition.add(position.toString())
                        nextData()
                    }
                }
                // Pull-to-refresh is allowed only on the first page, so on any other page the
                // downward swipe goes to the pager.
                if (position == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smart).setEnableRefresh(true)
                }else{
                    findViewById<SmartRefreshLayout>(R.id.smart).setEnableRefresh(false)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
        // Runs for every visible page on each scroll step. Only the page exactly at offset 0, the
        // settled one, updates the shared fields and resumes its player. The player is found
        // through mCurrentPosition rather than from the page view.
        mVerticalViewPager!!.setPageTransformer(false, object: ViewPager.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                if (position == 0f) {
                    val frameLayout = page as ViewGroup
                    mIvCover = frameLayout.findViewById(R.id.iv_cover)
                    mTXCloudVideoView = frameLayout.findViewById(R.id.pv_play)
                    val playerInfo = mPagerAdapter!!.findPlayerInfo(mCurrentPosition)
                    if (playerInfo != null) {
                        playerInfo.vodPlayer.resume()
                        mTXVodPlayer = playerInfo.vodPlayer
                        mPlayIcon = playerInfo.playIcon
                    }
                }
            }
        })
    }
    /**
     * An alpha of 0.7 shows the play icon while paused, and resumePlayer's alpha of 0 hides it
     * during playback.
     */
    fun pausePlayer(imgPlay: ImageView, playerInfo: PlayerInfo) {
        imgPlay.animate().alpha(0.7f).start()
        playerInfo.vodPlayer.pause()
    }

    fun resumePlayer(imgPlay: ImageView, playerInfo: PlayerInfo) {
        imgPlay.animate().alpha(0f).start()
        playerInfo.vodPlayer.resume()
    }
    /**
     * Pauses the current player, then stops and forgets the player of the pager's current item.
     * Any exception, such as when nothing has loaded yet, is swallowed.
     */
    override fun release() {
        try {
            Log.d("===release","1")
            mTXVodPlayer!!.pause()
            val playerInfo =  mPagerAdapter!!.findPlayerInfo(mVerticalViewPager!!.currentItem)
            if (playerInfo != null) {
                playerInfo.vodPlayer?.stopPlay(true)
            }
            mPagerAdapter!!.playerInfoList.remove(playerInfo)
        }catch (e:Exception){

        }
    }

    /**
     * Only moves the pager to the configured start page. The pages there create their own players.
     */
    private fun initPlayerSDK() {
        mVerticalViewPager!!.setCurrentItem(mInitTCLiveInfoPosition)
    }
    /**
     * Resumes whichever player belongs to the settled page, no matter which player raised the
     * event that led here.
     */
    private fun restartPlay() {
        if (mTXVodPlayer == null) {
            return
        }
        mTXVodPlayer!!.resume()
    }

    /**
     * Starts the permission chain of storage, then audio, then camera, which ends by opening the
     * recording screen.
     */
    private fun openPub(){
        requestStoragePermission()
    }

    /**
     * stopPlay(true) unloads the video and clears the last frame, so resume has to call startPlay
     * again rather than only resume.
     */
    override fun stop() {
        mPlayIcon?.animate()?.alpha(0.7f)?.start()
        mTXCloudVideoView?.onPause()
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.pause()
            mTXVodPlayer!!.stopPlay(true)
        }
    }

    /**
     * Reloads the current item's URL from the start. playerInfo!! requires that the pager's
     * current item still has a recorded player.
     */
    override fun resume() {
        mPlayIcon?.animate()?.alpha(0f)?.start()
        mTXCloudVideoView?.onResume()
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.resume()
            val playerInfo = mPagerAdapter!!.findPlayerInfo(mVerticalViewPager!!.currentItem)
            mTXVodPlayer!!.enableHardwareDecode(true)
            mTXVodPlayer!!.startPlay(playerInfo!!.playURL)
        }
    }

   /**
    * Passes clearLastFrame straight to the current player, and does nothing when no page has
    * settled yet.
    */
   protected fun stopPlay(clearLastFrame: Boolean) {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.stopPlay(clearLastFrame)
        }
    }

    /**
     * Each page view is its own key, so isViewFromObject compares by identity. playerInfoList
     * holds one entry per page that is instantiated and not yet destroyed.
     */
    inner class MyPagerAdapter : PagerAdapter() {
        var playerInfoList = ArrayList<PlayerInfo>()
        override fun getCount(): Int {
            return mTCLiveInfoList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * With auto-play off, the startPlay call in instantiateItem only prepares the video.
         * Playback begins when the transformer or the play icon calls resume.
         */
        fun instantiatePlayerInfo(position: Int): PlayerInfo {
            val playerInfo = PlayerInfo()
            val vodPlayer = TXVodPlayer(context)
            vodPlayer.setRenderRotation(0)
            vodPlayer.setRenderMode(1)

            vodPlayer.setVodListener(this@VideoPlayerListView)
            // 配置点播参数
            val config = TXVodPlayConfig()
            val sdcardPath = context.getExternalFilesDir(null)
            // Caching is skipped when the app-specific external directory is unavailable, and
            // otherwise keeps at most 10 items.
            if (sdcardPath != null) {
                config.setCacheFolderPath(sdcardPath.absolutePath + "/txcache")
            }
            config.maxCacheItems = 10
            vodPlayer.setConfig(config)
            vodPlayer.setAutoPlay(false)
            playerInfo.playURL = mTCLiveInfoList[position].videoUrl
            playerInfo.vodPlayer = vodPlayer
            playerInfo.pos = position
            playerInfoList.add(playerInfo)
            return playerInfo
        }

        /**
         * Linear scan that returns the first entry for the position, or null when that page is not
         * instantiated.
         */
        fun findPlayerInfo(position: Int): PlayerInfo? {
            for (playerInfo in playerInfoList) {
                if (playerInfo.pos == position) {
                    return playerInfo
                }
            }
            return null
        }

        /**
         * Matches by reference, which lets the shared listener tell which page raised an event.
         */
        fun findPlayerInfo(player: TXVodPlayer): PlayerInfo? {
            for (playerInfo in playerInfoList) {
                if (playerInfo.vodPlayer === player) {
                    return playerInfo
                }
            }
            return null
        }

        /**
         * Stops every player and empties the list, leaving the adapter with no players.
         */
        fun onDestroy() {
            for (playerInfo in playerInfoList) {
                playerInfo.vodPlayer.stopPlay(true)
            }
            playerInfoList.clear()
        }

        /**
         * Builds one page. It fills in counts, location, like state and avatar from the VideoInfo,
         * wires the like, comment and play controls, then creates the page's player and starts
         * loading the video before adding the view.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val videoInfo = mTCLiveInfoList[position]
            val view = LayoutInflater.from(container.context).inflate(R.layout.view_player_content, null)
            if (videoInfo == null) {
                return view
            }
            // Gives the page view an id equal to its position.
            view.id  = position
            val ivCover = view.findViewById<ImageView>(R.id.iv_cover)
            BitmapUtils.blurBgPic(context, ivCover, videoInfo.coverUrl, R.drawable.start_window)

            val playIcon = view.findViewById<ImageView>(R.id.play_icon)
            val qivIcon = view.findViewById<QMUIRadiusImageView>(R.id.qiv_icon)
            val iv_focus = view.findViewById<ImageView>(R.id.iv_focus)
            val tv_zan = view.findViewById<TextView>(R.id.tv_zan)
            val tv_pinlun = view.findViewById<TextView>(R.id.tv_pinlun)
            val iv_zan = view.findViewById<ImageView>(R.id.iv_zan)
            val iv_pinlun = view.findViewById<ImageView>(R.id.iv_pinlun)
            val iv_share = view.findViewById<ImageView>(R.id.iv_share)
            val love = view.findViewById<Love2>(R.id.love)
            val tv_loc = view.findViewById<TextView>(R.id.tv_loc)
            val tv_member = view.findViewById<TextView>(R.id.tv_member)


            // The like count goes through StringUtils.getNumber, while the comment count is shown
            // raw.
            tv_zan.text = StringUtils.getNumber(videoInfo.thumbCount)
            tv_pinlun.text = videoInfo.commentCount.toString()
            if (TextUtils.isEmpty(videoInfo.address)){
                tv_loc.visibility = View.GONE
            }else{
                tv_loc.text = videoInfo.address
                tv_loc.visibility = View.VISIBLE
            }
            // The follow button starts hidden on every page. focus's callback is the only place
            // that shows it.
            iv_focus.visibility = View.GONE
            if(videoInfo.hasThumb == 1){
                iv_zan.setImageResource(R.mipmap.icon_home_like_after)
            }else{
                iv_zan.setImageResource(R.mipmap.heart_icon)
            }
            // Videos without a circle show the author's avatar, which only leads to login. Circle
            // videos show the circle's avatar, which opens that circle's screen.
            if (videoInfo.circleId == null){
                ImageUtils.loadImgBySize(context, videoInfo.userAvatar, R.mipmap.ic_launcher, qivIcon, QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(
                    context,50))
                tv_member.visibility = View.GONE
                qivIcon.setOnClickListener {
                    if (TextUtils.isEmpty(token)) {
                        LoginProxy().toLogin(context, null)
                    }
                }
            }else{
                ImageUtils.loadImgBySize(context, videoInfo.circleAvatar, R.mipmap.ic_launcher, qivIcon, QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(
                    context,50))
                qivIcon.setOnClickListener {
                    if (TextUtils.isEmpty(token)) {
                        LoginProxy().toLogin(context, null)
                    }else{
                        run {
                            // Leaves the click handler when the circle screen is already the
                            // current activity, so tapping does not stack another copy. A missing
                            // circleId is sent as 0.
                            if (MyApp.curActivity is CircleVideoActivity) return@setOnClickListener
                            context.startActivity(Intent(context, CircleVideoActivity::class.java).apply {
                                putExtra("circleId",videoInfo.circleId ?: 0L)
                            })
                        }
                    }

                }
            }
            iv_share.setOnClickListener {
            }
            iv_zan.setOnClickListener {
                zan(tv_zan,iv_zan,videoInfo)
            }
            tv_zan.setOnClickListener {
                zan(tv_zan,iv_zan,videoInfo)
            }
            iv_focus.setOnClickListener {
                focus(iv_focus,videoInfo)
            }
            // Shared by the comment icon and the comment count. A posted comment raises the local
            // count by one without reloading the item.
            val goComment = View.OnClickListener {
                if (TextUtils.isEmpty(token)) {
                    LoginProxy().toLogin(context, null)

                }else{
                    run {
                        XPopup.Builder(context)
                            .hasShadowBg(false)
                            .moveUpToKeyboard(false)
                            .asCustom(CommentPopup(context,videoInfo.videoId,videoInfo.commentCount).apply {
                                listener = object : CommentPopup.CommentListener {
                                    override fun onSuccess() {
                                        videoInfo.commentCount += 1
                                        tv_pinlun.text = videoInfo.commentCount.toString()
                                    }
                                }
                            }).show()
                    }
                }
            }
            iv_pinlun.setOnClickListener(goComment)
            tv_pinlun.setOnClickListener(goComment)
            val txCloudVideoView = view.findViewById<TXCloudVideoView>(R.id.pv_play)
            // The player is created and recorded in playerInfoList before it is bound to this
            // page's video view.
            val playerInfo = instantiatePlayerInfo(position)
            playerInfo.playerView = txCloudVideoView
            playerInfo.vodPlayer.setPlayerView(txCloudVideoView)
            playerInfo.playIcon = playIcon
            // Toggles by the player's actual state rather than by the icon's visibility.
            playIcon.setOnClickListener {
                if (playerInfo.vodPlayer.isPlaying) {
                    pausePlayer(playIcon, playerInfo)
                } else {
                    resumePlayer(playIcon, playerInfo)
                }
            }

            // A double tap plays the heart animation and toggles the like, after first checking
            // login. A single tap is routed through the play icon so both paths share one toggle.
            // A triple tap does nothing.
            txCloudVideoView.setOnTouchListener(object: OnTouchListenerPack(context) {
                override fun onDoubleClick(x_up: Float, y_up: Float) {
                    if (TextUtils.isEmpty(token)) {
                        LoginProxy().toLogin(context, null)
                        return
                    }
                    love.playZanAnim(x_up,y_up)
                    // zan toggles, so double-tapping a video that is already liked removes the
                    // like.
                    zan(tv_zan,iv_zan,videoInfo)

                }

                override fun onThreeClick(x_up: Float, y_up: Float) {
                }

                override fun onClick(x_up: Float, y_up: Float) {
                    playIcon.performClick()
                }

            })

            // A failure to start loading is ignored, so the page is still added and shows its
            // cover.
            try {
                playerInfo.vodPlayer.enableHardwareDecode(true)
                playerInfo.vodPlayer.startPlay(playerInfo.playURL)
            }catch (e:Exception){

            }

            container.addView(view)
            return view
        }

        /**
         * Stops and drops the page's player before removing its view, so players do not outlive
         * their pages.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            destroyPlayerInfo(position)
            container.removeView(`object` as View)
        }

        /**
         * Loops until no entry for the position is left, removing every match rather than only the
         * first.
         */
        fun destroyPlayerInfo(position: Int) {
            while (true) {
                Log.d("====destroyPlayerInfo","pos:$position")
                val playerInfo = findPlayerInfo(position)
                if (playerInfo != null) {
                    playerInfo.vodPlayer.stopPlay(true)
                    playerInfoList.remove(playerInfo)
                } else {
                    break
                }
            }
        }
    }

    /**
     * One listener serves all players, and each branch checks the event code. Codes 2003 and 2004
     * work together: 2004 hides the cover only for a player whose page has already seen 2003. Note
     * that it hides mIvCover, the settled page's cover, not necessarily the sender's page. Code
     * 2013 resumes the sender only when it is the current player. Code 2006 calls restartPlay.
     * Negative codes are reported only for the current player.
     */
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {

        if (event == 2009) {
            val width = param.getInt("EVT_PARAM1")
            val height = param.getInt("EVT_PARAM2")
        } else if (event == 2006) {
            restartPlay()
        } else if (event == 2003) {
            val playerInfo = mPagerAdapter!!.findPlayerInfo(player)
            if (playerInfo != null) {
                playerInfo.isBegin = true
            }
        } else if (event == 2013) {
            if (mTXVodPlayer === player) {
                mTXVodPlayer!!.resume()
            }
        } else if (event == 2004) {
            val playerInfo = mPagerAdapter!!.findPlayerInfo(player)
            if (playerInfo != null && playerInfo.isBegin) {
                mIvCover!!.visibility = View.GONE
            }

        } else if (event < 0) {
            if (mTXVodPlayer === player) {
                // 播放失败上报统计
                LogReport.getInstance().reportVodPlayFail(event)
            }
        }
    }

    override fun onNetStatus(player: TXVodPlayer?, status: Bundle?) {

    }

    /**
     * Muting and unmuting apply only to the settled page's player. The other instantiated players
     * are left untouched.
     */
    fun onRinging() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.setMute(true)
        }
    }

    fun onOffhook() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.setMute(true)
        }
    }

    fun onIdle() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.setMute(false)
        }
    }

    /**
     * Marks the video as followed before sending the request, using the author id. On success, the
     * button is shown only when the video counts as not followed and the author is not the
     * logged-in user.
     */
    fun focus(iv_focus:ImageView,data: VideoInfo){
        if (TextUtils.isEmpty(token)) {
            LoginProxy().toLogin(context, null)
            return
        }
        data.hasFollow = 1
        Tina.build().call(FollowUserRequest(
        ).apply {
            authorId = data.userId!!.toLong()
        }).callBack(object : TinaSingleCallBack <BaseResponse>{
            override fun onSuccess(response: BaseResponse?) {
                if (data.hasFollow != 1 && data.userId != userId){
                    iv_focus.visibility = View.VISIBLE
                }else{
                    iv_focus.visibility = View.GONE
                }
            }
            override fun onFail(exception: TinaException) {
            }

        }).request()

    }

    /**
     * Flips the like state and count before the request, and the same request is used to like and
     * to unlike. For example, hasThumb 0 with thumbCount 12 becomes 1 with 13. The text and icon
     * are refreshed from the data only when the request succeeds.
     */
    fun zan(tvZan: TextView,ivZan: ImageView, data: VideoInfo){
        if (TextUtils.isEmpty(token)) {
            LoginProxy().toLogin(context, null)
            return
        }
        if (data.hasThumb == 1){
            data.hasThumb = 0
            data.thumbCount -= 1
        }else{
            data.hasThumb = 1
            data.thumbCount += 1
        }
        Tina.build().call(ThumbVideoRequest().apply {
            videoId = data.videoId
        }).callBack(object :TinaSingleCallBack<BaseResponse>{

            override fun onSuccess(response: BaseResponse?) {
                tvZan.text = StringUtils.getNumber(data.thumbCount)
                if (data.hasThumb == 1){
                    ivZan.setImageResource(R.mipmap.icon_home_like_after)
                }else{
                    ivZan.setImageResource(R.mipmap.heart_icon)
                }
            }
            override fun onFail(exception: TinaException) {
            }

        }).request()


    }


    /**
     * Main-looper handler that spaces the permission prompts 200 ms apart and opens the recording
     * screen on the main thread.
     */
    var hander = Handler(Looper.getMainLooper())
    /**
     * Each step of the chain continues only from onGuarantee. A denial or a closed dialog ends the
     * chain with no feedback.
     */
    private fun requestStoragePermission(){
        HiPermission.create(context)
            .checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object :
                PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {

                }

                override fun onDeny(permission: String?, position: Int) {

                }

                override fun onGuarantee(permission: String?, position: Int) {
                    hander.postDelayed({
                        requestAudioPermission()
                    }, 200)
                }

            })
    }
    /**
     * Second step, reached only after storage is granted.
     */
    private fun requestAudioPermission(){
        HiPermission.create(context)
            .checkSinglePermission(Manifest.permission.RECORD_AUDIO, object :
                PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {

                }

                override fun onDeny(permission: String?, position: Int) {

                }

                override fun onGuarantee(permission: String?, position: Int) {
                    hander.postDelayed({
                        requestCameraPermission()
                    }, 200)
                }

            })
    }
    /**
     * Last step. Once the camera is granted it opens the recording screen, passing an empty word
     * extra.
     */
    private fun requestCameraPermission(){
        HiPermission.create(context)
            .checkSinglePermission(Manifest.permission.CAMERA, object :
                PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {

                }

                override fun onDeny(permission: String?, position: Int) {

                }

                override fun onGuarantee(permission: String?, position: Int) {
                    hander.post {
                        context.startActivity(Intent(context, TCVideoRecordActivity::class.java).apply {
                            putExtra("word", "")
                        })
                    }
                }

            })
    }

}
