/*
 * Hosts the video edit screen around UGCKitVideoEdit, with publishing enabled in its config. The
 * six tool buttons open TCVideoEffectActivity with fragment types 1 to 6. The address and word
 * buttons open picker screens whose choices come back as EventBus events and fill tvCity and the
 * words list. When the kit joins, onJoin either opens the publish dialog or sends those words and
 * the city to the effect screen. Before publishing, the user picks a circle that is stored in
 * MyApp. A finished edit moves on to TCVideoPublisherActivity or back to MainActivity. EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.telmemex.yh.record;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qcloud.ugckit.UGCKitVideoEdit;
import com.tencent.qcloud.ugckit.basic.UGCKitResult;
import com.tencent.qcloud.ugckit.module.JoinFinishEvent;
import com.tencent.qcloud.ugckit.module.VideoGenerateKit;
import com.tencent.qcloud.ugckit.module.editer.IVideoEditKit;
import com.tencent.qcloud.ugckit.module.editer.UGCKitEditConfig;
import com.tencent.qcloud.ugckit.module.editer.WaterMarkConfig;
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK;
import com.tencent.qcloud.ugckit.utils.ToastUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tpa.client.tina.Tina;
import com.tpa.client.tina.TinaException;
import com.tpa.client.tina.callback.TinaSingleCallBack;
import com.telmemex.yh.MainActivity;
import com.telmemex.yh.MyApp;
import com.telmemex.yh.R;
import com.telmemex.yh.event.CicleRefreshEvent;
import com.telmemex.yh.event.SelectCityEvent;
import com.telmemex.yh.event.SelectWordEvent;
import com.telmemex.yh.map.SelectPostionActivity;
import com.telmemex.yh.network.request.CreateCircleRequest;
import com.telmemex.yh.network.request.MyAllCircleListRequest;
import com.telmemex.yh.network.response.CreateCircleResponse;
import com.telmemex.yh.network.response.MyCircleListResponse;
import com.telmemex.yh.pub.SelectWordActivity;
import com.telmemex.yh.widget.RoundDialog;

import java.util.ArrayList;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频编辑页面（背景音乐、动态特效、变速、滤镜、贴纸以及字幕等模块）
 * 编辑完成后跳转视频发布页面
 */

