// Stand-in for UGCKit's WaterMarkConfig (the vendor module, not served): a watermark picture and where it goes.
package com.tencent.qcloud.ugckit.module.editer;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;

public class WaterMarkConfig {
    public Bitmap watermark;
    public TXVideoEditConstants.TXRect rect;
}
