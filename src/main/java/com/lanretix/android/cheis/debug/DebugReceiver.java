/*
 * Handles debug broadcasts on Android 10 (Q) and later, turning boolean and string extras of one
 * intent into service starts, alarms, preference changes and reply broadcasts. onReceive first
 * starts CheisService and then checks each command extra in a fixed order, so one intent can carry
 * several commands. The debug-intent toggle is gated by a password and written both to the static
 * DebugIntent flag and to preferences. The continuous-log starters share a persisted
 * continuous-log flag through checkContinuousCheckerLog and checkContinuousWifiLog: those checks
 * refuse while it reads true, and each starter sets it after its check passes.
 */
package com.lanretix.android.cheis.debug;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.widget.Toast;

import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.crypt.EncryptedData;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state; every field is a String constant naming an action or extra. All work
 * happens inside onReceive and its private helpers.
 */
@SuppressWarnings("PMD.GodClass")
public class DebugReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "DebugReceiver";

    //Debug Intent
    public static final String INTENT_ACTION_DEBUG = "com.lanretix.android.cheis.action.DEBUG";

    // Intent command for debug
    public static final String INTENT_EXTRA_ENABLE_DEBUG_INTENT = "com.lanretix.android.cheis.extra.ENABLE_DEBUG_INTENT";
    /**
     * String extra that must equal EncryptedData.DEBUG_PASSWORD before
     * INTENT_EXTRA_ENABLE_DEBUG_INTENT has any effect.
     */
    public static final String INTENT_EXTRA_DEBUG_PASSWORD = "com.lanretix.android.cheis.extra.DEBUG_PASSWORD";
    public static final String INTENT_EXTRA_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.extra.PROBE_CHEISER_CANDIDATE";
    public static final String INTENT_EXTRA_SEND_LOG = "com.lanretix.android.cheis.extra.SEND_LOG";
    public static final String INTENT_EXTRA_READ_CONFIG = "com.lanretix.android.cheis.extra.READ_CONFIG";
    public static final String INTENT_EXTRA_SHOW_PREFERENCES = "com.lanretix.android.cheis.extra.SHOW_PREFERENCES";
    /**
     * Action of the reply broadcast for the show-preferences command. It carries three String
     * arrays of equal length, with index i of each describing the same preference key.
     */
    public static final String INTENT_ACTION_DEBUG_PREFERENCES = "com.lanretix.android.cheis.action.DEBUG_PREFERENCES";
    public static final String INTENT_EXTRA_PREFERENCE_KEYS = "com.lanretix.android.cheis.extra.PREFERENCE_KEYS";
    public static final String INTENT_EXTRA_PREFERENCE_KEYS_DESC = "com.lanretix.android.cheis.extra.PREFERENCE_KEYS_DESC";
    public static final String INTENT_EXTRA_PREFERENCE_VALUES = "com.lanretix.android.cheis.extra.PREFERENCE_VALUES";
    public static final String INTENT_EXTRA_SHOW_FILE_LIST = "com.lanretix.android.cheis.extra.SHOW_FILE_LIST";
    /**
     * Action of the reply broadcast for the show-file-list command, carrying the names under
     * INTENT_EXTRA_FILE_LIST.
     */
    public static final String INTENT_ACTION_DEBUG_FILE_LIST = "com.lanretix.android.cheis.action.DEBUG_FILE_LIST";
    public static final String INTENT_EXTRA_FILE_LIST = "com.lanretix.android.cheis.extra.FILE_LIST";
    public static final String INTENT_EXTRA_KILL_SELF = "com.lanretix.android.cheis.extra.KILL_SELF";

    /**
     * The LQC extras are read only in the block guarded by CommonUtils.isLqcAvailable().
     */
    public static final String INTENT_EXTRA_LQC_CATALOG_DOWNLOAD = "com.lanretix.android.cheis.extra.LQC_CATALOG_DOWNLOAD";
    public static final String INTENT_EXTRA_LQC_LOG_START = "com.lanretix.android.cheis.extra.LQC_LOG_START";
    public static final String INTENT_EXTRA_LQC_LOG_STOP = "com.lanretix.android.cheis.extra.LQC_LOG_STOP";
    public static final String INTENT_EXTRA_LQC_LOG_START_COMMENT = "com.lanretix.android.cheis.extra.LQC_LOG_START_COMMENT";
    public static final String INTENT_EXTRA_LQC_LOG_START_MEASUREMENT_ID = "com.lanretix.android.cheis.extra.LQC_LOG_START_MEASUREMENT_ID";
    public static final String INTENT_EXTRA_LQC_DATA_ACTIVITY_SETTING = "com.lanretix.android.cheis.extra.LQC_DATA_ACTIVITY_SETTING";

    // Intent command for logcat
    public static final String INTENT_EXTRA_LOGCAT_START = "com.lanretix.android.cheis.extra.LOGCAT_START";
    public static final String INTENT_EXTRA_LOGCAT_STOP = "com.lanretix.android.cheis.extra.LOGCAT_STOP";

    // Intent command for auto log
    public static final String INTENT_EXTRA_CONTINUOUS_AUTO_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_AUTO_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_NR_AUTO_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_NR_AUTO_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_AUTO_LOG_GPS_DISABLED = "com.lanretix.android.cheis.extra.CONTINUOUS_AUTO_LOG_GPS_DISABLED";
    public static final String INTENT_EXTRA_CONTINUOUS_OFFHOOK_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_OFFHOOK_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_RINGING_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_RINGING_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_OUT_OF_SERVICE_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_OUT_OF_SERVICE_LOG";

    // Intent command for wifi
    public static final String INTENT_EXTRA_CONTINUOUS_WIFI_CONNECT_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_WIFI_CONNECT_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_WIFI_DISCONNECT_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_WIFI_DISCONNECT_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_WIFI_QUALITY_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_WIFI_QUALITY_LOG";


    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    @Override
    public void onReceive(Context context, Intent intent) {
        // The logger is initialised with this context before its first use in this call.
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);
        // On versions below Q the method returns right after logging, so no service is started and
        // no command is processed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        if (INTENT_ACTION_DEBUG.equals(intent.getAction())) {
            try {
                // startService can throw, for example when the platform refuses a background
                // service start. The exception is only logged so that the command extras are still
                // handled.
                context.startService(new Intent(context, CheisService.class));
            } catch (Exception e) {
                Log.w(LOG_TAG, "onReceive(): " + e);
            }
            // Control enable / disable Debug Intent function
            if (intent.hasExtra(INTENT_EXTRA_ENABLE_DEBUG_INTENT)) {
                // If the extra is present but not a boolean, getBooleanExtra returns the default
                // false, which disables the feature.
                boolean enable = intent.getBooleanExtra(INTENT_EXTRA_ENABLE_DEBUG_INTENT, false);
                Log.d(LOG_TAG, "onReceive(): Enable debug intent = " + enable);
                String password = intent.getStringExtra(INTENT_EXTRA_DEBUG_PASSWORD);
                // The constant is the receiver of equals, so a missing password (null) simply
                // fails the check instead of throwing.
                if (EncryptedData.DEBUG_PASSWORD.equals(password)) {
                    // The in-memory static flag and the persisted preference are both updated, so
                    // the running process and later reads of the preference agree.
                    DebugIntent.isDebugIntentEnabled = enable;
                    SharedPreferencesUtils.setEnableDebugIntent(context, enable);
                } else {
                    Log.d(LOG_TAG, "onReceive(): Password is incorrect.");
                }
            }

            // The first operand compares two different string literals and is false, so in
            // practice this block runs only when CommonUtils.isLqcAvailable() is true.
            if ("electric".equals("release") || CommonUtils.isLqcAvailable()) {
                SimpleDateFormat sdf;
                if (intent.getBooleanExtra(INTENT_EXTRA_PROBE_CHEISER_CANDIDATE, false)) {
                    Log.d(LOG_TAG, "onReceive(): Probe cheiser candidate.");
                    try {
                        Intent intent2send = new Intent(context, CheisService.class);
                        intent2send.putExtra("com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE", true);
                        context.startService(intent2send);
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "onReceive(): " + e);
                        // If the probe request cannot reach CheisService, the failure is reported
                        // through a broadcast carrying false and Integer.MAX_VALUE.
                        InterCheisCommunication.sendProbeCheiserCandidateBroadcast(context, false, 0x7fffffff);
                    }
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_SEND_LOG, false)) {
                    Log.d(LOG_TAG, "onReceive(): Send log.");
                    // The send-log alarm is scheduled 2 * 1000L = 2000 ms ahead rather than run
                    // inline in the receiver.
                    DebugUtils.setSendLogAlarm(context, 2 * 1000L);
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_READ_CONFIG, false)) {
                    Log.d(LOG_TAG, "onReceive(): Read config.");
                    DebugUtils.readDebugConfigFile(context);
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_SHOW_PREFERENCES, false)) {
                    Log.d(LOG_TAG, "onReceive(): Show preferences.");
                    // Three parallel lists are filled in the same loop, so their sizes and orders
                    // always match.
                    ArrayList<String> keysList = new ArrayList<>();
                    ArrayList<String> descList = new ArrayList<>();
                    ArrayList<String> valuesList = new ArrayList<>();
                    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
                    Map<String, ?> prefs = SharedPreferencesUtils.getAllPreferences(context);
                    // Only keys listed in PREFERENCE_KEY_NAMES are reported. A key that is missing
                    // from the stored preferences, or stored as null, is still listed with the
                    // value "".
                    for (String key : SharedPreferencesUtils.PREFERENCE_KEY_NAMES.keySet()) {
                        String value = "";
                        if (prefs != null && prefs.containsKey(key)) {
                            Object obj = prefs.get(key);
                            if (obj != null) {
                                value = obj.toString();
                                // For time preferences the raw value is kept and a second line
                                // with the formatted date is appended. For example, a Long 1000
                                // becomes "1000" followed by a newline and the formatted moment
                                // 1000 ms after the epoch in the device time zone.
                                if (SharedPreferencesUtils.isTimePreference(key)) {
                                    long time = 0;
                                    if (obj instanceof Long) {
                                        time = (Long) obj;
                                    } else if (obj instanceof String) {
                                        try {
                                            // A String that does not parse leaves time at 0.
                                            // Because only positive times get the date suffix,
                                            // such values and values of 0 or less are shown raw.
                                            time = Long.parseLong((String) obj);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                    if (time > 0) {
                                        value += "\n(" + sdf.format(new Date(time)) + ")";
                                    }
                                }
                            }
                        }
                        keysList.add(key);
                        descList.add(SharedPreferencesUtils.PREFERENCE_KEY_NAMES.get(key));
                        valuesList.add(value);
                    }
                    // The reply is an implicit broadcast sent through SendBroadcastWrapper, so any
                    // receiver of INTENT_ACTION_DEBUG_PREFERENCES can display it.
                    Intent intent4toast = new Intent(INTENT_ACTION_DEBUG_PREFERENCES);
                    intent4toast.putExtra(INTENT_EXTRA_PREFERENCE_KEYS, keysList.toArray(new String[0]));
                    intent4toast.putExtra(INTENT_EXTRA_PREFERENCE_KEYS_DESC, descList.toArray(new String[0]));
                    intent4toast.putExtra(INTENT_EXTRA_PREFERENCE_VALUES, valuesList.toArray(new String[0]));
                    SendBroadcastWrapper.sendBroadcast(context, intent4toast);
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_SHOW_FILE_LIST, false)) {
                    Log.d(LOG_TAG, "onReceive(): Show file list.");
                    // The list of names comes from FileUtils, with the app's data directory as its
                    // root.
                    String[] files = FileUtils.getAllFileList(context.getDataDir());
                    Intent intent4toast = new Intent(INTENT_ACTION_DEBUG_FILE_LIST);
                    intent4toast.putExtra(INTENT_EXTRA_FILE_LIST, files);
                    SendBroadcastWrapper.sendBroadcast(context, intent4toast);
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_KILL_SELF, false)) {
                    Log.d(LOG_TAG, "onReceive(): Kill self.");
                    // killProcess ends this process at once, so any command extras checked after
                    // this point in the same intent are never handled.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_LOGCAT_START, false)) {
                    Log.d(LOG_TAG, "onReceive(): start logcat.");
                    // A start failure is only logged, and processing continues with the
                    // stop-logcat and continuous-log extras.
                    try {
                        context.startService(new Intent(context, LogcatService.class));
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "onReceive(): start logcat. " + e);
                    }
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_LOGCAT_STOP, false)) {
                    Log.d(LOG_TAG, "onReceive(): stop logcat.");
                    // stopService is called without first checking whether LogcatService is
                    // running.
                    context.stopService(new Intent(context, LogcatService.class));
                }
                // Continuous automatic measurement
                boolean is5gEnable = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_AUTO_LOG, false);
                // If both auto-log extras are set, is5gEnable is true and the helper runs in plain
                // auto-log mode.
                boolean is5gDisable = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_NR_AUTO_LOG, false);
                if (is5gEnable || is5gDisable) {
                    foreach5gContinuousAutoLog(context, is5gEnable, intent);
                }
                // If both call extras are set, isOffHookLog wins and a single off-hook run is
                // started.
                boolean isOffHookLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_OFFHOOK_LOG, false);
                boolean isRingingLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_RINGING_LOG, false);
                if (isOffHookLog || isRingingLog) {
                    foreachOffHookRingingLog(context, isOffHookLog);
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_OUT_OF_SERVICE_LOG, false)) {
                    foreachOutOfServiceLog(context);
                }
                boolean isWifiConnect = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_WIFI_CONNECT_LOG, false);
                boolean isWifiQuality = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_WIFI_QUALITY_LOG, false);
                if (isWifiConnect || isWifiQuality) {
                    // Without Wi-Fi connection info the remaining commands are not processed
                    if (!foreachWifiStartLog(context, isWifiConnect)) {
                        return;
                    }
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_WIFI_DISCONNECT_LOG, false)) {
                    foreachWifiDisconnectLog(context);
                }
            }

            // This block is independent of the one above and is reached whenever LQC is available
            // and the Wi-Fi start helper did not end the method early.
            if (CommonUtils.isLqcAvailable()) {
                if (intent.getBooleanExtra(INTENT_EXTRA_LQC_CATALOG_DOWNLOAD, false)) {
                    Intent intent2service = new Intent(context, MgrService.class);
                    intent2service.setAction("com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD");
                    try {
                        // The catalog-download request goes to MgrService with an explicit action,
                        // and any start failure is logged at error level.
                        context.startService(intent2service);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "onReceive()", e);
                    }
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_LQC_LOG_START, false)) {
                    String measurementId = intent.getStringExtra(INTENT_EXTRA_LQC_LOG_START_MEASUREMENT_ID);
                    String comment = intent.getStringExtra(INTENT_EXTRA_LQC_LOG_START_COMMENT);
                    // The measurement ID and comment may be null when their extras are absent;
                    // they are stored as received.
                    SharedPreferencesUtils.setLqcMeasurementId(context, measurementId);
                    SharedPreferencesUtils.setLqcMeasurementComment(context, comment);
                    SharedPreferencesUtils.setEnableLqcLogRunning(context, true);
                    // A missing data-activity extra is stored as 0.
                    int dataActivitySetting = intent.getIntExtra(INTENT_EXTRA_LQC_DATA_ACTIVITY_SETTING, 0);
                    SharedPreferencesUtils.setLqcDataActivitySetting(context, dataActivitySetting);
                    // Any pending auto-log alarm is cancelled and the stored start time is reset
                    // to 0 before a new alarm may be scheduled.
                    AlarmAutoLog.cancelAutoLogAlarm(context);
                    SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0L);
                    // When catalog download was requested in the same intent, no new auto-log
                    // alarm is set here.
                    if (!intent.getBooleanExtra(INTENT_EXTRA_LQC_CATALOG_DOWNLOAD, false)) {
                        AlarmAutoLog.setAlarmAutoLog(context, null, false);
                    }
                }
                if (intent.getBooleanExtra(INTENT_EXTRA_LQC_LOG_STOP, false)) {
                    // Stopping clears the running flag and cancels the alarm but leaves the stored
                    // measurement ID and comment unchanged.
                    SharedPreferencesUtils.setEnableLqcLogRunning(context, false);
                    AlarmAutoLog.cancelAutoLogAlarm(context);
                }
            }
        }
    }

    /**
     * Returns true only when no continuous debug log is marked as running, the checker log is
     * available and MgrService.getActualLogType() equals 1000. When the only failing condition is
     * the continuous-log flag, it returns false without showing a toast.
     */
    private boolean checkContinuousCheckerLog(Context context) {
        boolean isCheckerAvailable = CommonUtils.isCheckerLogAvailable(context);
        boolean isActualLogTypeReady = MgrService.getActualLogType() == 1000;
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(context) && isCheckerAvailable && isActualLogTypeReady) {
            return true;
        }
        // The availability toast takes priority. The log-type toast is shown only when the checker
        // log is available but the type check fails.
        if (!isCheckerAvailable) {
            Toast.makeText(context, "チェッカーログ取得条件を満たしていません", Toast.LENGTH_SHORT).show();
        } else if (!isActualLogTypeReady) {
            Toast.makeText(context, "ログ取得中のため時間を開けてから再度実施してください", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Same rules as checkContinuousCheckerLog, with Wi-Fi log availability from CommonUtils in
     * place of checker availability.
     */
    private boolean checkContinuousWifiLog(Context context) {
        boolean isWifiAvaiable = CommonUtils.isWifiLogAvailable(context);
        boolean isActualLogTypeReady = MgrService.getActualLogType() == 1000;
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(context) && isWifiAvaiable && isActualLogTypeReady) {
            return true;
        }
        if (!isWifiAvaiable) {
            Toast.makeText(context, "WiFiログ取得条件を満たしていません", Toast.LENGTH_SHORT).show();
        } else if (!isActualLogTypeReady) {
            Toast.makeText(context, "ログ取得中のため時間を開けてから再度実施してください", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * Returns false only when the checks pass but no Wi-Fi connection info is available. It
     * returns true when the checks fail as well, so onReceive goes on to the disconnect and LQC
     * commands.
     */
    private boolean foreachWifiStartLog(Context context, boolean isWifiConnect) {
        Log.d(LOG_TAG, "onReceive(): Continuous Wifi " + (isWifiConnect ? "Connect" : "Quality") + " Log.");
        if (checkContinuousWifiLog(context)) {
            WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(context);
            if (wifiInfo == null) {
                // This line logs through android.util.Log directly rather than through the
                // project's Log wrapper.
                android.util.Log.d(LOG_TAG, "onReceive(): WifiInfo is null.");
                return false;
            }
            String message = (isWifiConnect ? "WiFi接続" : "WiFi体感") + "連続実施開始";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            // The continuous flag is set before the module is notified, so later check calls
            // refuse until the flag is cleared.
            SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
            SharedPreferencesUtils.clearPreferencesForDebugWifiLog(context);
            // A new CheisModuleInterface is created and initialised on every call. The connection
            // notice carries the BSSID of the current connection with fixed name and version
            // arguments.
            ModuleIFBase module = new CheisModuleInterface();
            module.init(context, true, null);
            module.noticeWifiConnected("au_Wi-Fi", wifiInfo.getBSSID(), "10.1");
        }
        return true;
    }
    private void foreachWifiDisconnectLog(Context context) {
        Log.d(LOG_TAG, "onReceive(): Continuous Wifi Disconnect Log.");
        if (checkContinuousWifiLog(context)) {
            // The Wi-Fi disconnect run uses the same guard and preference reset as the connect
            // run, then sends a disconnect notice with fixed arguments.
            Toast.makeText(context, "WiFi切断連続実施開始", Toast.LENGTH_SHORT).show();
            SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
            SharedPreferencesUtils.clearPreferencesForDebugWifiLog(context);
            ModuleIFBase module = new CheisModuleInterface();
            module.init(context, true, null);
            module.noticeWifiDisconnected("au_Wi-Fi", "11:11:11:11:11:11", -10);
        }
    }
    private void foreachOutOfServiceLog(Context context) {
        Log.d(LOG_TAG, "onReceive(): Continuous Out of Service Log.");
        if (checkContinuousCheckerLog(context)) {
            Toast.makeText(context, "圏外検出連続実施開始", Toast.LENGTH_SHORT).show();
            SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
            // Both the out-of-service and the auto-log debug preferences are cleared before the
            // auto-log alarm is cancelled and rescheduled.
            SharedPreferencesUtils.clearPreferencesForDebugOutOfServiceLog(context);
            SharedPreferencesUtils.clearPreferencesForDebugAutoLog(context);
            AlarmAutoLog.cancelAutoLogAlarm(context);
            // The alarm is set again with a null argument and false, the same call the LQC start
            // and the 5G helper use.
            AlarmAutoLog.setAlarmAutoLog(context, null, false);
        }
    }
    private void foreachOffHookRingingLog(Context context, boolean isOffHookLog) {
        Log.d(LOG_TAG,"onReceive(): Continuous " + (isOffHookLog ? "Offhook" : "Ringing") + " Log.");
        if (checkContinuousCheckerLog(context)) {
            String message = (isOffHookLog ? "音声発信" : "音声着信") + "連続実施開始";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
            // Call-log debug preferences are cleared before the start event is broadcast, so the
            // receiver of the event starts from reset values.
            SharedPreferencesUtils.clearPreferencesForDebugCallLog(context);
            // setPackage limits delivery of this event broadcast to this app's own package.
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            // The event string sent depends on the mode: the off-hook start event or the ringing
            // start event.
            intent.putExtra("event", isOffHookLog ? "debug_offhook_log_start" : "debug_ringing_log_start");
            intent.setPackage(context.getPackageName());
            SendBroadcastWrapper.sendBroadcast(context, intent);
        }
    }
    private void foreach5gContinuousAutoLog(Context context, boolean is5gEnable, Intent intent) {
        Log.d(LOG_TAG, "onReceive(): Continuous "+(is5gEnable ? "Auto" : "Nr Auto")+" Log.");
        if (checkContinuousCheckerLog(context)) {
            String message = (is5gEnable ? "自動測定" : "5G自動測定") + "連続実施開始";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            // The GPS-disabled choice is read from the same incoming intent and stored before the
            // continuous flag is set; a missing extra stores false.
            SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(context, intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_AUTO_LOG_GPS_DISABLED, false));
            SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
            SharedPreferencesUtils.clearPreferencesForDebugAutoLog(context);
            // Any pending auto-log alarm is cancelled first, so at most one alarm from this path
            // remains scheduled after setAlarmAutoLog.
            AlarmAutoLog.cancelAutoLogAlarm(context);
            AlarmAutoLog.setAlarmAutoLog(context, null, false);
        }
    }
}
