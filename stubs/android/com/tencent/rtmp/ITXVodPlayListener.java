// Stand-in for the LiteAV SDK's ITXVodPlayListener (com.tencent.rtmp, a native device player, not rebuilt): player events.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
