// Stand-in for the XPopup library (com.lxj.xpopup, not served): the builder that sets up a custom popup.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        private boolean hasShadowBg = true;

        public Builder(Context context) {
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        // The popup's Dialog window lets the system move it with the keyboard, so this only chains.
        public Builder moveUpToKeyboard(boolean moveUpToKeyboard) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.hasShadowBg = hasShadowBg;
            return popupView;
        }
    }
}
