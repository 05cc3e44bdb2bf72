// Stand-in for UGCKit's VideoEditerSDK (the vendor module, not served): the video being edited and its duration.
package com.tencent.qcloud.ugckit.module.effect;

import android.media.MediaMetadataRetriever;

public class VideoEditerSDK {
    private static final VideoEditerSDK sInstance = new VideoEditerSDK();
    private String mVideoPath;
    private long mVideoDuration;

    public static VideoEditerSDK getInstance() {
        return sInstance;
    }

    /** Set by UGCKitVideoEdit.setVideoPath; reads the duration from the file (0 when it can't be read). */
    public void setVideoPath(String path) {
        mVideoPath = path;
        mVideoDuration = readDuration(path);
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /** Milliseconds. */
    public long getVideoDuration() {
        return mVideoDuration;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
