// Stand-in for the app's UGCKit video editor view (customised vendor module, not served): preview, 下一步, 发布 / 保存.
package com.tencent.qcloud.ugckit;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qcloud.ugckit.basic.UGCKitResult;
import com.tencent.qcloud.ugckit.module.editer.IVideoEditKit;
import com.tencent.qcloud.ugckit.module.editer.UGCKitEditConfig;
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK;
import com.tencent.qcloud.ugckit.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the first frame of the loaded video (dark when there is none) and a 下一步 button that calls
 * OnEditListener.onJoin(). showPublishDialog() offers 发布 / 保存, runs the matching PubCheckListener check and, when
 * the check continues, writes the output (a copy of the video and a cover frame in files/ugckit/) and reports it
 * through onEditCompleted. backPressed() reports onEditCanceled().
 */
public class UGCKitVideoEdit extends FrameLayout {
    private static final String TAG = "UGCKitVideoEdit";

    /** Checks run before the output is written; each continues by calling listener.onClick(null). */
    public interface PubCheckListener {
        void onPubCheck(View.OnClickListener listener);

        void onSaveCheck(View.OnClickListener listener);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ImageView mPreview;
    private UGCKitEditConfig mConfig;
    private String mVideoPath;
    private PubCheckListener mPubCheckListener;
    private IVideoEditKit.OnEditListener mOnEditListener;

    public UGCKitVideoEdit(Context context) {
        this(context, null);
    }

    public UGCKitVideoEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button next = new Button(context);
        next.setText("下一步");
        next.setOnClickListener(v -> {
            if (mOnEditListener != null) {
                mOnEditListener.onJoin();
            }
        });
        addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setConfig(UGCKitEditConfig config) {
        mConfig = config;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
        VideoEditerSDK.getInstance().setVideoPath(path);
    }

    /** Shows the video's first frame. */
    public void initPlayer() {
        mPreview.setImageBitmap(firstFrame(mVideoPath));
    }

    public void setPubCheckListener(PubCheckListener listener) {
        mPubCheckListener = listener;
    }

    public void setOnVideoEditListener(IVideoEditKit.OnEditListener listener) {
        mOnEditListener = listener;
    }

    /** The preview is a still frame, so there is nothing to play. */
    public void start() {
    }

    public void stop() {
    }

    public void release() {
        mOnEditListener = null;
        mPubCheckListener = null;
        mPreview.setImageBitmap(null);
    }

    public void backPressed() {
        if (mOnEditListener != null) {
            mOnEditListener.onEditCanceled();
        }
    }

    /** 发布 is offered only when the config says isPublish. */
    public void showPublishDialog() {
        String[] items = mConfig != null && mConfig.isPublish ? new String[]{"发布", "保存"} : new String[]{"保存"};
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> {
                    boolean publish = "发布".equals(items[which]);
                    View.OnClickListener generate = v -> generate(publish);
                    if (mPubCheckListener == null) {
                        generate.onClick(null);
                    } else if (publish) {
                        mPubCheckListener.onPubCheck(generate);
                    } else {
                        mPubCheckListener.onSaveCheck(generate);
                    }
                })
                .show();
    }

    /** Writes files/ugckit/video_<time>.mp4 (a copy of the video) and cover_<time>.jpg, then reports on the main thread. */
    private void generate(boolean publish) {
        UGCKitResult result = new UGCKitResult();
        result.isPublish = publish;
        File dir = new File(getContext().getFilesDir(), "ugckit");
        dir.mkdirs();
        long time = System.currentTimeMillis();
        File output = new File(dir, "video_" + time + ".mp4");
        File cover = new File(dir, "cover_" + time + ".jpg");
        if (mVideoPath != null && FileUtils.copyFile(mVideoPath, output.getPath()) && writeCover(cover)) {
            result.errorCode = 0;
            result.outputPath = output.getPath();
            result.coverPath = cover.getPath();
        } else {
            result.errorCode = -1;
            result.descMsg = "cannot write the output of " + mVideoPath;
        }
        mMainHandler.post(() -> {
            if (mOnEditListener != null) {
                mOnEditListener.onEditCompleted(result);
            }
        });
    }

    /** The video's first frame as a JPEG, or an empty file when no frame can be read. */
    private boolean writeCover(File cover) {
        Bitmap frame = firstFrame(mVideoPath);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            if (frame != null) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "cannot write the cover " + cover, e);
            return false;
        }
    }

    private static Bitmap firstFrame(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
