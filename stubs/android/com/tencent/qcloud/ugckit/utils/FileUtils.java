// Stand-in for UGCKit's FileUtils (the vendor module, not served): copies a file.
package com.tencent.qcloud.ugckit.utils;

import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Copies from to to, replacing it; false when the copy failed. */
    public static boolean copyFile(String from, String to) {
        try {
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "copy " + from + " -> " + to + " failed", e);
            return false;
        }
    }
}
