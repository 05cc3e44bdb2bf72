// Stand-in for the ShanYan SDK's OpenLoginAuthListener (carrier sign-in service, not rebuilt): whether the auth page opened (1000 = opened).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
