package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;

/**
 * The app's own package information.
 */
public class PackageUtil {
    private static final String LOG_TAG = PackageUtil.class.getSimpleName();

    private PackageUtil() {
    }

    /**
     * The installed version name (e.g. "2.3.0"); "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "getVersionName", e);
            return "";
        }
    }

    /**
     * The User-Agent sent to the Wi2 access points' WISPr gateway: the browser form the gateway
     * expects, followed by the app's package and version.
     */
    public static String getWi2APUserAgent() {
        Context context = PSAApp.getContext();
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + context.getPackageName() + "/" + getVersionName(context);
    }
}
