// Stand-in for the LiteAV SDK's TXCloudVideoView (com.tencent.rtmp, a native device player, not rebuilt): the view a player renders into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing is rendered, so there is no renderer to pause, resume or free.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
