// Stand-in for the ShanYan carrier one-key login SDK (a sign-in service, not rebuilt): this device has no carrier sign-in, so the auth page never opens.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    // There is no auth page to style.
    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    /** Answers the auth-page callback with 1023 (not opened) on the main thread; the login callback is never called. */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openLoginAuthListener, OneKeyLoginListener oneKeyLoginListener) {
        new Handler(Looper.getMainLooper()).post(() -> openLoginAuthListener.getOpenLoginAuthStatus(1023,
                "{\"innerCode\":1023,\"innerDesc\":\"no carrier one-key sign-in on this device\"}"));
    }
}
