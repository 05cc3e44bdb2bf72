package com.telmemex.yh.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * @Package: com.telmemex.yh.utils
 * @ClassName: ToastUtils
 * @Description: Toast 工具类
 */
public class ToastUtils {

    /**
     * ----------------------- Toast 强制显示控制(如果上一个Toast没消失，则继续显示Toast) --------------------
     **/
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Shared single Toast, reused so that a new message replaces the shown text instead of
     * queueing.
     */
    private static Toast toast;
    /**
     * Bound to the looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler();
    private static Runnable run = new Runnable() {
        @Override
        public void run() {
            // Clears the shared toast so that the next call creates a new one.
            toast.cancel();
            toast = null;
        }
    };

    /**
     * 显示 Toast
     *
     * @param context  上下文
     * @param msg      内容
     * @param duration 显示时长
     */
    private static void toast(Context context, CharSequence msg, int duration) {
        if (msg == null) {
            return;
        }
        // Drops the pending hide so the toast stays up for the full time of the newest message.
        handler.removeCallbacks(run);
        // Any duration other than the two constants gives 1000 ms.
        int hideDelay = 1000;
        switch (duration) {
            case LENGTH_SHORT:
                hideDelay = 2000;
                break;
            case LENGTH_LONG:
                hideDelay = 3000;
                break;
        }
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, duration);
        }
        // The hide is posted before show(), and the delay counts from this call.
        handler.postDelayed(run, hideDelay);
        toast.show();
    }

    /**
     * Toast提示框 强制显示
     *
     * @param context
     * @param msg      显示信息
     * @param duration LENGTH_SHORT / LENGTH_LONG
     */
    public static void show(Context context, CharSequence msg, int duration) throws NullPointerException {
        if (context == null) {
            return;
        }
        toast(context, msg, duration);
    }

    /**
     * Toast提示框 强制显示
     *
     * @param context
     * @param resId    显示信息
     * @param duration LENGTH_SHORT / LENGTH_LONG
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        toast(context, context.getResources().getString(resId), duration);
    }

    /**
     * Toast提示框 强制显示
     *
     * @param context
     * @param msg     显示信息
     */
    public static void show(Context context, CharSequence msg) {
        if (context == null) {
            return;
        }
        toast(context, msg, LENGTH_SHORT);
    }
}
