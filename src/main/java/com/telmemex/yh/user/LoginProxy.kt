/*
 * Runs login through the one-key login SDK and, once a server session is issued, sets up the
 * account's circles. toLogin opens the SDK auth page with the dialog theme from ConfigUtils, and
 * shows an SmsLoginDialog when the page reports a code it does not handle. A successful SDK result
 * is exchanged for a server session, whose fields are saved to MMKV and to the model's top-level
 * properties. Only then does checkCircle run, and it calls creatCircle for indices 1 to 15 when
 * the user has no circles.
 */
package com.telmemex.yh.user

import android.content.Context
import android.util.Log
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.event.LoginEvent
import com.telmemex.yh.model.OneKeyToken
import com.telmemex.yh.model.avatar
import com.telmemex.yh.model.nickname
import com.telmemex.yh.model.telephone
import com.telmemex.yh.model.token
import com.telmemex.yh.network.request.CreateCircleRequest
import com.telmemex.yh.network.request.MyAllCircleListRequest
import com.telmemex.yh.network.request.OnkeyLoginRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import com.telmemex.yh.network.response.OnkeyLoginResponse
import com.telmemex.yh.utils.ConfigUtils
import com.tpa.client.tina.utils.JSONHelper
import com.telmemex.yh.widget.SmsLoginDialog
import org.greenrobot.eventbus.EventBus

class LoginProxy {
    /**
     * Called on the success path only after the session and profile values have been stored, so an
     * implementation can read them.
     */
    open interface LoginCallBack {
        fun onLoginSuccess()
    }

    /**
     * 唤起登录弹窗
     */
    fun toLogin(context: Context, callBack: LoginCallBack?) {
        // The dialog is built up front and given the caller's callback, because the first SDK
        // lambda below shows or dismisses it depending on the code it receives.
        val dialog = SmsLoginDialog(context)
        dialog.callBack = callBack
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getDialogUiConfig(context));
        // The first lambda handles the code returned for opening the auth page, and the second
        // handles the code of the login attempt made on it.
        OneKeyLoginManager.getInstance().openLoginAuth(true, { code, result ->
            Log.d("=====CL:openLoginAuth1", "[" + code + "]" + result)
            try {
                // Code 1000 dismisses the dialog if it is showing, 1031 is left alone, and any
                // other code shows the dialog; exceptions from show or dismiss are caught and
                // dropped.
                if (code == 1000) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                } else if (code == 1031) {
                    //不处理
                } else {
                    dialog.show()
                }
            } catch (e: Exception) {
            }
        }) { code, result ->
            Log.d("=====CL:openLoginAuth2", "[" + code + "]" + result);

                // Only code 1000 goes on to the server; any other code in this callback is logged
                // and nothing else happens.
                if (code == 1000) {
                    // The SDK result string is parsed as JSON into OneKeyToken, and its token is
                    // the only value sent in OnkeyLoginRequest.
                    val tokenEntity = JSONHelper.jsonToObject(result, OneKeyToken::class.java) as OneKeyToken
                    val tina = Tina.build()
                    val request = OnkeyLoginRequest()
                    request.token = tokenEntity?.token
                    tina.call(request)
                        .callBack(object : TinaSingleCallBack<OnkeyLoginResponse> {
                            override fun onSuccess(bean: OnkeyLoginResponse?) {
                                // A response without data does nothing at all: no values are
                                // stored, the callback is not called, no event is posted and no
                                // circle check runs.
                                if (bean?.data != null) {
                                    // The session id is stored under the MMKV key "token", the
                                    // same key SettingsActivity and SignOutActivity remove on
                                    // logout; null profile fields become empty strings in the
                                    // model.
                                    MMKV.defaultMMKV().putString("token", bean.data?.sessionId)
                                    nickname = bean.data?.nickname ?: ""
                                    telephone = bean.data?.telephone?:""
                                    avatar = bean.data?.avatar ?: ""
                                    token = bean.data?.sessionId ?: ""
                                    // The caller's callback and LoginEvent both fire before
                                    // checkCircle starts, so listeners see the stored profile
                                    // before any default circles exist.
                                    callBack?.onLoginSuccess()
                                    EventBus.getDefault().post(LoginEvent())
                                    checkCircle()
                                }
                            }
                            override fun onFail(e: TinaException) {
                                // A failed server login only shows a toast with the error message,
                                // and nothing is stored.
                                ToastUtil.toastShortMessage("登录失败:" + e.errorMsg)
                            }
                        })
                        .request()
                }
        }
    }

    /**
     * 没有圈子时创建默认圈子
     */
    fun checkCircle() {
        // Circles are created only when the list comes back null or empty; if the user has even
        // one circle, or the request fails, nothing is created.
        Tina.build().call(MyAllCircleListRequest())
            .callBack(object : TinaSingleCallBack<MyCircleListResponse> {
                override fun onSuccess(bean: MyCircleListResponse) {
                    if (bean.data != null && bean.data!!.isNotEmpty()) {

                    } else {
                        (1..15).forEach {
                            creatCircle(it)
                        }
                    }
                }

                override fun onFail(e: TinaException) {
                }
            })
            .request()
    }

    /**
     * Builds one create request from the index. Indices 1 to 14 each select a fixed avatar and
     * name, and any other index, which here is only 15, falls through to the else branches with
     * the default avatar and the else name. For example, index 3 gets the third avatar and name,
     * then public 0 and tag "1". Index 15 gets the default avatar, public 1, and a tag equal to
     * its name.
     */
    private fun creatCircle(index: Int) {
        val request = CreateCircleRequest()
        request.avatar = when (index) {
            1 -> "http://vod.example/circle/avatar1.jpg"
            2 -> "http://vod.example/circle/avatar2.jpg"
            3 -> "http://vod.example/circle/avatar3.jpg"
            4 -> "http://vod.example/circle/avatar4.jpg"
            5 -> "http://vod.example/circle/avatar5.jpg"
            6 -> "http://vod.example/circle/avatar6.jpg"
            7 -> "http://vod.example/circle/avatar7.jpg"
            8 -> "http://vod.example/circle/avatar8.jpg"
            9 -> "http://vod.example/circle/avatar9.jpg"
            10 -> "http://vod.example/circle/avatar10.jpg"
            11 -> "http://vod.example/circle/avatar11.jpg"
            12 -> "http://vod.example/circle/avatar12.jpg"
            13 -> "http://vod.example/circle/avatar13.jpg"
            14 -> "http://vod.example/circle/avatar14.jpg"
            else -> "http://vod.example/circle/avatar_default.jpg"
        }
        request.name = when (index) {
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

        // For every index the tag starts as a copy of the name, but the branch below overwrites it
        // for indices 1 to 14.
        request.tag = when (index) {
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

        // Only index 15 gets public = 1 and keeps its tag. All others get public = 0 and tag
        // "1".
        if (index==15) {
            request.public = 1
        } else {
            request.public = 0
            request.tag = "1"
        }
        // Both outcomes of the create call are ignored, so a failed creation leaves that circle
        // missing with no retry or message.
        Tina.build().call(request)
            .callBack(object : TinaSingleCallBack<MyCircleListResponse> {
                override fun onSuccess(bean: MyCircleListResponse?) {
                }

                override fun onFail(e: TinaException) {
                }
            })
            .request()
    }

}
