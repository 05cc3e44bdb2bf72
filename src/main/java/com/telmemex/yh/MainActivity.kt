/*
 * Runs the app's main screen: four page views sit in a pager that cannot be swiped, and bottom
 * tabs switch between them through select(). The circle, fans and me tabs, and both publish
 * buttons, send the user to LoginProxy while token is empty; the index tab does not check. When a
 * page is selected it renders and every other page is stopped, and onPause and onResume also stop
 * and resume pages. Publishing chains storage, audio and camera permission checks, each one
 * started only after the previous one is granted, and ends by opening TCVideoRecordActivity.
 * EventBus is registered in onCreate and unregistered in onDestroy, and its events switch tabs.
 */
package com.telmemex.yh

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tencent.mmkv.MMKV
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.base.BaseLazyView
import com.telmemex.yh.event.BackIndexEvent
import com.telmemex.yh.event.PubVideoEvent
import com.telmemex.yh.index.IndexCircleView
import com.telmemex.yh.index.IndexView
import com.telmemex.yh.index.UserCenterView
import com.telmemex.yh.index.VideoCircleView
import com.telmemex.yh.model.avatar
import com.telmemex.yh.model.nickname
import com.telmemex.yh.model.token
import com.telmemex.yh.model.userCode
import com.telmemex.yh.model.userId
import com.telmemex.yh.network.request.GetUserInfoRequest
import com.telmemex.yh.network.response.GetUserInfoResponse
import com.telmemex.yh.record.TCVideoRecordActivity
import com.telmemex.yh.user.LoginProxy
import com.telmemex.yh.utils.StatusBarHelper

