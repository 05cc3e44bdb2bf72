// Stand-in for UGCKit's LogReport (the vendor module, not served): writes the play reports to the log.
package com.tencent.qcloud.ugckit.utils;

import android.util.Log;

public class LogReport {
    private static final String TAG = "LogReport";
    private static final LogReport sInstance = new LogReport();

    public static LogReport getInstance() {
        return sInstance;
    }

    public void reportVodPlaySucc(int event) {
        Log.i(TAG, "vod play success, event " + event);
    }

    public void reportVodPlayFail(int event) {
        Log.w(TAG, "vod play failed, event " + event);
    }
}
