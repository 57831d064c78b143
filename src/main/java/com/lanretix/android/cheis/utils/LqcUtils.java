package com.lanretix.android.cheis.utils;

import android.content.Context;

/**
 * Helpers of the LQC measurement mode. LQC exists only in the "lqc" flavour
 * (CommonUtils.isLqcAvailable()); in this flavour neither helper has anything to do.
 */
public class LqcUtils {
    private static final String TAG = "LqcUtils";

    /**
     * Whether the LQC run lets this auto log start. Without LQC there is no LQC run.
     */
    public static boolean checkAndSetLqcAutoLogDataActivity(Context context, int logType, int autoLogProtocol) {
        Log.d(TAG, "checkAndSetLqcAutoLogDataActivity(): " + logType + ", " + autoLogProtocol);
        return CommonUtils.isLqcAvailable() && SharedPreferencesUtils.getEnableLqcLogRunning(context);
    }

    /**
     * Hands a measurement result to the LQC run. Without LQC the result is only logged.
     */
    public static void sendMeasurementResult(Context context, String startDateTime, String endDateTime,
            int connectTime, int result, int activeLogType, int autoLogProtocol) {
        Log.d(TAG, "sendMeasurementResult(): " + startDateTime + " - " + endDateTime + ", " + connectTime
                + ", " + result + ", " + activeLogType + ", " + autoLogProtocol);
    }
}
