/*
 * Plain holder grouping one video item's playback URL, position, player, render view and play icon
 * as public mutable fields.
 */
package com.telmemex.yh.widget;

import android.view.View;
import android.widget.ImageView;

import com.tencent.rtmp.TXVodPlayer;

public class PlayerInfo {
    public String playURL;      // 视频播放地址
    public int pos;
    public boolean isBegin;
    public TXVodPlayer vodPlayer;// 视频播放器
    public View playerView;// 视频播放器渲染控件
    public ImageView playIcon;// 播放按钮图标
    public int reviewstatus;
}
