/*
 * Lets the user look up one user by the entered code and invite the selected user into the circle
 * named in the intent. A search runs on open, on Enter or Search key presses, and on the search
 * icon. doSearch puts the single matching user, or nothing, into the adapter. The add button reads
 * the adapter's selected user and sends an invite. The screen closes after a successful invite.
 * Refresh and load-more are disabled, so only searches change the list.
 */
package com.telmemex.yh.cicle

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.index.adapter.CircleMemberSearchAdapter
import com.telmemex.yh.network.request.AddCircleMemberRequest
import com.telmemex.yh.network.request.FindUserRequest
import com.telmemex.yh.network.response.FindUserResponse
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.StatusBarHelper
import kotlinx.android.synthetic.main.activity_circle_member_search.*

class CircleMemberSearchActivity : BaseActivity() {

    // Set from the intent in onCreate. The screen closes when the value is 0.
    var cId = 0L
    private lateinit var circleMemberSearchAdapter: CircleMemberSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_member_search)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // An absent extra yields 0 and closes the screen.
        cId = intent.getLongExtra("circleId", 0L)
        if (cId == 0L) {
            finish()
            return
        }
        initView()
        // Runs once on open with whatever the field already holds, which is usually empty text.
        doSearch()
    }

    private fun initView() {
        iv_back.setOnClickListener { onBackPressed() }
        // Without a selection, only a toast is shown and no request is sent.
        tv_add.setOnClickListener {
            val user = circleMemberSearchAdapter.selectUser
            if (user != null) {
                addUser(user)
            } else {
                ToastUtil.toastShortMessage("请选择一个用户")
            }
        }
        smart_refresh.setEnableRefresh(false)
        smart_refresh.setEnableLoadMore(false)
        // Acts only on ACTION_DOWN of Enter or Search, and consumes that event. Other keys, and
        // the key-up of the same key, return false and pass on.
        et_search.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) && event.action == KeyEvent.ACTION_DOWN) {
                doSearch()
                return@OnKeyListener true
            }
            false
        })
        recycle_view.layoutManager = LinearLayoutManager(this)
        circleMemberSearchAdapter = CircleMemberSearchAdapter()
        recycle_view.adapter = circleMemberSearchAdapter

        iv_search.setOnClickListener {
            doSearch()
        }

    }

    // On success this shows a toast and closes the screen. A failure shows its message and the
    // screen stays open.
    private fun addUser(user: UserInfo) {
        Tina.build().call(AddCircleMemberRequest().also {
            it.circleId = cId
            it.memberId = user.userId
        }).callBack(object : TinaSingleCallBack<FindUserResponse> {
            override fun onSuccess(response: FindUserResponse?) {
                ToastUtil.toastShortMessage("邀请成功，等待通过")
                finish()
            }

            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage("邀请失败：" + exception.errorMsg)
            }
        }).request()
    }

    private fun doSearch() {
        // The text is sent as the code exactly as typed, with no trimming or empty check.
        val keyword = et_search.text.toString()

        Tina.build().call(FindUserRequest().also {
            it.code = keyword
        }).callBack(object : TinaSingleCallBack<FindUserResponse> {
            override fun onSuccess(response: FindUserResponse?) {
                // The single user found is wrapped in a list. Null data clears the previous
                // results.
                if (response?.data != null) {
                    val users = ArrayList<UserInfo>()
                    users.add(response.data!!)
                    circleMemberSearchAdapter.setList(users)
                } else {
                    circleMemberSearchAdapter.setList(ArrayList())
                }
            }

            // On failure the previous results and selection stay shown.
            override fun onFail(exception: TinaException) {
            }
        }).request()
    }
}
