// Stand-in for the app's UGCKit IVideoEditKit (customised vendor module, not served): the editor's listener type.
package com.tencent.qcloud.ugckit.module.editer;

import com.tencent.qcloud.ugckit.basic.UGCKitResult;

public interface IVideoEditKit {

    interface OnEditListener {
        /** The output is written (errorCode 0) or failed. */
        void onEditCompleted(UGCKitResult result);

        /** Back was pressed in the editor. */
        void onEditCanceled();

        /** 下一步 was pressed: the screen joins its overlays, then asks for showPublishDialog(). */
        void onJoin();
    }
}
