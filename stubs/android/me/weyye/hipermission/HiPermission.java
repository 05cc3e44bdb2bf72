// Stand-in for HiPermission (me.weyye.hipermission, not served): checks one runtime permission and asks the user for it when it isn't held.
package me.weyye.hipermission;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class HiPermission {
    private final Context context;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGuarantee(permission, 0);
            return;
        }
        // A view's context may wrap its activity.
        Context activity = context;
        while (!(activity instanceof FragmentActivity)) {
            activity = ((ContextWrapper) activity).getBaseContext();
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permission = permission;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "HiPermission").commitAllowingStateLoss();
    }
}
