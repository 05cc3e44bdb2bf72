// Stand-in for the ShanYan SDK's OneKeyLoginListener (carrier sign-in service, not rebuilt): the outcome of a sign-in on the auth page.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
