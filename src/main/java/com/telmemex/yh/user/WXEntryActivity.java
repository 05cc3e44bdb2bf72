/*
 * Receives WeChat SDK callbacks for login and share requests, turns each into a UserInfoEntity or
 * ShareEntity event on the default EventBus, then closes itself. onCreate and onNewIntent hand the
 * launching intent to the SDK, which calls back onReq or onResp, and onResp does its work on a
 * fresh background thread. A successful login either posts the raw authorization code or exchanges
 * it over HTTP with OkHttp for an access token and openid, posting a failure event when that
 * exchange fails. The api field is set in onCreate and onNewIntent relies on it.
 */
package com.telmemex.yh.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telmemex.yh.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    //微信登录
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msdy_login_activity_wechat);

        // Sizes the window to full width and the display's full pixel height so it fills the
        // screen.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels);

        // handleIntent reads the SDK extras in the intent and calls back onReq or onResp on this
        // activity.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the one the SDK just handled; api is
        // already set by onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 请求回调
     */
    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("MSDY", "onReq:" + baseReq);
        // Incoming requests are only logged, and the activity closes without answering them.
        callFinish();
    }

    /**
     * 响应回调
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("MSDY", "onResp:" + resp);
        // The handling runs off the UI thread, so every branch closes the activity through
        // callFinish, which posts the finish to the UI thread.
        new Thread() {
            @Override
            public void run() {
                if (resp instanceof SendAuth.Resp)        //授权回调
                {
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                    UserInfoEntity userInfoEntity = new UserInfoEntity();
                    // Only code 0 goes on to the token step; -4, -2 and any other code post a FAIL
                    // or CANCEL event straight away.
                    if (sendAuthResp.errCode == 0)        //授权成功
                    {
                        getAccessToken(sendAuthResp);
                    } else if (sendAuthResp.errCode == -4)//授权失败
                    {
                        userInfoEntity.setStateType(StateType.FAIL);
                        userInfoEntity.setInfo("登录失败,取消授权");
                        EventBus.getDefault().post(userInfoEntity);
                    } else if (sendAuthResp.errCode == -2) {                   //取消授权
                        userInfoEntity.setStateType(StateType.CANCEL);
                        userInfoEntity.setInfo("登录取消");
                        EventBus.getDefault().post(userInfoEntity);
                    } else {
                        userInfoEntity.setStateType(StateType.FAIL);
                        userInfoEntity.setInfo("登录失败,未知");
                        EventBus.getDefault().post(userInfoEntity);
                    }
                    // This runs as soon as getAccessToken returns, and the HTTP exchange it
                    // enqueues completes later, so the activity may already be finishing when the
                    // token event is posted.
                    callFinish();
                } else if (resp instanceof SendMessageToWX.Resp) {
                    Log.e("MSDY", "分享回调");
                    SendMessageToWX.Resp sendMessageResp = (SendMessageToWX.Resp) resp;
                    ShareEntity shareEntity = new ShareEntity();
                    shareEntity.setPlatformType(PlatformType.WeChat);
                    shareEntity.setStateType(StateType.SUCCESS);
                    shareEntity.setInfo("微信分享成功发起");
                    EventBus.getDefault().post(shareEntity);
                    callFinish();
                } else {
                    callFinish();
                }
            }
        }.start();

    }


    private void callFinish() {
        Log.e("MSDY", "====>callFinish");
        // Several paths, including the HTTP callbacks, can call this, and the check skips posting
        // another finish once the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WXEntryActivity.this.finish();
                }
            });
        }
    }


    private void getAccessToken(SendAuth.Resp sendAuthResp) {
        // A state containing onlyCode, e.g. "login_onlyCode", hands the caller the authorization
        // code in accessCode with no HTTP call and the profile fields null.
        if (!TextUtils.isEmpty(sendAuthResp.state) && sendAuthResp.state.contains("onlyCode")) {
            UserInfoEntity userInfoEntity = new UserInfoEntity();
            userInfoEntity.setPlatformType(PlatformType.WeChat);
            userInfoEntity.setStateType(StateType.SUCCESS);
            userInfoEntity.setInfo("onlyCode");
            userInfoEntity.setOpenId(null);
            userInfoEntity.setUserName(null);
            userInfoEntity.setUserHead(null);
            userInfoEntity.setGender(null);
            userInfoEntity.setAccessCode(sendAuthResp.code);
            EventBus.getDefault().post(userInfoEntity);
            return;
        }
        String url = getAccessTokenUrl(sendAuthResp);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so this method returns before
        // the token arrives.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("MSDY", "onFailure: " + e);
                postFail();
                callFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("MSDY", "onResponse: " + response);
                try {
                    // Any status other than 200, or an exception while reading or parsing, falls
                    // through to postFail after the finally block closes the response.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A reply without a token (WeChat's errcode reply) throws here and fails.
                        UserInfoEntity userInfoEntity = new UserInfoEntity();
                        userInfoEntity.setPlatformType(PlatformType.WeChat);
                        userInfoEntity.setStateType(StateType.SUCCESS);
                        userInfoEntity.setAccessCode(jsonObject.getString("access_token"));
                        userInfoEntity.setOpenId(jsonObject.getString("openid"));
                        jsonObject.optString("unionid");
                        // The success path returns without calling callFinish here; the finish
                        // comes from onResp.
                        EventBus.getDefault().post(userInfoEntity);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                postFail();
                callFinish();
            }
        });
    }

    /**
     * The failure event carries no platform type, unlike the success events.
     */
    private void postFail() {
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setStateType(StateType.FAIL);
        userInfoEntity.setInfo("登录失败,获取access_token失败");
        EventBus.getDefault().post(userInfoEntity);
    }

    // 通过code获取access_token的接口。
    private String getAccessTokenUrl(SendAuth.Resp sendAuthResp) {
        // Fills the appid, secret and code query parameters in that order, inserting the values as
        // given without URL encoding.
        return String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                getString(R.string.wx_appid), getString(R.string.wx_appkey), sendAuthResp.code);
    }

    // 获取用户信息的接口。
    private String getUserInfoUrl(String access_token, String openid) {
        return String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", access_token, openid);
    }
}
