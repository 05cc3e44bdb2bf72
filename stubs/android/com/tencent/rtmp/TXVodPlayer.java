// Stand-in for the LiteAV SDK's TXVodPlayer (com.tencent.rtmp, a native device player, not rebuilt): keeps the url and the playing state and reports the events the app waits for.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    // The LiteAV event codes: first frame shown, playback began, loaded and waiting for resume().
    private static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_VOD_PLAY_PREPARED = 2013;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener mListener;
    private boolean mAutoPlay = true;
    private String mUrl;
    // Counts loads, so events of a load that was stopped or replaced are dropped.
    private int mLoad;
    private boolean mPlaying;
    private boolean mBegun;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setMute(boolean mute) {
    }

    /** Loads the url; plays it at once with autoPlay, otherwise reports it prepared and waits for resume(). */
    public void startPlay(String url) {
        mUrl = url;
        mLoad++;
        mPlaying = false;
        mBegun = false;
        if (mAutoPlay) {
            begin();
        } else {
            post(PLAY_EVT_VOD_PLAY_PREPARED);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void pause() {
        mPlaying = false;
    }

    public void resume() {
        begin();
    }

    public void stopPlay(boolean clearLastFrame) {
        mUrl = null;
        mLoad++;
        mPlaying = false;
    }

    // There is no media clock: a seek keeps the playing state.
    public void seek(int time) {
    }

    private void begin() {
        if (mUrl == null || mPlaying) {
            return;
        }
        mPlaying = true;
        if (!mBegun) {
            mBegun = true;
            post(PLAY_EVT_RCV_FIRST_I_FRAME);
            post(PLAY_EVT_PLAY_BEGIN);
        }
    }

    private void post(int event) {
        int load = mLoad;
        mHandler.post(() -> {
            if (mListener != null && load == mLoad) {
                mListener.onPlayEvent(this, event, new Bundle());
            }
        });
    }
}