import kotlinx.android.synthetic.main.activity_main.*

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class MainActivity : BaseActivity() {

    /**
     * The order of pages is fixed: indices 0 to 3 match the tab handlers and select(), and
     * onPubVideoEvent casts index 1 to VideoCircleView.
     */
    var mPageList: ArrayList<BaseLazyView> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.immersiveStatusBar(this, 0F)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)

        //底部中间按钮
        tab_pub.setOnClickListener {
            // TextUtils.isEmpty is true for both null and "", so a missing token also leads to
            // login.
            if (TextUtils.isEmpty(token)) {
                LoginProxy().toLogin(this@MainActivity, null)
                return@setOnClickListener
            }
            openPub()
        }

        fabPub.setOnClickListener {
            if (TextUtils.isEmpty(token)) {
                LoginProxy().toLogin(this@MainActivity, null)
                return@setOnClickListener
            }
            openPub()
        }

        //添加列表数据
        mPageList.add(IndexView(this))
        // Pages are added in the same order as the tabs (index, circle, fans, me), because
        // select(n) shows mPageList[n].
        mPageList.add(VideoCircleView(this))
        mPageList.add(IndexCircleView(this))
        mPageList.add(UserCenterView(this))

        //适配器
        val adapter = object : PagerAdapter() {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough here.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            override fun getCount(): Int {
                return mPageList.size
            }

            // The same instance kept in mPageList is attached each time, so a page that is removed
            // and added again keeps its state.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mPageList[position]
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        // With four pages, a limit of 4 on each side keeps every page attached. The farthest
        // neighbor is only 3 away, so destroyItem is not expected to run for them.
        qvp_main.offscreenPageLimit = 4
        qvp_main.adapter = adapter
        // Pages change only through select(), never by swiping.
        qvp_main.setSwipeable(false)
        qvp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Renders the chosen page, then stops all the others. For example, position 2 renders
            // page 2 and stops pages 0, 1 and 3.
            override fun onPageSelected(position: Int) {
                mPageList[position].renderView(null)
                //停止其他未选中的页面
                val count = mPageList.size
                if (count > 0) {
                    var index = 0
                    while (true) {
                        if (index != position) {
                            mPageList[index].stop()
                        }
                        index++
                        if (index >= count) {
                            break
                        }
                    }
                }
            }
        })
        // ViewPager does not call onPageSelected for the page shown when the adapter is first set,
        // so page 0 is rendered here by hand.
        mPageList[0].renderView(null)
        //切换事件
        tab_index.setOnClickListener {
            select(0)
        }
        tab_circle.setOnClickListener {
            if (TextUtils.isEmpty(token)) {
                LoginProxy().toLogin(this@MainActivity, null)
                return@setOnClickListener
            }
            select(1)
        }
        tab_fans.setOnClickListener {
            if (TextUtils.isEmpty(token)) {
                LoginProxy().toLogin(this@MainActivity, null)
                return@setOnClickListener
            }
            select(2)
        }
        tab_me.setOnClickListener {
            if (TextUtils.isEmpty(token)) {
                LoginProxy().toLogin(this@MainActivity, null)
                return@setOnClickListener
            }
            select(3)
        }

        //获取个人信息
        Tina.build().call(GetUserInfoRequest())
                .callBack(object : TinaSingleCallBack<GetUserInfoResponse> {
                    override fun onFail(exception: TinaException) {
                    }

                    override fun onSuccess(response: GetUserInfoResponse?) {
                        // A response code of 1 drops the stored "token" entry. Any other code
                        // with user data copies the user fields into the model properties.
                        if (response?.code == 1) {
                            MMKV.defaultMMKV().remove("token")
                        } else if (response?.data != null) {
                            nickname = response?.data?.userNickname!!
                            avatar = response.data?.userAvatar!!
                            com.telmemex.yh.model.userId = response.data?.userId!!
                            userCode = response.data?.userCode!!
                        }
                    }
                })
                .request()
    }

    /**
     * 发布
     */
    private fun openPub() {
        // Starts the permission chain; the recorder opens only after storage, audio and camera are
        // all granted, in that order.
        requestStoragePermission()
    }

    /**
     * 返回首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackIndex(backIndexEvent: BackIndexEvent) {
        // Posted events run on the main thread, so touching the views here is allowed.
        select(0)
    }

    /**
     * 发布视频事件到列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPubVideoEvent(pubVideoEvent: PubVideoEvent) {
        // Switching to page 1 first makes the pager render that page through onPageSelected before
        // the delayed hand-off.
        select(1)
        // Gives page 1 300 ms after the switch before the event is handed on. The event is
        // forwarded only if the page reports isRendered.
        Handler().postDelayed({
            // The cast depends on page 1 being the VideoCircleView added in onCreate.
            val view = mPageList[1] as VideoCircleView
            if (view.isRendered) {
                view.select(pubVideoEvent)
            }
        }, 300)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    //切换
    private fun select(index: Int) {
        // Every tab is first reset to gray text and its default icon, then only the chosen tab is
        // highlighted. An index outside 0 to 3 leaves all tabs gray.
        tv_index.setTextColor(Color.parseColor("#AAAAAA"))
        tv_circle.setTextColor(Color.parseColor("#AAAAAA"))
        tv_fans.setTextColor(Color.parseColor("#AAAAAA"))
        tv_me.setTextColor(Color.parseColor("#AAAAAA"))

        iv_index.setImageResource(R.mipmap.tab_index)
        iv_circle.setImageResource(R.mipmap.tab_circle)
        iv_fans.setImageResource(R.mipmap.tab_fans)
        iv_me.setImageResource(R.mipmap.tab_me)

        // ViewPager fires onPageSelected only when the item changes, so tapping the tab that is
        // already shown restyles it without rendering again.
        qvp_main.currentItem = index
        when (index) {
            0 -> {
                tv_index.setTextColor(Color.parseColor("#DBC68D"))
                iv_index.setImageResource(R.mipmap.tab_index_1)
            }
            1 -> {
                tv_circle.setTextColor(Color.parseColor("#DBC68D"))
                iv_circle.setImageResource(R.mipmap.tab_circle_1)
            }
            2 -> {
                tv_fans.setTextColor(Color.parseColor("#DBC68D"))
                iv_fans.setImageResource(R.mipmap.tab_fans_1)
            }
            3 -> {
                tv_me.setTextColor(Color.parseColor("#DBC68D"))
                iv_me.setImageResource(R.mipmap.tab_me_1)
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. A second press within 2000 ms exits.
     * For example, presses at t and t+1500 exit the app, while a press at t+2500 shows the hint
     * again and resets lastTime.
     */
    var lastTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (System.currentTimeMillis() - lastTime > 2000) {
                    ToastUtil.toastShortMessage("再按一次退出")
                    lastTime = System.currentTimeMillis()
                } else {
                    if (applicationContext != null) {
                        finish()
                        (applicationContext as MyApp).exit()
                    }
                }
                // Back presses always return here without calling super, so the default back
                // handling never starts from this key.
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Pages 0 and 1 are stopped on every pause, whichever page is showing, and any exception is
     * swallowed.
     */
    override fun onPause() {
        super.onPause()
        try {
            mPageList[0].stop()
            mPageList[1].stop()
        } catch (e: Exception) {
        }
    }

    /**
     * Only page 0 is resumed, and only when it is the current item; other pages are not resumed
     * here.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (qvp_main.currentItem == 0) {
                mPageList[0].resume()
            }
        } catch (e: Exception) {
        }

    }

    //权限处理
    private fun requestStoragePermission() {
        // Only a grant moves the chain on. Deny, close and finish do nothing, so a refusal ends
        // the publish flow without any message.
        HiPermission.create(this)
                .checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionCallback {
                    override fun onGuarantee(permission: String?, position: Int) {
                        // Waits 200 ms before asking for the next permission instead of asking
                        // straight away.
                        hander.postDelayed({
                            requestAudioPermission()
                        }, 200)
                    }

                    override fun onFinish() {
                    }

                    override fun onClose() {
                    }

                    override fun onDeny(permission: String?, position: Int) {
                    }
                })
    }

    private fun requestAudioPermission() {
        HiPermission.create(this)
                .checkSinglePermission(Manifest.permission.RECORD_AUDIO, object : PermissionCallback {
                    override fun onGuarantee(permission: String?, position: Int) {
                        hander.postDelayed({
                            requestCameraPermission()
                        }, 200)
                    }

                    override fun onFinish() {
                    }

                    override fun onClose() {
                    }

                    override fun onDeny(permission: String?, position: Int) {
                    }
                })
    }

    private fun requestCameraPermission() {
        HiPermission.create(this)
                .checkSinglePermission(Manifest.permission.CAMERA, object : PermissionCallback {
                    override fun onGuarantee(permission: String?, position: Int) {
                        // After the last grant the recorder opens with a "word" extra, and no
                        // request code or result is expected.
                        hander.post {
                            val intent = Intent(this@MainActivity, TCVideoRecordActivity::class.java)
                            intent.putExtra("word", "")
                            startActivity(intent)
                        }
                    }

                    override fun onFinish() {
                    }

                    override fun onClose() {
                    }

                    override fun onDeny(permission: String?, position: Int) {
                    }
                })
    }

}
