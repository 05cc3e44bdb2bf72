/*
 * Text view used as a verification-code button that shows a countdown and colours itself by two
 * flags: whether the phone number is valid and whether the countdown has ended. Callers report
 * phone validity through changeVerifyState(boolean), start a 60-second countdown with startTimer,
 * and query isTimerFinished. The text takes the primary colour only when both flags hold.
 */
package com.telmemex.yh.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telmemex.yh.R;

public class VerifyCodeTextView extends AppCompatTextView {

    private Runnable runnable;
    private Handler handler;
    // 手机号输入是否正确标记
    protected boolean phoneNumCorrectFlag = false;
    // 计时器是否结束标记
    protected boolean timerFinishFlag = true;
    /**
     * The field initialiser runs after the super constructor, so resources are available here.
     */
    protected int primaryColor = getResources().getColor(R.color.lib_login_sdk_colorPrimary);

    public VerifyCodeTextView(Context context) {
        super(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrimaryColor(int primaryColor){
        this.primaryColor = primaryColor;
        changeVerifyState();
    }

    /**
     * 改变验证码的状态（可点击和不可点击）
     * @param correctPhoneNum 手机号是否正确
     */
    public void changeVerifyState(boolean correctPhoneNum) {
        this.phoneNumCorrectFlag = correctPhoneNum;
        if (correctPhoneNum && timerFinishFlag) {
            this.setTextColor(primaryColor);
        } else {
            this.setTextColor(getResources().getColor(R.color.lib_login_sdk_B3B3B3));
        }
    }

    /**
     * 改变验证码的状态（可点击和不可点击）
     */
    private void changeVerifyState() {
        changeVerifyState(phoneNumCorrectFlag);
    }


    //开启计时器
    public void startTimer() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        // Removing the pending callback first keeps two countdowns from posting updates at once.
        startTimer(60);
    }


    /**
     * 开启倒计时，每秒刷新一次剩余秒数
     */
    private void startTimer(final int seconds) {
        if(null == handler){
            // Handler() binds to the looper of the thread that first starts the timer, so that
            // thread must have a looper, usually the main thread.
            handler = new Handler();
        }
        runnable =  new Runnable() {
            @Override
            public void run() {
                //每秒次数减一
                int sec = seconds -1;
                if (sec <=0) {
                    //若次数为0，还原文本，开启相应点击事件
                    VerifyCodeTextView.this.setText(getContext().getString(R.string
                            .lib_login_sdk_re_acquisition));
                    //设置计时器标志为true
                    timerFinishFlag =  true;
                    //改变验证码状态
                    changeVerifyState();
                } else {
                    //开启计时器
                    VerifyCodeTextView.this.setText(getContext().getString(R.string
                            .lib_login_sdk_verify_code_re_request, String.valueOf(sec)));
                    //设置计时器标志为false
                    timerFinishFlag =  false;
                    //改变验证码状态
                    changeVerifyState();
                    // Each tick schedules the next by calling startTimer again, which redraws the
                    // same number and posts another one-second delay; from 60 the text runs 60,
                    // 59, ... 1, and the tick after 1 gives 0 and shows the re-acquire text, about
                    // 60 seconds in all.
                    startTimer(sec);
                }
            }
        };
        this.setText(this.getContext().getString(R.string.lib_login_sdk_verify_code_re_request
                , String.valueOf(seconds)));
        timerFinishFlag =  false;
        changeVerifyState();
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Only stops the pending tick; timerFinishFlag stays false and the text keeps the last number
     * shown.
     */
    public void cancelTimer() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
    }

    public boolean isTimerFinished(){
        return timerFinishFlag;
    }
}
