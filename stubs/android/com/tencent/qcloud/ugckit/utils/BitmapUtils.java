// Stand-in for UGCKit's BitmapUtils (the vendor module, not served): loads a video's cover into the view with Glide.
package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {

    /** Shows the cover at url in view; the drawable defaultResId stands while it loads and when it fails. */
    public static void blurBgPic(Context context, ImageView view, String url, int defaultResId) {
        Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(view);
    }
}
