/*
 * Starts a WeChat OAuth login requesting the user-info scope. The app must be installed and APP_ID
 * must register; otherwise a toast is shown and no request is sent.
 */
package com.telmemex.yh.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Package: com.telmemex.yh.utils
 * @ClassName: WeChatLoginUtils
 * @Description: 微信登录
 */
public class WeChatLoginUtils {
    public static void loginWeChat(Activity activity, String APP_ID, boolean isOnlyCode) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(activity, "你还未安装微信");
            return;
        }
        if (!api.registerApp(APP_ID)) {
            ToastUtils.show(activity, "发起微信登录失败");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is "onlyCode" or nothing, followed by the current time in milliseconds, so the
        // value carries whether isOnlyCode was set.
        req.state = (isOnlyCode ? "onlyCode" : "") + System.currentTimeMillis();
        api.sendReq(req);
    }
}
