package com.lanretix.android.cheis.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretix.android.cheis.compat.ContextCompatUtils;

/**
 * Runtime permissions the measurements need: location (positioning, cell info) and phone state
 * (call state, network type).
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * @return true when every required permission is granted
     */
    public static boolean checkPermissions(Context context) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompatUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkPermissions(): not granted " + permission);
                return false;
            }
        }
        return true;
    }
}
