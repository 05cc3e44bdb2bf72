/*
 * Shows a full-screen dialog where a user logs in with a phone number and an SMS code, then sets
 * up default circles. The click handlers set in init validate the input and pass it to getSmsCode
 * or smsLogin, which send Tina requests and act in their callbacks. A successful login stores the
 * session data, notifies callBack and EventBus subscribers, calls checkCircle and closes the
 * dialog. checkCircle may then fire fifteen creatCircle requests. The countdown on tvGetCode
 * starts only after a send succeeds, and it blocks further sends until it finishes.
 */
package com.telmemex.yh.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.event.LoginEvent
import com.telmemex.yh.model.avatar
import com.telmemex.yh.model.nickname
import com.telmemex.yh.model.telephone
import com.telmemex.yh.model.token
import com.telmemex.yh.network.request.CreateCircleRequest
import com.telmemex.yh.network.request.LoginGetSmsRequest
import com.telmemex.yh.network.request.LoginSmsRequest
import com.telmemex.yh.network.request.MyAllCircleListRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import com.telmemex.yh.network.response.OnkeyLoginResponse
import com.telmemex.yh.user.LoginProxy
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * The `!!` on context means that passing null throws during construction.
 */
class SmsLoginDialog(context: Context?) : Dialog(context!!, R.style.dialog) {

    var ivClose: ImageView? = null
    var etPhone: ClearEditText? = null
    var tvGetCode: VerifyCodeTextView? = null
    var etCode: ClearEditText? = null
    var qrbLogin: QMUIRoundButton? = null
    var cbAgreement: CheckBox? = null
    var agView: AgreementView? = null
    /**
     * The caller sets this before a login completes; it is read only in smsLogin's success
     * callback, and a null value just skips that notification.
     */
    var callBack: LoginProxy.LoginCallBack? = null

    init {
        init()
    }

    private fun init() {
        val contentView = View.inflate(context, R.layout.dialog_sms_login, null)
        val window = this.window
        // The feature request must come before setContentView, because Android rejects
        // requestFeature once content has been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // This is called after setContentView so the window fills the screen instead of wrapping
        // the inflated layout.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The later `!!` uses throw if the layout lacks any of these ids.
        ivClose = contentView.findViewById(R.id.iv_close)
        etPhone = contentView.findViewById(R.id.fast_login_phone_num)
        tvGetCode = contentView.findViewById(R.id.fast_login_get_verify)
        etCode = contentView.findViewById(R.id.fast_login_verify_code)
        qrbLogin = contentView.findViewById(R.id.fast_login_button)
        cbAgreement = contentView.findViewById(R.id.cb_agreement)
        agView = contentView.findViewById(R.id.tv_agreement)

        ivClose!!.setOnClickListener {
            dismiss()
        }

        // The checks run in order and stop at the first failure with a single toast: empty phone,
        // bad format, agreement unchecked, then a countdown still running. A code is requested
        // only when all of them pass.
        tvGetCode!!.setOnClickListener {
            val phone = etPhone!!.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toastShortMessage("请输入手机号")
                return@setOnClickListener
            }
            if (!isPhoneNumber(phone)) {
                ToastUtil.toastShortMessage("请输入正确手机号")
                return@setOnClickListener
            }
            if (!cbAgreement!!.isChecked) {
                ToastUtil.toastShortMessage("请阅读并同意协议")
                return@setOnClickListener
            }
            // This blocks a second send while the countdown started by getSmsCode is still
            // running.
            if (!tvGetCode!!.isTimerFinished) {
                ToastUtil.toastShortMessage("请稍后再试")
                return@setOnClickListener
            }
            getSmsCode(phone)
        }

