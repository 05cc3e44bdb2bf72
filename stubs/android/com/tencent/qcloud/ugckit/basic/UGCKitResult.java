// Stand-in for UGCKit's UGCKitResult (the vendor module, not served): the outcome of an edit.
package com.tencent.qcloud.ugckit.basic;

public class UGCKitResult {
    /** 0 is success. */
    public int errorCode;
    public String descMsg;
    public String outputPath;
    public String coverPath;
    /** true when the user chose 发布, false for 保存. */
    public boolean isPublish;
}
