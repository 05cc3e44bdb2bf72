// Stand-in for UGCKit's upload types (the vendor module, not served): parameters, result and listener of TXUGCPublish.
package com.tencent.qcloud.ugckit.module.upload;

public class TXUGCPublishTypeDef {

    /** A video upload: the video file and an optional cover file. */
    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    /** A single file upload (a picture, for instance). */
    public static class TXMediaPublishParam {
        public String signature;
        public String mediaPath;
    }

    /** retCode 0 is success; videoURL is the stored file's URL, coverURL the stored cover's (null without a cover). */
    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
