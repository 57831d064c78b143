/*
 * Tells whether code runs in the app's main process by comparing the current process name with the
 * package name.
 */
package jp.ne.wi2.psa.common.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class ProcessUtil {
    private static final String LOG_TAG = "ProcessUtil";

    private ProcessUtil() {
    }

    public static boolean isMainProcess(Context context) {
        boolean isMainProcess = false;

        String packageName = context.getPackageName();
        String processName = Application.getProcessName();
        Log.d(LOG_TAG, "Process: " + processName);
        // プロセス名とパッケージ名が一致
        if (packageName.equals(processName)) {
            isMainProcess = true;
        }

        return isMainProcess;
    }
}
