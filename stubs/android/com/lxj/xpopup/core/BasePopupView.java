// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served): a popup view that shows itself.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    /** Whether the screen behind the popup is dimmed; set by XPopup.Builder. */
    public boolean hasShadowBg = true;

    public BasePopupView(Context context) {
        super(context);
    }

    public abstract BasePopupView show();
}
