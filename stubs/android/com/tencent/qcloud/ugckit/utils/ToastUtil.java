// Stand-in for UGCKit's ToastUtil (the vendor module, not served): a short Toast on the app context, on the main thread.
package com.tencent.qcloud.ugckit.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.ugckit.UGCKit;

public class ToastUtil {

    public static void toastShortMessage(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(UGCKit.getAppContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> toastShortMessage(message));
        }
    }
}
