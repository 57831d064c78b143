/*
 * Sends optional diagnostic broadcasts that report stages of the app's setup, location, token and
 * state handling, but only while a stored flag allows it. setDebugIntentEnabled reads a boolean
 * extra from an incoming intent and stores it through Preference. Every send method then checks
 * that stored flag via isDebugIntentEnabled before doing anything beyond logging. Each broadcast
 * is built by createIntent, which sets the action and tags the package name, and most methods then
 * add one or two int extras. A separate free-text path, sendDebugMessageBroadcast, carries a
 * string and an optional color under its own action and extra keys.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;

public class DebugIntent {

    private static final String LOG_TAG = DebugIntent.class.getSimpleName();

    /**
     * All action strings except the debug-message one share this prefix, so changing it renames
     * every action a receiver has to match.
     */
    private static final String ACTION_PREFIX = "com.lanretix.android.klop.action.";
    private static final String ACTION_START_INITIAL_SETTING =
            ACTION_PREFIX +"AP";
    private static final String ACTION_INITIAL_SETTING_RESULT =
            ACTION_PREFIX +"APR";
    private static final String ACTION_START_LOCATION_SERVICE =
            ACTION_PREFIX +"GL";
    private static final String ACTION_GEOFENCE_STATE =
            ACTION_PREFIX +"GS";
    private static final String ACTION_GET_LOCATION_INFO =
            ACTION_PREFIX +"GLR";
    private static final String ACTION_START_SEND_LOCATION =
            ACTION_PREFIX +"SL";
    private static final String ACTION_SEND_LOCATION_RESULT =
            ACTION_PREFIX +"SLR";
    private static final String ACTION_START_REFRESH_KLOP_TOKEN =
            ACTION_PREFIX +"RT";
    private static final String ACTION_REFRESH_KLOP_TOKEN_RESULT =
            ACTION_PREFIX +"RTR";
    private static final String ACTION_START_REFRESH_AUID_TOKEN =
            ACTION_PREFIX +"UT";
    private static final String ACTION_GET_MASTERSLAVE_STATE =
            ACTION_PREFIX +"NM";
    private static final String ACTION_GET_PERMISSION_STATE =
            ACTION_PREFIX +"NP";
    private static final String ACTION_DELETE_PERMISSION =
            ACTION_PREFIX +"DP";
    private static final String ACTION_GET_PHASE_STATE =
            ACTION_PREFIX +"NPH";
    private static final String ACTION_GET_SERVICE_STATE =
            ACTION_PREFIX +"NSS";

    /**
     * Sits outside ACTION_PREFIX, as do its two extra keys, so free-text messages are matched
     * independently of the status actions.
     */
    private static final String ACTION_DEBUG_MESSAGE = "sg.debug.action";

    /**
     * Receivers read values by these exact key strings, so a key must stay in step with whatever
     * reads it on the receiving side.
     */
    private final static String EXTRA_COMMON = "extra001";
    private final static String EXTRA_INITIAL_SETTING_RESULT = "extra002";
    private final static String EXTRA_START_LOCATION_TYPE = "extra003";
    private final static String EXTRA_GEOFENCE = "extra004";
    private final static String EXTRA_GET_LOCATION_RESULT = "extra005";
    private final static String EXTRA_LOCATION_TYPE = "extra006";
    private final static String EXTRA_SEND_LOCATION_RESULT = "extra009";
    private final static String EXTRA_REFRESH_KLOP_TOKEN_RESULT = "extra010";
    private final static String EXTRA_MASTER_SLAVE_STATE = "extra011";
    private final static String EXTRA_PERMISSION_STATE = "extra012";
    private final static String EXTRA_PHASE_STATE = "extra013";
    private final static String EXTRA_SERVICE_STATE = "extra014";

    private static final String EXTRA_DEBUG_MESSAGE = "sg.debug.ext_string_message";
    private static final String EXTRA_DEBUG_MESSAGE_COLOR = "sg.debug.ext_int_color";

    /**
     * Nonzero, so every message sent through the two-argument overload or the deviceId and
     * familyPolicy helpers carries the color extra.
     */
    private final static int COLOR_STATUS = 0xBAC71A;

    /**
     * This is the key read from the intent given to setDebugIntentEnabled, which differs from the
     * preference key "stategetter_available" under which the result is stored.
     */
    private final static String STATE_GETTER_INTENT_KEY = "enable_sg_intent";

    /**
     * Each group's infix matches an action suffix, for example APR and
     * ACTION_INITIAL_SETTING_RESULT. Values repeat across groups (1 and 99 occur in several), so a
     * receiver can interpret a number only together with the action it arrived with.
     */
    static final int RESULT_APR_OK = 1;
    static final int RESULT_APR_ERR = 99;
    static final int RESULT_APR_ERR_RESP = 10;
    static final int RESULT_APR_ERR_APP = 20;
    static final int RESULT_APR_ERR_AUID = 30;

    static final int RESULT_GL_GEOFENCE = 1;
    static final int RESULT_GL_ALARM = 2;
    static final int RESULT_GL_STAY_POINT = 3;

    static final int RESULT_GS_IN = 0;
    static final int RESULT_GS_OUT = 1;

    static final int RESULT_GLR_SEND = 1;
    static final int RESULT_GLR_NOT_SEND = 2;
    static final int RESULT_GLR_STAY_POINT = 3;
    static final int RESULT_GLR_PASSIVE = 4;
    static final int RESULT_GLR_MOVE_CHECK = 5;
    static final int RESULT_GLR_ERR = 99;
    /**
     * These reuse values 1 to 4 already taken earlier in the same GLR group (GEOFENCE and SEND are
     * both 1, TRUNCATE and PASSIVE both 4), so once only the int is sent the constant name cannot
     * be recovered from it.
     */
    static final int RESULT_GLR_GEOFENCE = 1;
    static final int RESULT_GLR_ALARM = 2;
    static final int RESULT_GLR_TRUNCATE = 4;
    static final int RESULT_GLR_FAILED = 3;

    static final int RESULT_SLR_OK = 1;
    static final int RESULT_SLR_ERR = 99;
    static final int RESULT_SLR_ERR_RESP = 10;
    static final int RESULT_SLR_ERR_KLOP_TOKEN = 20;
    static final int RESULT_SLR_ERR_APP = 30;

    static final int RESULT_RTR_OK = 1;
    static final int RESULT_RTR_ERR = 99;
    static final int RESULT_RTR_ERR_RESP = 10;
    static final int RESULT_RTR_ERR_APP = 20;
    static final int RESULT_RTR_ERR_KLOP_TOKEN = 30;
    static final int RESULT_RTR_ERR_IPDB = 40;

    static final int STATUS_NM_UNRESOLVED = 0;
    static final int STATUS_NM_MASTER = 1;
    static final int STATUS_NM_SLAVE = 2;

    static final int STATUS_NP_DISPERMITTED = 0;
    static final int STATUS_NP_PERMITTED = 1;
    static final int STATUS_NP_REAGREEMENT = 2;
    static final int STATUS_NP_UPDATE_TOKEN = 3;

    static final int STATUS_NPH_PH1 = 1;
    static final int STATUS_NPH_PH2 = 2;

    static final int STATUS_NSS_NOT_SERVICE = 0;
    static final int STATUS_NSS_SERVICE = 1;
    static final int STATUS_NSS_FG_SERVICE = 2;

    /**
     * Stores the flag that gates all later sends. An intent lacking the extra turns broadcasts off
     * rather than leaving the previous setting in place.
     */
    public static void setDebugIntentEnabled(Context context, Intent intent){
        // A missing extra disables the debug broadcasts
        boolean stateGetterBoolValue = intent.getBooleanExtra(STATE_GETTER_INTENT_KEY, false);

        Log.d(LOG_TAG, "stateGetterBoolValue:" + stateGetterBoolValue);

        Preference.putBoolean(context, "stategetter_available", stateGetterBoolValue);
    }

    /**
     * Reads the value written by setDebugIntentEnabled; the two "stategetter_available" literals
     * must stay identical or the gate will not see the stored flag.
     */
    private static boolean isDebugIntentEnabled(Context context) {
        return Preference.getBoolean(context, "stategetter_available");
    }

    /**
     * The intent names only an action, with no component or package, so it is an implicit
     * broadcast delivered to any receiver registered for that action. The package name goes into
     * EXTRA_COMMON on every broadcast, letting a receiver see which app sent it.
     */
    private static Intent createIntent(Context context, String action){
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_COMMON, context.getPackageName());

        return intent;
    }

    public static void sendStartInitialSettingBroadcast(Context context) {
        // Logging runs before the flag check here and in the other logging send methods, so log
        // lines appear even when nothing is broadcast.
        Log.d(LOG_TAG, "sendStartInitialSettingBroadcast()");
        if(isDebugIntentEnabled(context)){
            context.sendBroadcast(createIntent(context, ACTION_START_INITIAL_SETTING));
        }
    }

    public static void sendInitialSettingResultBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendInitialSettingResultBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_INITIAL_SETTING_RESULT);
            intent.putExtra(EXTRA_INITIAL_SETTING_RESULT, resultType);
            context.sendBroadcast(intent);
        }
    }

    public static void sendStartLocationServiceBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendStartLocationServiceBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_START_LOCATION_SERVICE);
            intent.putExtra(EXTRA_START_LOCATION_TYPE, resultType);
            context.sendBroadcast(intent);
        }
    }

    public static void sendGeofenceStateBroadcast(Context context, int type) {
        Log.d(LOG_TAG, "sendGeofenceStateBroadcast(): Result type = " + type);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_GEOFENCE_STATE);
            intent.putExtra(EXTRA_GEOFENCE, type);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Carries two ints in one intent under separate keys. Only resultType is logged, so
     * locationType shows up only on the receiving side.
     */
    public static void sendLocationInfoBroadcast(Context context, int resultType, int locationType) {
        Log.d(LOG_TAG, "sendLocationInfoBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_GET_LOCATION_INFO);
            intent.putExtra(EXTRA_GET_LOCATION_RESULT, resultType);
            intent.putExtra(EXTRA_LOCATION_TYPE, locationType);
            context.sendBroadcast(intent);
        }
    }

    public static void sendStartSendLocationBroadcast(Context context) {
        Log.d(LOG_TAG, "sendStartSendLocationBroadcast()");
        if(isDebugIntentEnabled(context)) {
            context.sendBroadcast(createIntent(context, ACTION_START_SEND_LOCATION));
        }
    }

    public static void sendLocationResultBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendLocationResultBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SEND_LOCATION_RESULT);
            intent.putExtra(EXTRA_SEND_LOCATION_RESULT, resultType);
            context.sendBroadcast(intent);
        }
    }

    public static void sendStartRefreshKLopTokenBroadcast(Context context) {
        Log.d(LOG_TAG, "sendStartRefreshKLopTokenBroadcast()");
        if(isDebugIntentEnabled(context)) {
            context.sendBroadcast(createIntent(context, ACTION_START_REFRESH_KLOP_TOKEN));
        }
    }

    public static void sendRefreshKLoPTokenResultBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendRefreshKLoPTokenResultBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_REFRESH_KLOP_TOKEN_RESULT);
            intent.putExtra(EXTRA_REFRESH_KLOP_TOKEN_RESULT, resultType);
            context.sendBroadcast(intent);
        }
    }

    public static void sendRefreshAuIDTokenBroadcast(Context context) {
        Log.d(LOG_TAG, "sendRefreshAuIDTokenBroadcast()");
        if (isDebugIntentEnabled(context)) {
            context.sendBroadcast(createIntent(context, ACTION_START_REFRESH_AUID_TOKEN));
        }
    }

    public static void sendMasterSlaveStateBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendMasterSlaveStateBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_GET_MASTERSLAVE_STATE);
            intent.putExtra(EXTRA_MASTER_SLAVE_STATE, resultType);
            context.sendBroadcast(intent);
        }
    }

    public static void sendPermissionStateBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendPermissionStateBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_GET_PERMISSION_STATE);
            intent.putExtra(EXTRA_PERMISSION_STATE, resultType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Like the other no-argument sends, this broadcast carries nothing but the package-name extra,
     * so the action itself is the whole message.
     */
    public static void sendDeletePermissionBroadcast(Context context) {
        Log.d(LOG_TAG, "sendDeletePermissionBroadcast()");
        if(isDebugIntentEnabled(context)) {
            context.sendBroadcast(createIntent(context, ACTION_DELETE_PERMISSION));
        }
    }

    public static void sendPhaseStateBroadcast(Context context, int resultType) {
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_GET_PHASE_STATE);
            intent.putExtra(EXTRA_PHASE_STATE, resultType);
            context.sendBroadcast(intent);
        }
    }


    public static void sendServiceStateBroadcast(Context context, int resultType) {
        Log.d(LOG_TAG, "sendServiceStateBroadcast(): Result type = " + resultType);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_GET_SERVICE_STATE);
            intent.putExtra(EXTRA_SERVICE_STATE, resultType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Goes through the three-argument overload, so the text becomes "deviceId = " plus the id. A
     * null id yields "deviceId = null" by string concatenation rather than an exception.
     */
    public static void sendDeviceIdBroadcast(Context context, String deviceId) {
        sendDebugMessageBroadcast(context, "deviceId = " + deviceId, COLOR_STATUS);
    }

    /**
     * Example: familyPolicy 2 produces the text "familyPolicy = 2" with COLOR_STATUS attached.
     */
    public static void sendFamilyPolicyBroadcast(Context context, int familyPolicy) {
        sendDebugMessageBroadcast(context, "familyPolicy = " + familyPolicy, COLOR_STATUS);
    }

    /**
     * Convenience overload that always applies COLOR_STATUS, so the color extra is always present
     * for messages sent this way.
     */
    public static void sendDebugMessageBroadcast(Context context, String msg) {
        sendDebugMessageBroadcast(context, msg, COLOR_STATUS);
    }

    /**
     * Shared end point of the debug-message helpers. Unlike the status methods, it puts a String
     * extra rather than an int and is still gated by the same stored flag.
     */
    public static void sendDebugMessageBroadcast(Context context, String msg, int color) {
        Log.d(LOG_TAG, "sendDebugMessageBroadcast():" + msg);
        if(isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_DEBUG_MESSAGE);
            intent.putExtra(EXTRA_DEBUG_MESSAGE, msg);
            // Zero means no color: the extra is left out entirely, so a receiver must handle its
            // absence rather than expect a 0 value.
            if (color != 0) {
                intent.putExtra(EXTRA_DEBUG_MESSAGE_COLOR, color);
            }

            context.sendBroadcast(intent);
        }
    }
}
