// Stand-in for XPopup's XPopupUtils (com.lxj.xpopup, not served): screen measurements.
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {
    /** The screen height in px. */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
