package com.shengqugames.yumeirocast;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the system for runtime permissions; the answer comes back through the activity's
 * onRequestPermissionsResult with the given request code.
 */
public class PermissionsTool {
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
