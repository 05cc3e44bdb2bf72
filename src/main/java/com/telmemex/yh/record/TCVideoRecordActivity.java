package com.telmemex.yh.record;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.ugckit.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录制视频：由设备的相机应用录制，录好的文件拷进应用的 files 目录后打开编辑页面
 */
public class TCVideoRecordActivity extends FragmentActivity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app is asked once; a recreated screen keeps waiting for its result.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                ToastUtil.toastShortMessage("没有可用的相机");
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String path = data == null || data.getData() == null ? null : copyToFiles(data.getData());
            if (path != null) {
                Intent intent = new Intent(this, TCVideoEditerActivity.class);
                // The extras the caller gave, such as "word", go on to the editor.
                intent.putExtras(getIntent());
                intent.putExtra("key_video_editer_path", path);
                startActivity(intent);
            } else {
                ToastUtil.toastShortMessage("录制失败");
            }
        }
        finish();
    }

    /**
     * Copies the recorded video (a content:// or file:// uri) to files/record/ and returns the
     * copy's path, or null when it cannot be read.
     */
    private String copyToFiles(Uri uri) {
        File dir = new File(getFilesDir(), "record");
        dir.mkdirs();
        File dst = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return dst.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
