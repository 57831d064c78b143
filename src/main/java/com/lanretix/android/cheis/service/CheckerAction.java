/*
 * Holds the broadcast action strings, event names and extra keys used with a checker service, plus
 * two classifiers that sort timer actions into a send-log group and a make-log group. Both
 * classifiers compare exact strings, return false for null, and write a debug line for each
 * outcome.
 */
package com.lanretix.android.cheis.service;

import com.lanretix.android.cheis.utils.Log;

public class CheckerAction {

    private static final String TAG = "CheckerAction";

    /** Prefix */
    private static final String ACTION_PREFIX = "com.lanretix.android.checker_android.MgrService.";

    /**
     * Each value is matched with equals, so a sender must use exactly this text, not the
     * constant's name.
     */
    public static final String DB_UPDATE = "com.lanretix.android.checker_android.DB_UPDATE";
    public static final String ROAMING_CHANGE = "com.lanretix.android.checker_android.ROAMING_CHANGE";
    public static final String WIFI_CONNECT = "com.lanretix.android.checker_android.WIFI_CONNECT";
    public static final String WIFI_DISCONNECT = "com.lanretix.android.checker_android.WIFI_DISCONNECT";
    public static final String REBOOT_CHECKER = "com.lanretix.android.checker_android.REBOOT_CHCECKER";
    public static final String SELF_RESTART = "com.lanretix.android.checker_android.SELF_RESTART";
    public static final String ACTION_UNRESTRICT_SHARED_LOG = "com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG";
    public static final String UNRESTRICT_STARTLOG = "com.lanretix.android.checker_android.UNRESTRICT_STARTLOG";
    public static final String ACTION_LQC_CATALOG_DOWNLOAD = "com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD";



    /**
     * Timer actions: isSendLogAction recognises the two send timers and isLogAction the auto, NR
     * boost and charge boost log timers; TP_LOG_TIME and DEBUG_LOG_COUNT_CHECK belong to neither
     * group.
     */
    public static final String AUTO_SEND_TIME = "com.lanretix.android.checker_android.AUTO_SEND_TIME";
    public static final String AUTO_SUBSEND_TIME = "com.lanretix.android.checker_android.AUTO_SUBSEND_TIME";
    public static final String AUTO_LOG_TIME = "com.lanretix.android.checker_android.AUTO_LOG_TIME";
    public static final String TP_LOG_TIME = "com.lanretix.android.checker_android.TP_LOG_TIME";
    public static final String NR_BOOST_LOG_TIME = "com.lanretix.android.checker_android.NR_BOOST_LOG_TIME";
    public static final String CHARGE_BOOST_LOG_TIME = "com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME";
    public static final String DEBUG_LOG_COUNT_CHECK = "com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK";

    /** MgrService Action */
    public static final String ACTION_FMS_EVENT  = "com.lanretix.android.checker_android.MgrService.action_fms_event";
    /**
     * These MgrService actions spell out the full text of ACTION_PREFIX rather than being built
     * from it.
     */
    public static final String ACTION_CALL_END   = "com.lanretix.android.checker_android.MgrService.action_call_end";
    public static final String ACTION_DETECTED_NULL   = "com.lanretix.android.checker_android.MgrService.action_detected_null";
    public static final String ACTION_LOG_DESTRUCTION = "com.lanretix.android.checker_android.MgrService.action_log_destruction";

    /** FMS event param */
    public static final String FMS_EVENT = "event";
    /** Extra params */
    public static final String EXTRA_AUTO_SEND_TIME = "extra_time";
    public static final String EXTRA_AUTO_LOG_TIME = "extra_log_time";

    /**
     * Event names for the send-log, shared-log, debug call-logging, resend, timeout and catalog
     * states; they are plain strings with no link to the action constants above.
     */
    public static final String EVENT_SENDLOG_START             = "sendlog_start";
    public static final String EVENT_SENDLOG_COMPLETED         = "sendlog_completed";
    public static final String EVENT_SENDLOG_NG                = "sendlog_ng";

    public static final String EVENT_ENTRY_SHARED_LOG =  "entry_shared_log";
    public static final String EVENT_RECEIVED_SHARED_LOG = "received_shared_log";

    public static final String EVENT_DEBUG_OFFHOOK_LOG_START  = "debug_offhook_log_start";
    public static final String EVENT_DEBUG_RINGING_LOG_START  = "debug_ringing_log_start";
    public static final String EVENT_MGR_SERVICE_UNAVAILABLE   = "mgr_service_unavailable";

	public static final String EVENT_RESENDLOG_START           = "resendlog_start";
    public static final String EVENT_SUBSENDLOG_START          = "subsendlog_start";

    public static final String EVENT_MAKE_LOG_TIMEOUT          = "make_log_timeout";

    public static final String EVENT_CFG_AUTO_UPDATE           = "cfg_auto_update";
    public static final String EVENT_CFG_DOWNLOAD_ERROR        = "cfg_download_error";
    public static final String EVENT_CFG_DOWNLOAD_COMPLETED    = "cfg_download_completed";
    public static final String EVENT_CFG_ERROR                 = "cfg_error";
    public static final String EVENT_CFG_LOADED                = "cfg_loaded";
    public static final String EVENT_CFG_CHECKER_OFF           = "cfg_checker_off";


    /**
     * Returns true only for AUTO_SEND_TIME and AUTO_SUBSEND_TIME. For example, AUTO_LOG_TIME gives
     * false here but true from isLogAction, so the two groups never overlap.
     */
    public static boolean isSendLogAction(String action) {
        // A null action returns false before equals is reached, where it would otherwise throw
        // NullPointerException.
        if(null == action){
            Log.d(TAG, "isSendLogAction(): action null");
            return false;
        }
        if (action.equals(CheckerAction.AUTO_SEND_TIME) ||
            action.equals(CheckerAction.AUTO_SUBSEND_TIME)) {
            Log.d(TAG, "isSendLogAction(): true");
            return true;
        } else {
            Log.d(TAG, "isSendLogAction(): false");
            return false;
        }
    }

    /**
     * Returns true for AUTO_LOG_TIME, NR_BOOST_LOG_TIME and CHARGE_BOOST_LOG_TIME; TP_LOG_TIME,
     * AUTO_SEND_TIME and null all give false.
     */
    public static boolean isLogAction(String action) {
        if(null == action){
            Log.d(TAG, "isLogAction(): action null");
            return false;
        }
        // Matching is exact and case-sensitive, so a constant with any extra suffix returns false.
        if (action.equals(CheckerAction.AUTO_LOG_TIME) ||
            action.equals(CheckerAction.NR_BOOST_LOG_TIME) ||
            action.equals(CheckerAction.CHARGE_BOOST_LOG_TIME)) {
            Log.d(TAG, "isLogAction(): true");
            return true;
        } else {
            Log.d(TAG, "isLogAction(): false");
            return false;
        }
    }
}
