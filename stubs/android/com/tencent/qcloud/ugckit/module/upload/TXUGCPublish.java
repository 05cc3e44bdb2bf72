// Stand-in for UGCKit's TXUGCPublish (the cloud upload, not rebuilt): stores the file under the app's files/upload/.
package com.tencent.qcloud.ugckit.module.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.ugckit.utils.FileUtils;

import java.io.File;

/**
 * Each publish copies its file(s) into getFilesDir()/upload/ and then reports, on the main thread, one
 * onPublishProgress and onPublishComplete: retCode 0 with the copies' file:// URLs, or retCode -1 with descMsg.
 */
public class TXUGCPublish {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;

    public TXUGCPublish(Context context) {
        mContext = context;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /** Reports the stored file's URL as videoURL. */
    public void publishMedia(TXUGCPublishTypeDef.TXMediaPublishParam param) {
        publish(param.mediaPath, null);
    }

    /** Reports the stored video's URL as videoURL and, when coverPath is set, the stored cover's as coverURL. */
    public void publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        publish(param.videoPath, param.coverPath);
    }

    private void publish(String path, String coverPath) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        File stored = store(path);
        File storedCover = TextUtils.isEmpty(coverPath) ? null : store(coverPath);
        long total = stored == null ? 0 : stored.length();
        if (stored == null || (!TextUtils.isEmpty(coverPath) && storedCover == null)) {
            result.retCode = -1;
            result.descMsg = "upload failed: cannot store " + (stored == null ? path : coverPath);
        } else {
            result.retCode = 0;
            result.videoURL = Uri.fromFile(stored).toString();
            result.coverURL = storedCover == null ? null : Uri.fromFile(storedCover).toString();
        }
        mMainHandler.post(() -> {
            if (mListener == null) {
                return;
            }
            if (result.retCode == 0) {
                mListener.onPublishProgress(total, total);
            }
            mListener.onPublishComplete(result);
        });
    }

    /** The copy of path in files/upload/, or null when it could not be made. */
    private File store(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File dir = new File(mContext.getFilesDir(), "upload");
        dir.mkdirs();
        File dst = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName());
        return FileUtils.copyFile(path, dst.getPath()) ? dst : null;
    }
}
