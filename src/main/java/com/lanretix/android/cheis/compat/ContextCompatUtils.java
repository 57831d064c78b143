package com.lanretix.android.cheis.compat;

import android.content.Context;

/**
 * Helper for accessing features in {@link Context}.
 * 
 */
public abstract class ContextCompatUtils {
    /**
     * Delegates directly to the framework call; the result is PackageManager.PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
