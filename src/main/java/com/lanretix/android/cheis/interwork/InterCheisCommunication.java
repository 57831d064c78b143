/*
 * Coordinates between packages through broadcasts to settle which one acts as the Cheiser.
 * sendProbeCheiserCandidateBroadcast starts an ordered broadcast. Its initial result bundle
 * describes this package, and CheiserCandidateResultReceiver gets the bundle once every receiver
 * in the chain has run. sendNotifyCheiserBroadcast announces a chosen package and its major
 * version. Both do nothing below Android Q. getCheisMajorVersion supplies the version placed in
 * the probe bundle.
 */
package com.lanretix.android.cheis.interwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.receiver.CheiserCandidateResultReceiver;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class InterCheisCommunication {
    private static final String LOG_TAG = "InterCheisCommunication";

    public static final int CHEIS_STATUS_NOT_CHEISER    = 0;
    public static final int CHEIS_STATUS_CHEISER        = 1;

    //Intent Actions & Keys for Cheiser Candidate communication.
    public static final String INTENT_ACTION_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE";
    public static final String INTENT_ACTION_NOTIFY_CHEISER  = "com.lanretix.android.cheis.action.NOTIFY_CHEISER";
    public static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "com.lanretix.android.cheis.extra.PACKAGE_NAME";
    public static final String INTENT_EXTRA_KEY_CHEIS_MAJOR_VERSION = "com.lanretix.android.cheis.extra.CHEIS_MAJOR_VERSION";

    /**
     * These four keys name entries in the probe's result extras bundle. The INTENT_EXTRA keys
     * above go on the notify intent instead.
     */
    public static final String BUNDLE_KEY_PACKAGE_NAME = "package_name";
    public static final String BUNDLE_KEY_CHEIS_MAJOR_VERSION = "cheis_major_version";
    public static final String BUNDLE_KEY_CATALOG_LAST_MODIFIED = "catalog_last_modified";
    public static final String BUNDLE_KEY_CHEIS_PRIORITY = "cheis_priority";

    /*
    The method sendProbeCheiserCandidateBroadcast() sends broadcast message to Cheis Related Packages to check whether the device
    is Cheiser or Not.
    */
    public static void sendProbeCheiserCandidateBroadcast(Context context, boolean isCheisServiceRunning, int cheisPriority) {
        Log.d(LOG_TAG, "sendProbeCheiserCandidateBroadcast(): cheisServiceRunning = " + isCheisServiceRunning + ", priority = " + cheisPriority);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(INTENT_ACTION_PROBE_CHEISER_CANDIDATE);
            Bundle bundle = new Bundle();
            // Both branches fill all four keys, so the bundle always has the same shape. When the
            // service is not running, the entry carries an empty name, zero version, zero catalog
            // time and Integer.MAX_VALUE as priority.
            if (isCheisServiceRunning) {
                bundle.putString(BUNDLE_KEY_PACKAGE_NAME, context.getPackageName());
                bundle.putInt(BUNDLE_KEY_CHEIS_MAJOR_VERSION, getCheisMajorVersion(context));
                bundle.putLong(BUNDLE_KEY_CATALOG_LAST_MODIFIED, SharedPreferencesUtils.getCatalogLastModified(context));
                bundle.putInt(BUNDLE_KEY_CHEIS_PRIORITY, cheisPriority);
            } else {
                bundle.putString(BUNDLE_KEY_PACKAGE_NAME, "");
                bundle.putInt(BUNDLE_KEY_CHEIS_MAJOR_VERSION, 0);
                bundle.putLong(BUNDLE_KEY_CATALOG_LAST_MODIFIED, 0);
                bundle.putInt(BUNDLE_KEY_CHEIS_PRIORITY, Integer.MAX_VALUE);
            }
            // The call has no permission and no scheduler, so the final receiver runs on the main
            // thread. It starts with result code RESULT_OK, no result data and the bundle as
            // initial extras. Receivers along the chain can read and replace these extras before
            // the final receiver sees them. The intent names no package or component.
            context.sendOrderedBroadcast(intent, null, new CheiserCandidateResultReceiver(), null, Activity.RESULT_OK, null, bundle);
        }
    }

    public static void sendNotifyCheiserBroadcast(Context context, String cheiserPackage, int majorVersion) {
        Log.d(LOG_TAG, "sendNotifyCheiserBroadcast()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(INTENT_ACTION_NOTIFY_CHEISER);
            intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, cheiserPackage);
            intent.putExtra(INTENT_EXTRA_KEY_CHEIS_MAJOR_VERSION, majorVersion);
            // This ordered send has no result receiver. The debug mirror follows it with the same
            // package and version.
            context.sendOrderedBroadcast(intent, null);
            DebugIntent.sendNotifyCheiserCommunicationBroadcast(context, cheiserPackage, majorVersion);
        }
    }

    public static int getCheisMajorVersion(Context context) {
        int cheisMajorVersion;
        // The checks run in order, and the first match wins. If isLqcAvailable is true the result
        // is 200 even when Checker V3 is installed. With only Checker V3 installed it is 1, and
        // with neither it is 55.
        if (CommonUtils.isLqcAvailable()) {
            cheisMajorVersion = 200;
        } else if (CommonUtils.isCheckerV3Installed(context)) {
            cheisMajorVersion = 1;
        } else {
            cheisMajorVersion = 55;
        }
        Log.d(LOG_TAG, "getCheisMajorVersion(): " + cheisMajorVersion);
        return cheisMajorVersion;
    }

}