public class TCVideoEditerActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "TCVideoEditerActivity";
    private UGCKitVideoEdit mUGCKitVideoEdit;
    private TextView mTvSubtitle;
    private TextView mTvPaster;
    private TextView mTvFilter;
    private TextView mTvSpeed;
    private TextView mTvMotion;
    private TextView mTvBgm;
    private String mVideoPath;
    private TextView mTvAddAdress;
    private TextView mTvAddWord;
    private TextView tvWord;
    private TextView tvCity;
    /**
     * Text of the chosen phrase split into the lines tvWord lays it out on, capped at five lines;
     * it stays null until a word is picked and onJoin reads it.
     */
    ArrayList<String> words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Subscribe methods below receive the picker results only while registered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // requestWindowFeature inside this call must run before setContentView, so the order of
        // these calls matters.
        initWindowParam();
        setTheme(R.style.EditerActivityTheme);
        setContentView(R.layout.activity_video_editer);
        mUGCKitVideoEdit = findViewById(R.id.video_edit);
        mVideoPath = getIntent().getStringExtra("key_video_editer_path");
        UGCKitEditConfig ugcKitEditConfig = new UGCKitEditConfig();
        ugcKitEditConfig.isPublish = true;
        mUGCKitVideoEdit.setConfig(ugcKitEditConfig);
        // With no path extra, setVideoPath is skipped but initPlayer still runs.
        if (!TextUtils.isEmpty(mVideoPath)) {
            mUGCKitVideoEdit.setVideoPath(mVideoPath);
        }
        mUGCKitVideoEdit.initPlayer();
        // The kit passes its own continuation listener into each check; calling listener.onClick
        // lets it go on, so publishing waits for a circle choice and saving waits for the
        // watermark setup.
        mUGCKitVideoEdit.setPubCheckListener(new UGCKitVideoEdit.PubCheckListener() {
            @Override
            public void onPubCheck(View.OnClickListener listener) {
                showCircle(listener);
            }

            @Override
            public void onSaveCheck(View.OnClickListener listener) {
                WaterMarkConfig config = new WaterMarkConfig();
                config.watermark = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_water);
                TXVideoEditConstants.TXRect txRect = new TXVideoEditConstants.TXRect();
                txRect.width = 0.22f;
                // Offsets are fractions of the screen width; on a 1080 px wide screen x = 20/1080
                // ≈ 0.0185 and y = -10/1080 ≈ -0.0093, since y is also divided by the width.
                txRect.x = 20F / QMUIDisplayHelper.getScreenWidth(TCVideoEditerActivity.this);
                txRect.y = -10F / QMUIDisplayHelper.getScreenWidth(TCVideoEditerActivity.this);
                config.rect = txRect;
                VideoGenerateKit.getInstance().setWaterMark(config);
                listener.onClick(null);

            }
        });

        mTvBgm = findViewById(R.id.tv_bgm);
        mTvMotion = findViewById(R.id.tv_motion);
        mTvSpeed = findViewById(R.id.tv_speed);
        mTvFilter = findViewById(R.id.tv_filter);
        mTvPaster = findViewById(R.id.tv_paster);
        mTvSubtitle = findViewById(R.id.tv_subtitle);
        mTvBgm.setOnClickListener(this);
        mTvMotion.setOnClickListener(this);
        mTvSpeed.setOnClickListener(this);
        mTvFilter.setOnClickListener(this);
        mTvPaster.setOnClickListener(this);
        mTvSubtitle.setOnClickListener(this);

        mTvAddAdress = findViewById(R.id.tv_addAdress);
        mTvAddWord = findViewById(R.id.tv_addWord);
        tvWord = findViewById(R.id.tv_word);
        tvCity = findViewById(R.id.tv_city);

        // Both a denied and a granted location permission open SelectPostionActivity; closing or
        // finishing the prompt does nothing.
        mTvAddAdress.setOnClickListener(v ->
                HiPermission.create(TCVideoEditerActivity.this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Intent intent = new Intent(TCVideoEditerActivity.this, SelectPostionActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Intent intent = new Intent(TCVideoEditerActivity.this, SelectPostionActivity.class);
                        startActivity(intent);
                    }
                })
        );

        // The chosen phrase comes back as a SelectWordEvent handled by onWordSelect.
        mTvAddWord.setOnClickListener(v -> {
            Intent intent = new Intent(TCVideoEditerActivity.this, SelectWordActivity.class);
            startActivity(intent);
        });

        // Makes sure the user has at least one circle before publishing needs the circle list.
        getCicleAndCreate();
        initData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordSelect(SelectWordEvent event) {
        tvWord.setText(event.word);
        Layout textLayout = tvWord.getLayout();
        int lineCount = tvWord.getLineCount();
        words = new ArrayList<>();
        int lineStart = 0;
        for (int i = 0; i < lineCount; i++) {
            int lineEnd = textLayout.getLineEnd(i);
            words.add(event.word.substring(lineStart, lineEnd));
            lineStart = lineEnd;
        }
        // 最多保留5行，第5行末尾截断并加省略号
        if (words.size() > 5) {
            ArrayList<String> cappedWords = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                String word = words.get(i);
                if (i == 4){
                    // The fifth line loses its last 4 characters and gains "...". For example,
                    // "abcdefgh" becomes "abcd...", and a line of 4 characters or fewer is "...".
                    cappedWords.add(word.substring(0,Math.max(0,word.length()-4))+"...");
                }else  {
                    cappedWords.add(word);
                }
            }
            words = cappedWords;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCitySelect(SelectCityEvent event) {
        // onJoin reads this text, so an empty city counts as no city.
        tvCity.setText(event.city);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinFinish(JoinFinishEvent event) {
        mTvAddAdress.setVisibility(View.GONE);
        mTvAddWord.setVisibility(View.GONE);
        tvWord.setVisibility(View.GONE);
        tvCity.setVisibility(View.GONE);
        mUGCKitVideoEdit.showPublishDialog();
    }


    /**
     * Fetches the user's circles; when the list is null or empty it creates one public default
     * circle and posts CicleRefreshEvent once that succeeds. Failures of either call are ignored.
     */
    private void getCicleAndCreate() {
        MyAllCircleListRequest request = new MyAllCircleListRequest();
        Tina.build().call(request).callBack(new TinaSingleCallBack<MyCircleListResponse>() {
            @Override
            public void onSuccess(MyCircleListResponse response) {
                if (response.getData() == null || response.getData().size() == 0) {
                    CreateCircleRequest request = new CreateCircleRequest();
                    request.setAvatar("http://vod.example/circle/avatar.jpg");
                    request.setName("大学圈");
                    request.setTag("大学圈");
                    request.setPublic(1);
                    Tina.build().call(request).callBack(new TinaSingleCallBack<CreateCircleResponse>() {
                        @Override
                        public void onSuccess(CreateCircleResponse response) {
                            EventBus.getDefault().post(new CicleRefreshEvent());
                        }

                        @Override
                        public void onFail(TinaException exception) {
                        }
                    }).request();
                }
            }

            @Override
            public void onFail(TinaException exception) {

            }
        }).request();

    }

    /**
     * Fetches the circles again and lists only those the user administers or that are not public;
     * more than seven listed items turns on setMaxHeight. If the data is null no dialog appears,
     * so the kit's publish listener is never called.
     */
    private void showCircle(View.OnClickListener listener) {
        Tina.build().call(new MyAllCircleListRequest()).callBack(new TinaSingleCallBack<MyCircleListResponse>() {
            @Override
            public void onSuccess(MyCircleListResponse response) {
                if (response.getData() != null) {
                    RoundDialog dialog = new RoundDialog(TCVideoEditerActivity.this);
                    dialog.addTitle("请选择一个圈子");
                    int count = 0;
                    for (int i = 0; i < response.getData().size(); i++) {
                        MyCircleListResponse.Data data = response.getData().get(i);
                        if (data.getAdmin() || !data.getPublic()) {
                            dialog.addItem(data);
                            count++;
                        }
                    }
                    if (count >7){
                        dialog.setMaxHeight();
                    }
                    dialog.setOnContentItemClickListener((ownerDialog, clickItem) -> {
                        // scopeType is 1 for a public circle or one whose tags contain "1",
                        // otherwise 2. For example, a non-public circle with tags ["1"] gives 1,
                        // and one with no tags gives 2.
                        MyApp.scopeType = clickItem.getPublic()||(clickItem.getCircleTags()!=null&&clickItem.getCircleTags().size()>0&&clickItem.getCircleTags().contains("1"))?1:2;
                        MyApp.circleId = clickItem.getCircleId();
                        // The chosen scope and circle id are sent to Bugly as a caught exception
                        // so they show up in its logs.
                        CrashReport.postCatchedException(new Exception("选中圈子scopeType："+ MyApp.scopeType+"，circleId："+MyApp.circleId));
                        listener.onClick(null);
                    });


                    dialog.show();
                }
            }

            @Override
            public void onFail(TinaException exception) {
                ToastUtil.toastShortMessage(exception.getErrorMsg());
            }
        }).request();
    }


    private void initData() {

    }

    private void initWindowParam() {
        // requestWindowFeature only works before the content view is set, which is why onCreate
        // calls this before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player is rebuilt after any returning activity, including the effect screen started
        // with request code 2.
        mUGCKitVideoEdit.initPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The edit listener is attached only while the screen is resumed; onPause removes it, so
        // the kit's callbacks are not delivered while paused.
        mUGCKitVideoEdit.setOnVideoEditListener(mOnVideoEditListener);
        mUGCKitVideoEdit.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUGCKitVideoEdit.stop();
        mUGCKitVideoEdit.setOnVideoEditListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mUGCKitVideoEdit.release();
    }


    private IVideoEditKit.OnEditListener mOnVideoEditListener = new IVideoEditKit.OnEditListener() {
        @Override
        public void onEditCompleted(UGCKitResult result) {
            // Error code 0 means success; any other code only shows a toast and the screen stays
            // open.
            if (result.errorCode == 0) {
                startPreviewActivity(result);
            } else {
                ToastUtil.toastShortMessage("edit video failed. error code:" + result.errorCode + ",desc msg:" + result.descMsg);
            }
        }

        @Override
        public void onEditCanceled() {
            finish();
        }

        @Override
        public void onJoin() {
            // With no words and an empty city the publish dialog opens directly. Otherwise the
            // effect screen opens with type 6, passing the words, or an empty list when the first
            // line is empty, together with the city.
            if ((words == null || words.size() == 0)&&TextUtils.isEmpty(tvCity.getText().toString())){
                mUGCKitVideoEdit.showPublishDialog();
            }else {
                if (words!=null&&words.size() > 0 && !TextUtils.isEmpty(words.get(0))) {
                    startEffectActivity(6, words,tvCity.getText().toString());
                } else {
                    startEffectActivity(6, new ArrayList<>(),tvCity.getText().toString());
                }
            }
        }

    };

    private void startPreviewActivity(UGCKitResult result) {
        // With no output path nothing happens and the user stays on this screen.
        if (TextUtils.isEmpty(result.outputPath)) {
            return;
        }
        long duration = VideoEditerSDK.getInstance().getVideoDuration();
        // A publish result goes to the publisher with the output path, the cover path if there is
        // one, and the duration from the editor SDK; any other result returns to MainActivity.
        // Both paths close this screen.
        if (result.isPublish) {
            Intent intent = new Intent(getApplicationContext(), TCVideoPublisherActivity.class);
            intent.putExtra("key_video_editer_path", result.outputPath);
            if (!TextUtils.isEmpty(result.coverPath)) {
                intent.putExtra("coverpath", result.coverPath);
            }
            intent.putExtra("duration", duration);
            startActivity(intent);
            finish();

        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the kit and super is not called; the screen closes only if the kit
        // reports a cancel through onEditCanceled.
        mUGCKitVideoEdit.backPressed();
    }

    @Override
    public void onClick(View v) {
        // Maps each tool button to fragment types 1 to 6: background music, motion, speed, filter,
        // paster and subtitle.
        int id = v.getId();
        if (id == R.id.tv_bgm) {
            startEffectActivity(1);
        } else if (id == R.id.tv_motion) {
            startEffectActivity(2);
        } else if (id == R.id.tv_speed) {
            startEffectActivity(3);
        } else if (id == R.id.tv_filter) {
            startEffectActivity(4);
        } else if (id == R.id.tv_paster) {
            startEffectActivity(5);
        } else if (id == R.id.tv_subtitle) {
            startEffectActivity(6);
        }
    }

    private void startEffectActivity(int fragmentType) {
        Intent intent = new Intent(this, TCVideoEffectActivity.class);
        intent.putExtra("fragment_type", fragmentType);
        startActivityForResult(intent, 2);
    }

    /**
     * Same launch as the single-argument version, with the phrase lines and the city text added as
     * extras.
     */
    private void startEffectActivity(int fragmentType, ArrayList<String> words,String city) {
        Intent intent = new Intent(this, TCVideoEffectActivity.class);
        intent.putStringArrayListExtra("words", words);
        intent.putExtra("city", city);
        intent.putExtra("fragment_type", fragmentType);
        startActivityForResult(intent, 2);
    }
}
