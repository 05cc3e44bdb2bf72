/*
 * Runs two stages in order, starting from onCreate. First UGCKit uploads the file at
 * key_video_editer_path with the cover at coverpath. Then, only on a zero retCode,
 * SaveVideoRequest records the returned urls on the server. mTvStatus shows upload progress and
 * then the saving stage. Any failure in either stage shows a toast and closes the screen. Success
 * posts PubVideoEvent with the circle id used and returns to MainActivity.
 */
package com.telmemex.yh.record;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;
import com.tencent.qcloud.ugckit.utils.Signature;
import com.tencent.qcloud.ugckit.utils.ToastUtil;
import com.tpa.client.tina.Tina;
import com.tpa.client.tina.TinaException;
import com.tpa.client.tina.callback.TinaSingleCallBack;
import com.telmemex.yh.MainActivity;
import com.telmemex.yh.MyApp;
import com.telmemex.yh.R;
import com.telmemex.yh.base.BaseResponse;
import com.telmemex.yh.event.PubVideoEvent;
import com.telmemex.yh.network.request.SaveVideoRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 视频发布页面：上传编辑好的视频和封面，再把视频保存到编辑页面选中的圈子（MyApp.circleId、MyApp.scopeType），
 * 成功后通知列表并回到主页面
 */
public class TCVideoPublisherActivity extends FragmentActivity {
    private TextView mTvStatus;
    /**
     * Kept because saveVideo reads the file's size after the upload.
     */
    private String mVideoPath;
    private TXUGCPublish mVideoPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publisher);
        mTvStatus = findViewById(R.id.tv_status);
        mVideoPath = getIntent().getStringExtra("key_video_editer_path");

        mVideoPublish = new TXUGCPublish(getApplicationContext());
        mVideoPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                // The guard avoids dividing by zero. The multiplication runs first in long, so
                // 3,000,000 of 12,000,000 bytes shows 25%.
                if (totalBytes > 0) {
                    mTvStatus.setText("正在上传 " + uploadBytes * 100 / totalBytes + "%");
                }
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                // A null result or a nonzero retCode counts as a failed upload, and nothing is
                // saved.
                if (result != null && result.retCode == 0) {
                    saveVideo(result);
                } else {
                    fail("上传失败");
                }
            }
        });
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = Signature.getSign();
        param.videoPath = mVideoPath;
        param.coverPath = getIntent().getStringExtra("coverpath");
        mVideoPublish.publishVideo(param);
    }

    private void saveVideo(TXUGCPublishTypeDef.TXPublishResult result) {
        mTvStatus.setText("正在保存");
        // The editor stores the picked circle in MyApp before it lets the publish go on.
        long circleId = MyApp.circleId == null ? 0 : MyApp.circleId;
        // A null MyApp.circleId is sent as 0, and the same value goes into PubVideoEvent.
        SaveVideoRequest request = new SaveVideoRequest();
        request.setVideoUrl(result.videoURL);
        request.setCoverUrl(result.coverURL);
        // A missing duration extra is sent as 0.
        request.setVideoDuration(getIntent().getLongExtra("duration", 0));
        // File.length() gives the size in bytes, or 0 if the file is gone.
        request.setVideoSize(new File(mVideoPath).length());
        request.setCircleId(circleId);
        // Read when the upload completes, not at launch, so it is whatever MyApp holds at that
        // moment.
        request.setScopeType(MyApp.scopeType);
        Tina.build().call(request).callBack(new TinaSingleCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.toastShortMessage("发布成功");
                PubVideoEvent event = new PubVideoEvent();
                event.circleId = circleId;
                EventBus.getDefault().post(event);
                Intent intent = new Intent(TCVideoPublisherActivity.this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are finished and
                // that instance receives the intent instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(TinaException exception) {
                fail("发布失败：" + exception.getErrorMsg());
            }
        }).request();
    }

    /**
     * Nothing is retried: the toast shows and the screen closes, back to the previous one.
     */
    private void fail(String message) {
        ToastUtil.toastShortMessage(message);
        finish();
    }
}
