/*
 * Reads the app's version name and code from the PackageManager into public static fields that
 * callers read directly. init must run before those fields are used; otherwise they still hold
 * null and 0.
 */
package com.telmemex.yh.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * @Package: com.telmemex.yh.utils
 * @ClassName: PackageUtils
 * @Description: 包信息
 */
public class PackageUtils {
    public static String VERSIONNAME = null;
    public static int VERSIONCODE = 0;
    public static String SIGNATURE = null;

    public static void init(Context context) {
        initVersionName(context);
        initVersionCode(context);
    }

    public static void initVersionName(Context context) {
        // The name is looked up only while unset; a failed lookup stores an empty string, so it is
        // not retried.
        if (VERSIONNAME == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                VERSIONNAME = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                VERSIONNAME = "";
            }
        }
    }

    public static void initVersionCode(Context context) {
        // Unlike the name, the code is read again on every call, and falls back to 0 if the
        // package is not found.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSIONCODE = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VERSIONCODE = 0;
        }
    }
}
