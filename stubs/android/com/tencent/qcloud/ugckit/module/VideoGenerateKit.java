// Stand-in for UGCKit's VideoGenerateKit (the vendor module, not served): keeps the watermark set for the next output.
package com.tencent.qcloud.ugckit.module;

import com.tencent.qcloud.ugckit.module.editer.WaterMarkConfig;

public class VideoGenerateKit {
    private static final VideoGenerateKit sInstance = new VideoGenerateKit();
    private WaterMarkConfig mWaterMark;

    public static VideoGenerateKit getInstance() {
        return sInstance;
    }

    public void setWaterMark(WaterMarkConfig config) {
        mWaterMark = config;
    }
}
