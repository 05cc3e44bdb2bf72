// Stand-in for UGCKit's Signature (the vendor module, not served): a local upload signature made from the time.
package com.tencent.qcloud.ugckit.utils;

public class Signature {

    /** The upload stand-in does not check it. */
    public static String getSign() {
        return "local-" + Long.toHexString(System.currentTimeMillis());
    }
}