        // Login repeats the phone checks and adds a non-empty code check, but it skips the timer
        // check, so a code already received can be submitted at any time.
        qrbLogin!!.setOnClickListener {
            val phone = etPhone!!.text.toString()
            val code = etCode!!.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toastShortMessage("请输入手机号")
                return@setOnClickListener
            }
            if (!isPhoneNumber(phone)) {
                ToastUtil.toastShortMessage("请输入正确手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.toastShortMessage("请输入验证码")
                return@setOnClickListener
            }
            if (!cbAgreement!!.isChecked) {
                ToastUtil.toastShortMessage("请阅读并同意协议")
                return@setOnClickListener
            }
            smsLogin(phone, code)
        }
    }

    private fun smsLogin(phone: String, code: String) {
        val request = LoginSmsRequest()
        request.phoneNumber = phone
        request.code = code
        Tina.build().call(request).callBack(object : TinaSingleCallBack<OnkeyLoginResponse> {
            override fun onSuccess(t: OnkeyLoginResponse?) {
                // A success with null data does nothing: no token is stored, no toast appears, and
                // the dialog stays open.
                if (t?.data != null) {
                    // The session id is written both to the default MMKV store under "token" and
                    // to the token property below.
                    MMKV.defaultMMKV().putString("token", t?.data?.sessionId)
                    nickname = t?.data?.nickname ?: ""
                    telephone = t?.data?.telephone ?: ""
                    avatar = t?.data?.avatar ?: ""
                    token = t?.data?.sessionId ?: ""
                    callBack?.onLoginSuccess()
                    EventBus.getDefault().post(LoginEvent())
                    // checkCircle's request runs asynchronously, so it carries on after the
                    // dismiss below; its callback still holds a reference to this dialog.
                    checkCircle()
                    dismiss()
                }
            }

            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage("登录失败:${exception.errorMsg}")
            }
        }).request()
    }

    private fun getSmsCode(phone: String) {
        val request = LoginGetSmsRequest()
        request.phoneNumber = phone
        Tina.build().call(request).callBack(object : TinaSingleCallBack<BaseResponse> {
            override fun onSuccess(t: BaseResponse?) {
                ToastUtil.toastShortMessage("验证码已发送")
                // The countdown starts only after the server accepts the send, so a failed send
                // can be retried at once.
                tvGetCode!!.startTimer()
            }

            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage("获取验证码失败:${exception.errorMsg}")
            }
        }).request()
    }

    /**
     * The pattern accepts exactly eleven digits beginning with 1. For example, "13812345678"
     * matches, while "1381234567" (ten digits) and "23812345678" do not.
     */
    private val PHONE_PATTERN = "^1\\d{10}\$"
    fun isPhoneNumber(phoneNumber: String?): Boolean {
        // Null and empty input both return false before the regex runs.
        if (TextUtils.isEmpty(phoneNumber))
            return false
        // The pattern is compiled on every call, and matches() tests the whole string, not a
        // substring.
        val pattern = Pattern.compile(PHONE_PATTERN)
        val matcher = pattern.matcher(phoneNumber)
        return matcher.matches()
    }

    // Creates the default circles when the user has none yet
    private fun checkCircle() {
        Tina.build().call(MyAllCircleListRequest()).callBack(object :
            TinaSingleCallBack<MyCircleListResponse> {
            override fun onSuccess(t: MyCircleListResponse) {
                // Any non-empty list stops here; a null or empty list falls through and creates
                // all fifteen defaults.
                if (t.data != null && !t.data!!.isEmpty()) {
                    return
                } else {
                    // This sends fifteen independent requests, one per index, and none of them
                    // waits for another.
                    for (i in 1..15) {
                        creatCircle(i)
                    }
                }
            }

            // A failed list request is ignored, so no defaults are created and nothing retries
            // until the next login.
            override fun onFail(exception: TinaException) {
            }
        }).request()
    }

    private fun creatCircle(index: Int) {
        val request = CreateCircleRequest()
        // The index selects avatar, name and tag from three parallel when blocks. Indices 1 to 14
        // have their own entries, and every other index, including 15, takes the else values.
        val url = when (index) {
            1 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/bd1647c53701925919291671080/pmLNwbCwFQ0A.jpg"
            2 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c1afbb323701925919291863873/GgAxE9OKtCgA.jpg"
            3 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/bf278a6e3701925919291739642/ndimT1iK6ssA.jpg"
            4 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c157ed303701925919291818448/Cyv1zNU6dTIA.jpg"
            5 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c15764cf3701925919291817529/TTMSLW0wpaMA.jpg"
            6 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/bf47d3463701925919291752207/dNAZufiGW9oA.jpg"
            7 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c15769cf3701925919291817682/t2uCaHzV7kAA.jpg"
            8 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/bf47e0ea3701925919291752571/TAgkF1AmZEwA.jpg"
            9 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/bf4758b03701925919291751668/zEUT8ZZNSsEA.jpg"
            10 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/0c7909823701925919275124640/N7yBklRuTRQA.jpg"
            11 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/7e6f4bf93701925919137002630/J2ssM1IMOlwA.jpg"
            12 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c1af9cca3701925919291863127/Ziat96JLZ6oA.jpg"
            13 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c157f1b23701925919291818567/QZ4y4EDAUMwA.jpg"
            14 -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/bf47cbcb3701925919291752086/PiSkauaU0gsA.jpg"
            else -> "http://YOUR_APP_ID.vod2.myqcloud.com/c3c7126fvodcqYOUR_APP_ID/c1af212c3701925919291862508/OKpJngtHTqwA.jpg"
        }
        request.avatar = url
        val circleName = when (index) {
            1 -> "大学圈"
            2 -> "院系圈"
            3 -> "班级圈"
            4 -> "宿舍圈"
            5 -> "兼职圈"
            6 -> "实习圈"
            7 -> "就业圈"
            8 -> "学习圈"
            9 -> "考研圈"
            10 -> "导师圈"
            11 -> "联谊会"
            12 -> "社团"
            13 -> "学生会"
            14 -> "生活圈"
            else -> "个人圈"
        }
        request.name = circleName
        // These are the same values as circleName; for every index other than 15, this tag is
        // replaced below.
        val tag = when (index) {
            1 -> "大学圈"
            2 -> "院系圈"
            3 -> "班级圈"
            4 -> "宿舍圈"
            5 -> "兼职圈"
            6 -> "实习圈"
            7 -> "就业圈"
            8 -> "学习圈"
            9 -> "考研圈"
            10 -> "导师圈"
            11 -> "联谊会"
            12 -> "社团"
            13 -> "学生会"
            14 -> "生活圈"
            else -> "个人圈"
        }
        request.tag = tag
        // Index 15 becomes the only circle with public = 1 and keeps its name as its tag. For
        // example, index 3 is sent with public = 0 and tag "1".
        if (index == 15) {
            request.public = 1
        } else {
            request.public = 0
            request.tag = "1"
        }
        // The response is ignored either way, so a circle that fails to create is neither reported
        // nor retried.
        Tina.build().call(request).callBack(object : TinaSingleCallBack<MyCircleListResponse> {
            override fun onSuccess(t: MyCircleListResponse?) {

            }

            override fun onFail(exception: TinaException) {
            }
        }).request()
    }
}
