/*
 * Reads everything from the launching intent once, in onCreate: the title index and the optional
 * words and city. The result and JoinFinishEvent are sent only from the done button. Leaving with
 * back gives the caller the default canceled result and posts no event.
 */
package com.telmemex.yh.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.ugckit.module.JoinFinishEvent;
import com.telmemex.yh.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 特效页面：fragment_type 1 背景音乐、2 动态特效、3 变速、4 滤镜、5 贴纸、6 字幕。
 * 编辑页面的下一步带着字幕行（words）和城市（city）打开它时，显示这些内容，完成后通知编辑页面弹出发布框
 */
public class TCVideoEffectActivity extends FragmentActivity {
    private static final String[] TITLES = {"背景音乐", "动态特效", "变速", "滤镜", "贴纸", "字幕"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_effect);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvWords = findViewById(R.id.tv_words);
        TextView tvCity = findViewById(R.id.tv_city);
        // A missing fragment_type means 6, the last title; 3 gives TITLES[2]. A value outside 1..6
        // throws ArrayIndexOutOfBoundsException.
        tvTitle.setText(TITLES[getIntent().getIntExtra("fragment_type", 6) - 1]);

        // Only the editor's 下一步 passes city (and words), so its presence marks the joining step.
        boolean join = getIntent().hasExtra("city");
        ArrayList<String> words = getIntent().getStringArrayListExtra("words");
        String city = getIntent().getStringExtra("city");
        // Null or empty words leave tvWords as the layout has it; otherwise one word per line.
        if (words != null && !words.isEmpty()) {
            tvWords.setText(TextUtils.join("\n", words));
            tvWords.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(city)) {
            tvCity.setText(city);
            tvCity.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_done).setOnClickListener(v -> {
            // The result is set before finish so that the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
            if (join) {
                EventBus.getDefault().post(new JoinFinishEvent());
            }
        });
    }
}
