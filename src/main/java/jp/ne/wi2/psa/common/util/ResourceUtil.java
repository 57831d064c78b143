/*
 * Static shortcuts that resolve resource ids against PSAApp.getContext(), so callers need no
 * Context but that application context must already be set.
 */
package jp.ne.wi2.psa.common.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import jp.ne.wi2.psa.PSAApp;

public class ResourceUtil {
    public static String getString(int id) {
        return PSAApp.getContext().getResources().getString(id);
    }

    public static Integer getInteger(int id) {
        return PSAApp.getContext().getResources().getInteger(id);
    }

    public static boolean getBoolean(int id) {
        return PSAApp.getContext().getResources().getBoolean(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(PSAApp.getContext(), id);
    }

    public static Drawable getDrawable(int id) {
        //noinspection deprecation
        return PSAApp.getContext().getResources().getDrawable(id);
    }
}
