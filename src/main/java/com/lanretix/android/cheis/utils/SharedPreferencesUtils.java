/*
 * Stores the app's scheduling times, counters, alarm states and flags in one private
 * SharedPreferences file, through typed static get/set pairs that each open that file by the same
 * name. Getters supply a per-key default when nothing is stored, and most catch
 * ClassCastException, log it and return that default instead of throwing. Setters write one key
 * per editor and commit synchronously, either directly, through commitInt/commitLong, or through
 * setPreferenceData, which picks the stored type from fixed key lists. The clear methods reset
 * groups of keys by calling these setters one after another. PREFERENCE_KEY_NAMES,
 * isTimePreference and getAllPreferences expose the stored keys, their labels and whether a key
 * holds a time.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract and holding only static members, so it acts as a namespace and cannot be
 * created with new.
 */
public abstract class SharedPreferencesUtils {

    // ログタグ
    private static final String LOG_TAG = "SharedPreferencesUtils";

    /**
     * Values stored under the alarm-state keys; every alarm-state getter falls back to
     * ALARM_STATE_NOT_SET when the key is absent or holds a non-int, so 0 also means the state was
     * never written.
     */
    public static final int ALARM_STATE_NOT_SET = 0; // アラーム未設定
    public static final int ALARM_STATE_ALREADY_SET = 1; // アラーム設定済
    public static final int ALARM_STATE_ALREADY_IGNITED = 2; // アラーム起動済

    /**
     * Values for the LQC data activity key; OFF (0) is both the getter's default and what
     * clearPreferencesForAppUpdate writes back.
     */
    public static final int LQC_DATA_ACTIVITY_SETTING_OFF = 0;
    public static final int LQC_DATA_ACTIVITY_SETTING_ACTIVE = 1;
    public static final int LQC_DATA_ACTIVITY_SETTING_IDLE = 2;

    //  定数
    private static final long VALUE_LOG_SEND_ALARM_FAILED_VALUE = -1L; // ログ送信通知失敗

    // SharedPreferences
    private static final String FILE_NAME = "cheis"; // ファイル名

    // キー
    private static final String KEY_AUTO_LOG_ALARM_STATE = "auto_log_alarm_state";
    /**
     * Each key string is exactly what is written to disk: renaming a constant is harmless, but
     * editing its string leaves values stored under the old string unreachable by every getter
     * here. Several strings differ from their constant's name (for example KEY_CHECKER_ENABLE,
     * KEY_UNRESTRICT_SPAN_TIME and both JP keys) and must be kept exactly as written.
     */
    private static final String KEY_AUTO_LOG_GPS_COUNT_1DAY = "auto_log_gps_count_1day";
    private static final String KEY_AUTO_LOG_START_ALARM_TIME = "auto_log_start_alarm_time";
    private static final String KEY_CATALOG_DOWNLOAD_TIME = "catalog_download_time";
    private static final String KEY_CATALOG_DOWNLOAD_TRY_DATE = "catalogue_download_try_time";
    private static final String KEY_CATALOG_VERSION = "catalogue_version";
    private static final String KEY_CHARGE_BOOST_LOG_ALARM_STATE = "charge_boost_log_alarm_state";
    private static final String KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY = "charge_boost_log_gps_count_1day";
    private static final String KEY_CHARGE_BOOST_LOG_START_ALARM_TIME = "charge_boost_log_start_alarm_time";
    /**
     * getCheckerEnable reads this key with a default of true, so an absent entry counts as the
     * checker being on.
     */
    private static final String KEY_CHECKER_ENABLE = "checker_eneable";
    private static final String KEY_CHECKER_REBOOT_ALARM_STATE = "checker_reboot_alarm_state";
    private static final String KEY_CHECKER_REBOOT_ALARM_TIME = "checker_reboot_alarm_time";
    private static final String KEY_CHECKER_REBOOT_DAY = "checker_reboot_alarm_day";
    /**
     * Read with a default of 0 and without a ClassCastException guard, unlike most keys below.
     */
    private static final String KEY_CHEIS_STATUS = "cheis_status";
    private static final String KEY_DEBUG_CONTINUOUS_AUTO_LOG_GPS_DISABLED = "debug_continuous_auto_log_gps_disabled";
    private static final String KEY_DEBUG_LOG_SAVE_COUNT = "debug_log_save_count";
    private static final String KEY_DEBUG_LOG_TRY_COUNT = "debug_log_try_count";
    /**
     * Along with the traffic record count and leaning-end time, read with a default of -1 but
     * reset to 0 by the clear routines, so after a clear the getter returns 0 rather than -1.
     */
    private static final String KEY_DETERIORATION_JUDGE_PERCENTAGE = "Deterioration_Judge_Percentage";
    private static final String KEY_ENABLE_DEBUG_CONTINUOUS_LOG = "enable_debug_continuous_log";
    private static final String KEY_ENABLE_DEBUG_INTENT = "enable_debug_intent";
    private static final String KEY_ENABLE_LQC_LOG_RUNNING = "enable_lqc_log_running";
    private static final String KEY_EXACT_ALARM_STATE = "exact_alarm_state";
    private static final String KEY_FAMILY_POLICY = "family_policy";
    private static final String KEY_FOREGROUND_SERVICE_STATUS = "foreground_service_status";
    private static final String KEY_GPS_COUNT_1DAY = "gps_count_1day";
    private static final String KEY_IS_RUNNING_GNSS_STATUS = "is_running_gnss_status";
    private static final String KEY_IS_RUNNING_PASSIVE_LOCATION = "is_running_passive_location";
    private static final String KEY_LEANING_END_JUGDE_TIME = "Leaning_End_Judge_Time";
    /**
     * Public so code outside this class can name the key, for example when calling the key-taking
     * setLogCount and getLogCount; the other public log-count keys follow the same pattern.
     */
    public static final String KEY_LOG_COUNT_1DAY_AUTO_LOG_NR = "log_count_1day_auto_log_nr";
    public static final String KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC = "log_count_1day_auto_log_periodic";
    private static final String KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG = "log_count_1day_charge_boost_log";
    public static final String KEY_LOG_COUNT_1DAY_HOME = "log_count_1day_home";
    private static final String KEY_LOG_COUNT_1DAY_NR_BOOST_LOG = "log_count_1day_nr_boost_log";
    private static final String KEY_LOG_COUNT_1DAY_TP_LOG = "log_count_1day_tp_log";
    /**
     * Written through setLogCount and also listed in setPreferenceData's int branch, so either
     * path stores an int under it.
     */
    public static final String KEY_LOG_COUNT_DATA = "log_count_data";
    public static final String KEY_LOG_COUNT_OUT_OF_SERVICE = "log_count_out_of_service";
    public static final String KEY_LOG_COUNT_SHARED_LOG = "log_count_shared_log";
    public static final String KEY_LOG_COUNT_WIFI_CONNECT = "log_count_wifi_connect";
    /**
     * The stored string lacks the wifi part of the constant's name; keep it as written so existing
     * counts stay readable.
     */
    public static final String KEY_LOG_COUNT_WIFI_DISCONNECT = "log_count_disconnect";
    /**
     * Shared by setWiFiIntentCount/getWiFiIntentCount and by setLogCount/getLogCount when given
     * this constant, so both pairs read and write one value.
     */
    public static final String KEY_LOG_COUNT_WIFI_INTENT = "log_count_wifi_intent";
    public static final String KEY_LOG_COUNT_WIFI_QUALITY = "log_count_wifi_quality";
    /**
     * Holds an int id that the clear routines reset to 0, the same value the getter returns when
     * nothing is stored.
     */
    private static final String KEY_LOG_DATA_ID = "log_data_id";
    private static final String KEY_LOG_RESTRICT_SPAN_COUNT_HOME = "log_restrict_span_count_home";
    private static final String KEY_LOG_SEND_ALARM_STATE = "log_send_alarm_state";
    private static final String KEY_LOG_SEND_ALARM_TIME = "log_send_alarm_time";
    private static final String KEY_LOG_SUBSEND_ALARM_TIME = "log_subsend_alarm_time";
    private static final String KEY_LOG_SUBSEND_START_TIME = "log_subsend_start_time";
    private static final String KEY_LOG_SUB_SEND_ALARM_STATE = "log_sub_send_alarm_state";
    public static final String KEY_LOG_TIME_SHARED_LOG = "log_time_shared_log";
    /**
     * Holds one of the LQC_DATA_ACTIVITY_SETTING_* values, though the setter stores any int it is
     * given.
     */
    private static final String KEY_LQC_DATA_ACTIVITY_SETTING = "lqc_data_activity_setting";
    private static final String KEY_LQC_MEASUREMENT_COMMENT = "lqc_measurement_comment";
    private static final String KEY_LQC_MEASUREMENT_ID = "lqc_measurement_id";
    private static final String KEY_NR_BOOST_LOG_ALARM_STATE = "nr_boost_log_alarm_state";
    private static final String KEY_NR_BOOST_LOG_GPS_COUNT_1DAY = "nr_boost_log_gps_count_1day";
    private static final String KEY_NR_BOOST_LOG_START_ALARM_TIME = "nr_boost_log_start_alarm_time";
    /**
     * Counts consecutive unknown contract-state results; its stored string differs from the
     * constant's name and must stay unchanged.
     */
    private static final String KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN = "number_of_continuous_au_contract_state_unknown";
    /**
     * Listed in neither setPreferenceData's key lists nor PREFERENCE_KEY_NAMES; in this class it
     * is reached only by getCatalogLastModified and setCatalogLastModified.
     */
    private static final String KEY_PREF_CATALOG_FILE_LAST_MODIFIED = "catalog_file_last_modified";
    private static final String KEY_RESTRICT_SPAN_TIME_ALARM_STATE = "restrict_span_time_alarm_state";
    private static final String KEY_RETRY_SEND_LOG_START_TIME = "retry_send_log_start_time";
    private static final String KEY_RETRY_SEND_LOG_STATE = "retry_send_log_state";
    /**
     * Holds an epoch-millisecond time, as the debug log in setJudgedJpLastDate formats it with new
     * Date; it is also in TIME_PREFERENCES.
     */
    private static final String KEY_ROAMING_CHECK_JP_LAST_DATE = "roaming_check_au_last_date";
    private static final String KEY_SEND_LOG_FAILURE_COUNT = "Send_Log_Failure_Count";
    public static final String KEY_SHARED_LOG_RESTRICT_ALARM_STATE = "shared_log_restrict_alarm_state";
    public static final String KEY_SHARED_LOG_RESTRICT_ALARM_TIME = "shared_log_restrict_alarm_time";
    private static final String KEY_TP_LOG_ALARM_STATE = "tp_log_alarm_state";
    private static final String KEY_TP_LOG_GPS_COUNT_1DAY = "tp_log_gps_count_1day";
    private static final String KEY_TP_LOG_START_ALARM_TIME = "tp_log_start_alarm_time";
    /**
     * Read with a default of -1 by getTrafficRecordCount; the clear routines write 0, so a cleared
     * value is distinguishable from one that was never written.
     */
    private static final String KEY_TRAFFIC_RECORD_COUNT = "Traffic_Record_Count";
    /**
     * Holds a long time under a stored string that differs from the constant's name; the clear
     * routines write -1, matching the getter's default.
     */
    private static final String KEY_UNRESTRICT_SPAN_TIME = "unrestrict_startlog_time";
    private static final String KEY_USER_AGREEMENT_STATUS = "user_agreement_status";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_WIFI_QUALITY_UNRESTRICT_START = "wifi_quality_unrestrict_start";
    private static final String KEY_WIFI_UNRESTRICT_SPAN_TIME_ALARM_STATE = "wifi_unrestrict_span_time_alarm_state";

    /**
     * Maps stored keys to Japanese labels, filled once by the static block below; LinkedHashMap
     * keeps the order of the put calls, so iteration yields the keys in the grouped order written
     * there. Only keys put here have a label; the alarm-state keys, for example, have none.
     */
    public static final LinkedHashMap<String,String> PREFERENCE_KEY_NAMES = new LinkedHashMap<>();
    static {
        // Status keys form the first group; the blank lines in this block mark groups whose order
        // the LinkedHashMap preserves.
        PREFERENCE_KEY_NAMES.put(KEY_USER_AGREEMENT_STATUS, "同意ステータス");
        PREFERENCE_KEY_NAMES.put(KEY_CHEIS_STATUS, "Cheisステータス");
        PREFERENCE_KEY_NAMES.put(KEY_IS_RUNNING_PASSIVE_LOCATION, "v1機能 Passive測位中状態");
        PREFERENCE_KEY_NAMES.put(KEY_IS_RUNNING_GNSS_STATUS, "v1機能 GNSS情報取得中状態");
        PREFERENCE_KEY_NAMES.put(KEY_USER_ID, "ユーザID");
        PREFERENCE_KEY_NAMES.put(KEY_FOREGROUND_SERVICE_STATUS, "Foreground Service状態");

        PREFERENCE_KEY_NAMES.put(KEY_CATALOG_VERSION, "カタログダウンロード時刻");
        PREFERENCE_KEY_NAMES.put(KEY_UNRESTRICT_SPAN_TIME, "無線情報取得間隔");
        PREFERENCE_KEY_NAMES.put(KEY_WIFI_QUALITY_UNRESTRICT_START, "WiFi体感の無線ログ収集間隔時間");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_RESTRICT_SPAN_COUNT_HOME, "無線情報取得間隔の設定起動件数(国内)");
        // Each GPS count key has its own label, because the general, auto-log, 5G boost and charge
        // boost counts are stored and reset independently.
        PREFERENCE_KEY_NAMES.put(KEY_GPS_COUNT_1DAY, "1日のGPS測位済み回数");
        PREFERENCE_KEY_NAMES.put(KEY_AUTO_LOG_GPS_COUNT_1DAY, "1日のGPS測位済み回数(自動通信測定)");
        PREFERENCE_KEY_NAMES.put(KEY_NR_BOOST_LOG_GPS_COUNT_1DAY, "1日のGPS測位済み回数(5Gブースト測定)");
        PREFERENCE_KEY_NAMES.put(KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY, "1日のGPS測位済み回数(充電ブースト測定)");
        PREFERENCE_KEY_NAMES.put(KEY_SEND_LOG_FAILURE_COUNT, "ログ送信連続失敗回数");
        PREFERENCE_KEY_NAMES.put(KEY_TRAFFIC_RECORD_COUNT, "学習データの最大蓄積件数");
        PREFERENCE_KEY_NAMES.put(KEY_DETERIORATION_JUDGE_PERCENTAGE, "蓄積された学習データにおける劣化判定パーセント値");
        PREFERENCE_KEY_NAMES.put(KEY_LEANING_END_JUGDE_TIME, "トラフィック変動量算出停止時間");

        // Log count group; most of these keys are written through the generic setLogCount rather
        // than a dedicated setter.
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_HOME, "1日あたりの国内アプリ通信ログ取得件数(音声・データ通信)");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC, "1日あたりの周期自動通信測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_AUTO_LOG_NR, "1日あたりの5G自動通信測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_NR_BOOST_LOG, "1日あたりの5Gブースト測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG, "1日あたりの充電ブースト測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_DATA, "通信ログ取得件数(音声・データ通信)");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_INTENT, "WiFi接続インテント取得件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_CONNECT, "WiFi接続データ取得件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_DISCONNECT, "WiFi切断データ取得件数 ");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_QUALITY, "WiFi体感データ取得件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_DATA_ID, "無線ログID");

        // Scheduled-time and checker group; several of these keys hold epoch-millisecond longs
        // that the clear routines reset to -1 or 0.
        PREFERENCE_KEY_NAMES.put(KEY_CATALOG_DOWNLOAD_TIME, "カタログダウンロード予約時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_SEND_ALARM_TIME, "無線ログ送信予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_AUTO_LOG_START_ALARM_TIME, "自動通信測定開始予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_NR_BOOST_LOG_START_ALARM_TIME, "5Gブースト測定開始予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_CHARGE_BOOST_LOG_START_ALARM_TIME, "充電ブースト測定開始予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_ROAMING_CHECK_JP_LAST_DATE, "自動通信測定の最終国内判定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_CHECKER_ENABLE, "チェッカー動作ON/OFF設定");
        PREFERENCE_KEY_NAMES.put(KEY_CHECKER_REBOOT_DAY, "チェッカー動作OFF時の再起動アラーム間隔(日)");
        PREFERENCE_KEY_NAMES.put(KEY_CHECKER_REBOOT_ALARM_TIME, "チェッカー動作OFF時の再起動アラーム時刻");
        PREFERENCE_KEY_NAMES.put(KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN, "国内契約状態判定連続不明回数");
        PREFERENCE_KEY_NAMES.put(KEY_RETRY_SEND_LOG_STATE, "ログ再送信状態");
        PREFERENCE_KEY_NAMES.put(KEY_RETRY_SEND_LOG_START_TIME, "再送信開始時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_SUBSEND_ALARM_TIME, "サブログ送信予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_SUBSEND_START_TIME, "サブログ送信起点時刻");
        // Catalog download try time, reset to -1 by clearPreferencesForAppUpdate, which matches
        // its getter's default.
        PREFERENCE_KEY_NAMES.put(KEY_CATALOG_DOWNLOAD_TRY_DATE, "カタログDL試行時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_SHARED_LOG, "他アプリ測位ログ収集件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_TIME_SHARED_LOG, "他アプリ測位ログ収集時間");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_OUT_OF_SERVICE, "圏外検出ログ収集件数");
        // Added last, so it appears last when the map is iterated.
        PREFERENCE_KEY_NAMES.put(KEY_ENABLE_DEBUG_INTENT, "Debug Intent有効化");
    }

    /**
     * Keys whose values isTimePreference reports as times; Arrays.asList returns a fixed-size
     * list, so a new time key must be added here in source rather than at runtime.
     */
    private static final List<String> TIME_PREFERENCES = Arrays.asList(
            KEY_CATALOG_VERSION,
            KEY_CATALOG_DOWNLOAD_TIME,
            KEY_LOG_SEND_ALARM_TIME,
            KEY_AUTO_LOG_START_ALARM_TIME,
            KEY_ROAMING_CHECK_JP_LAST_DATE,
            KEY_RETRY_SEND_LOG_START_TIME,
            KEY_LOG_SUBSEND_ALARM_TIME,
            KEY_LOG_SUBSEND_START_TIME,
            KEY_CATALOG_DOWNLOAD_TRY_DATE);

    /**
     * Returns false when no agreement has been stored; the read has no try block, so a non-boolean
     * value under this key would throw ClassCastException to the caller.
     */
    public static boolean getUserAgreementStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        boolean value = pref.getBoolean(KEY_USER_AGREEMENT_STATUS, false);
        Log.d(LOG_TAG, "getUserAgreementStatus(): " + value);
        return value;
    }

    /**
     * commit() writes synchronously, and its success flag is dropped because this method returns
     * void, so the caller cannot see a failed write.
     */
    public static void setUserAgreementStatus(Context context, boolean isAgrement) {
        Log.d(LOG_TAG, "setUserAgreementStatus(): " + isAgrement);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_USER_AGREEMENT_STATUS, isAgrement);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored; what each status number means is left to the
     * callers.
     */
    public static int getCheisStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int value = pref.getInt(KEY_CHEIS_STATUS, 0);
        Log.d(LOG_TAG, "getCheisStatus(): " + value);
        return value;
    }

    /**
     * Writes directly instead of through setPreferenceData, whose key lists do not include the
     * status key.
     */
    public static void setCheisStatus(Context context, int status) {
        Log.d(LOG_TAG, "setCheisStatus(): " + status);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_CHEIS_STATUS, status);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install reports passive location as not running; no
     * ClassCastException guard here.
     */
    public static boolean getIsRunningPassiveLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        boolean value = pref.getBoolean(KEY_IS_RUNNING_PASSIVE_LOCATION, false);
        Log.d(LOG_TAG, "getIsRunningPassiveLocation(): " + value);
        return value;
    }

    /**
     * Committed at once so a later read, even from another component in the same process, sees the
     * new flag.
     */
    public static void setIsRunningPassiveLocation(Context context, boolean isRunning) {
        Log.d(LOG_TAG, "setIsRunningPassiveLocation(): " + isRunning);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_RUNNING_PASSIVE_LOCATION, isRunning);
        editor.commit();
    }

    /**
     * Defaults to false when absent; like the other early getters it lets a type mismatch throw.
     */
    public static boolean getIsRunningGnssStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        boolean value = pref.getBoolean(KEY_IS_RUNNING_GNSS_STATUS, false);
        Log.d(LOG_TAG, "getIsRunningGnssStatus(): " + value);
        return value;
    }

    /**
     * Writes the GNSS running flag with a synchronous commit whose result is not returned.
     */
    public static void setIsRunningGnssStatus(Context context, boolean isRunning) {
        Log.d(LOG_TAG, "setIsRunningGnssStatus(): " + isRunning);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_RUNNING_GNSS_STATUS, isRunning);
        editor.commit();
    }

    /**
     * Returns the empty default when no id has been stored, so callers get a non-null string
     * unless null itself was stored.
     */
    public static String getUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String value = pref.getString(KEY_USER_ID, "");
        Log.d(LOG_TAG, "getUserId(): " + value);
        return value;
    }

    /**
     * Under Android's editor rules, putString with null removes the key, after which getUserId
     * returns its empty default again.
     */
    public static void setUserId(Context context, String userId) {
        Log.d(LOG_TAG, "setUserId(): " + userId);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_USER_ID, userId);
        editor.commit();
    }

    /**
     * Defaults to false until setForegroundServiceStatus writes true.
     */
    public static boolean getForegroundServiceStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        boolean value = pref.getBoolean(KEY_FOREGROUND_SERVICE_STATUS, false);
        Log.d(LOG_TAG, "getForegroundServiceStatus(): " + value);
        return value;
    }

    /**
     * Direct write; this key is also absent from setPreferenceData's lists.
     */
    public static void setForegroundServiceStatus(Context context, boolean isRunning) {
        Log.d(LOG_TAG, "setForegroundServiceStatus(): " + isRunning);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FOREGROUND_SERVICE_STATUS, isRunning);
        editor.commit();
    }

    /**
     * カタログバージョンを設定する
     * @param context
     * @param version
     * @return true：成功 false：失敗
     */
    public static boolean setCatalogVersion(Context context, String version) {
        // Routed through setPreferenceData, whose KEY_CATALOG_VERSION branch casts the value to
        // String; a null version fails the null check there and returns false without writing.
        Log.d(LOG_TAG, "setCatalogVersion(): " + version);
        return setPreferenceData(context, KEY_CATALOG_VERSION, version);
    }

    /**
     * カタログバージョンを取得する
     * @param context
     * @return カタログバージョン
     */
    public static String getCatalogVersion(Context context) {
        // Reads with an empty default and catches ClassCastException, so a non-string value under
        // the key yields the default and an error log rather than an exception.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String ret = "";
        try {
            ret = pref.getString(KEY_CATALOG_VERSION, "");
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCatalogVersion()", e);
        }
        Log.d(LOG_TAG, "getCatalogVersion(): " + ret);
        return ret;
    }

    /**
     * カタログ最終更新日時を取得する
     * @param context
     * @return 最終更新日時
     */
    public static long getCatalogLastModified(Context context) {
        // -1 is returned both when the catalog file is missing and when it exists but nothing was
        // stored, so the value alone cannot tell these apart.
        long ret = -1;
        // The stored timestamp is read only while this file exists; once it is deleted the method
        // returns -1 whatever is stored.
        File file = new File(FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName());
        if (file.exists()) {
            SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // No ClassCastException guard on this read, unlike most getters in this class.
            ret = pref.getLong(KEY_PREF_CATALOG_FILE_LAST_MODIFIED, -1);
        } else {
            Log.d(LOG_TAG, "getCatalogLastModified(): File not found.");
        }
        Log.d(LOG_TAG, "getCatalogLastModified(): ret = " + ret);
        return ret;
    }

    /**
     * カタログ最終更新日時を設定する
     * @param context
     * @param value 最終更新日時
     */
    public static void setCatalogLastModified(Context context, long value) {
        Log.d(LOG_TAG, "setCatalogLastModified(): value = " + value);
        // Writes directly because setPreferenceData's lists omit this key; routing it there would
        // return false and store nothing. clearPreferencesForAppUpdate writes 0, so afterwards the
        // getter returns 0 while the catalog file exists.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_PREF_CATALOG_FILE_LAST_MODIFIED, value);
        editor.commit();
    }

    /**
     * 無線情報取得制限除外期間時間を設定する
     * @param context
     * @param time 無線情報取得制限除外期間時間を設定
     * @return true：成功 false：失敗
     */
    public static boolean setUnrestrictSpanTime(Context context, long time) {
        Log.d(LOG_TAG, "setUnrestrictSpanTime(): " + time);
        // The long argument autoboxes to Long, matching setPreferenceData's long branch; the clear
        // routines pass -1, which equals the getter's default, so a cleared span reads as unset.
        return setPreferenceData(context, KEY_UNRESTRICT_SPAN_TIME, time);
    }

    /**
     * 無線情報取得制限除外期間時間を取得する
     * @param context
     * @return 無線情報取得制限除外期間時間
     */
    public static long getUnrestrictSpanTime(Context context) {
        // -1 is both the absent-key default and the fallback after a type mismatch.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        long time = -1L;
        try {
            time = pref.getLong(KEY_UNRESTRICT_SPAN_TIME, -1L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getUnrestrictSpanTime()", e);
        }
        Log.d(LOG_TAG, "getUnrestrictSpanTime(): " + time);
        return time;
    }

    /**
     * 無線情報取得制限解除アラーム設定状態を設定する
     * @param context
     * @param state アラーム設定状態の状態
     * @return true：成功 false：失敗
     */
    public static boolean setRestrictSpanTimeAlarmState(Context context, int state) {
        Log.d(LOG_TAG, "setRestrictSpanTimeAlarmState(): " + state);
        // Writes directly rather than via setPreferenceData, whose lists contain no alarm-state
        // key; the commit result is returned unchanged.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_RESTRICT_SPAN_TIME_ALARM_STATE, state).commit();
    }

    /**
     * 無線情報取得制限解除アラーム設定状態を取得する
     * @param context
     * @return アラーム設定状態状態
     */
    public static int getRestrictSpanTimeAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Initialised to the default so the catch path returns ALARM_STATE_NOT_SET as well.
        int state = ALARM_STATE_NOT_SET;
        try {
            state = pref.getInt(KEY_RESTRICT_SPAN_TIME_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getRestrictSpanTimeAlarmState()", e);
        }
        Log.d(LOG_TAG, "getRestrictSpanTimeAlarmState(): " + state);
        return state;
    }

    /**
     * WiFi体感無線情報取得制限除外期間時間を設定する
     * @param context
     * @param time WiFi体感無線情報取得制限除外期間時間を設定
     * @return true：成功 false：失敗
     */
    public static boolean setWiFiUnrestrictSpanTime(Context context, long time) {
        Log.d(LOG_TAG, "setWiFiUnrestrictSpanTime(): " + time);
        // Stored under KEY_WIFI_QUALITY_UNRESTRICT_START, the key the getter below also reads; it
        // goes through setPreferenceData's long branch.
        return setPreferenceData(context, KEY_WIFI_QUALITY_UNRESTRICT_START, time);
    }

    /**
     * WiFi体感無線情報取得制限除外期間時間を取得する
     * @param context
     * @return WiFi体感無線情報取得制限除外期間時間
     */
    public static long getWiFiUnrestrictSpanTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Same -1 convention as the cellular span time, so clearing both to -1 makes them read as
        // unset.
        long time = -1L;
        try {
            time = pref.getLong(KEY_WIFI_QUALITY_UNRESTRICT_START, -1L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getWiFiUnrestrictSpanTime()", e);
        }
        Log.d(LOG_TAG, "getWiFiUnrestrictSpanTime(): " + time);
        return time;
    }

    /**
     * WiFi無線情報取得制限解除アラーム設定状態を設定する
     * @param context
     * @param state アラーム設定状態の状態
     * @return true：成功 false：失敗
     */
    public static boolean setWifiUnrestrictSpanTimeAlarmState(Context context, int state) {
        // This WiFi alarm state is independent of the cellular restriction alarm state, so one can
        // be set while the other is not.
        Log.d(LOG_TAG, "setWifiUnrestrictSpanTimeAlarmState(): " + state);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_WIFI_UNRESTRICT_SPAN_TIME_ALARM_STATE, state).commit();
    }

    /**
     * WiFi無線情報取得制限解除アラーム設定状態を取得する
     * @param context
     * @return アラーム設定状態状態
     */
    public static int getWifiUnrestrictSpanTimeAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Absent or mistyped values come back as ALARM_STATE_NOT_SET.
        int state = ALARM_STATE_NOT_SET;
        try {
            state = pref.getInt(KEY_WIFI_UNRESTRICT_SPAN_TIME_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getWifiUnrestrictSpanTimeAlarmState()", e);
        }
        Log.d(LOG_TAG, "getWifiUnrestrictSpanTimeAlarmState(): " + state);
        return state;
    }

    /**
     * 国内判定時の無線情報取得制限の計測済み件数を設定する
     * @param context
     * @param value 国内判定時の無線情報取得制限の計測済み件数
     * @return true：成功 false：失敗
     */
    public static boolean setLogRestrictSpanCountHome(Context context, int value) {
        // The int argument autoboxes to Integer, matching the int branch of setPreferenceData.
        Log.d(LOG_TAG, "setLogRestrictSpanCountHome(): " + value);
        return setPreferenceData(context, KEY_LOG_RESTRICT_SPAN_COUNT_HOME, value);
    }

    /**
     * 国内判定時の無線情報取得制限の計測済み件数を取得する
     * @param context
     * @return 国内判定時の無線情報取得制限の計測済み件数
     */
    public static int getLogRestrictSpanCountHome(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when absent; the clear routines also write 0, so a cleared count and a
        // never-written count look the same.
        int ret = 0;
        try {
            ret = pref.getInt(KEY_LOG_RESTRICT_SPAN_COUNT_HOME, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogRestrictSpanCountHome()", e);
        }
        Log.d(LOG_TAG, "getLogRestrictSpanCountHome(): " + ret);
        return ret;
    }

    /**
     * 無線ログIDを設定する
     * @param context
     * @param value IDを設定
     * @return true：成功 false：失敗
     */
    public static boolean setLogDataId(Context context, int value) {
        // Goes through setPreferenceData's int branch; a false result means the commit failed.
        Log.d(LOG_TAG, "setLogDataId(): " + value);
        return setPreferenceData(context, KEY_LOG_DATA_ID, value);
    }

    /**
     * 無線ログIDを取得する
     * @param context
     * @return ログID
     */
    public static int getLogDataId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when no id has been stored.
        int ret = 0;
        try {
            ret = pref.getInt(KEY_LOG_DATA_ID, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogDataId()", e);
        }
        Log.d(LOG_TAG, "getLogDataId(): " + ret);
        return ret;
    }

    /**
     * WiFiインテント通信件数を設定する
     * @param context
     * @param value インテント通信件数を設定
     * @return true：成功 false：失敗
     */
    public static boolean setWiFiIntentCount(Context context, int value) {
        // Same key as setLogCount with KEY_LOG_COUNT_WIFI_INTENT, but routed through
        // setPreferenceData's int branch and its lock.
        Log.d(LOG_TAG, "setWiFiIntentCount(): " + value);
        return setPreferenceData(context, KEY_LOG_COUNT_WIFI_INTENT, value);
    }

    /**
     * WiFiインテント通信件数を取得する
     * @param context
     * @return インテント通信件数
     */
    public static int getWiFiIntentCount(Context context) {
        // Reads the value that setLogCount and this class's setter both write.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_LOG_COUNT_WIFI_INTENT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getWiFiIntentCount()", e);
        }
        Log.d(LOG_TAG, "getWiFiIntentCount(): " + ret);
        return ret;
    }

    /**
     * 1日の計測済みGPS回数を設定する
     * @param context
     * @param value 計測済みGPS回数
     * @return true：成功 false：失敗
     */
    public static boolean setGpsCount1Day(Context context, int value) {
        // Reaches setPreferenceData's int branch via autoboxing, for example 3 becomes Integer 3
        // before the cast there.
        Log.d(LOG_TAG, "setGpsCount1Day(): " + value);
        return setPreferenceData(context, KEY_GPS_COUNT_1DAY, value);
    }

    /**
     * 1日の計測済みGPS回数を取得する
     * @param context
     * @return 計測済みGPS回数
     */
    public static int getGpsCount1Day(Context context) {
        // 0 when absent or mistyped; the call-log and out-of-service debug clears reset it to 0.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getGpsCount1Day(): " + ret);
        return ret;
    }

    /**
     * 自動通信測定時 1日の計測済みGPS回数を設定する
     * @param context
     * @param value 計測済みGPS回数
     * @return true：成功 false：失敗
     */
    public static boolean setAutoLogGpsCount1Day(Context context, int value) {
        // Stored separately from the general GPS count, so resetting one leaves the other
        // unchanged.
        Log.d(LOG_TAG, "setAutoLogGpsCount1Day(): " + value);
        return setPreferenceData(context, KEY_AUTO_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * 自動通信測定時 1日の計測済みGPS回数を取得する
     * @param context
     * @return 計測済みGPS回数
     */
    public static int getAutoLogGpsCount1Day(Context context) {
        // clearPreferencesForDebugAutoLog resets this count to 0, the same as its default.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_AUTO_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getAutoLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getAutoLogGpsCount1Day(): " + ret);
        return ret;
    }

    /**
     * 保存されたログ件数を設定する
     * @param context
     * @param key ログ種類のキー
     * @param value ログ保存件数を設定
     * @return true：成功 false：失敗
     */
    public static boolean setLogCount(Context context, String key, int value) {
        // Accepts any key and always stores an int, bypassing setPreferenceData's key lists and
        // its lock; putInt replaces whatever value the key held before, whatever its type.
        Log.d(LOG_TAG, "setLogCount(): key = " + key + ", value = " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 保存されたログ件数を取得する
     * @param context
     * @param key ログ種類のキー
     * @return ログ保存件数
     */
    public static int getLogCount(Context context, String key) {
        // Reads any key as an int with default 0; if the key holds a long or string, getInt throws
        // ClassCastException, which is caught so the method returns 0.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int logCount = 0;
        try {
            logCount = pref.getInt(key, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount()", e);
        }
        Log.d(LOG_TAG, "getLogCount(): " + "key = " + key + ", logCount = " + logCount);
        return logCount;
    }

    /**
     * ログ送信失敗回数（連続）を設定する
     * @param context
     * @param value ログ送信失敗回数（連続）を設定
     * @return true：成功 false：失敗
     */
    public static boolean setSendLogFailureCount(Context context, int value) {
        // Stores whatever count the caller computed; no increment happens here, so callers read,
        // add and write back themselves.
        Log.d(LOG_TAG, "setSendLogFailureCount(): " + "key = " + KEY_SEND_LOG_FAILURE_COUNT + ", value = " + value);
        return setPreferenceData(context, KEY_SEND_LOG_FAILURE_COUNT, value);
    }

    /**
     * ログ送信失敗回数（連続）を取得する
     * @param context
     * @return ログ送信失敗回数（連続）
     */
    public static int getSendLogFailureCount(Context context) {
        // 0 when absent; the clear routines write 0, restarting the consecutive count.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int count = 0;
        try {
            count = pref.getInt(KEY_SEND_LOG_FAILURE_COUNT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSendLogFailureCount()", e);
        }
        Log.d(LOG_TAG, "getSendLogFailureCount(): " + count);
        return count;
    }

    /**
     * 学習データの最大蓄積件数を設定する
     * @param context
     * @param value 学習データの最大蓄積件数を設定
     * @return true：成功 false：失敗
     */
    public static boolean setTrafficRecordCount(Context context, int value) {
        // Int branch of setPreferenceData; writing 0 here, as the clear routines do, differs from
        // the getter's -1 default.
        Log.d(LOG_TAG, "setTrafficRecordCount(): " + value);
        return setPreferenceData(context, KEY_TRAFFIC_RECORD_COUNT, value);
    }

    /**
     * 学習データの最大蓄積件数を取得する
     * @param context
     * @return 学習データの最大蓄積件数
     */
    public static int getTrafficRecordCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // -1 means nothing has been stored, which the clear routines never produce since they
        // write 0.
        int ret = -1;
        try {
            ret = pref.getInt(KEY_TRAFFIC_RECORD_COUNT, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getTrafficRecordCount()", e);
        }
        Log.d(LOG_TAG, "getTrafficRecordCount(): " + ret);
        return ret;
    }

    /**
     * 蓄積された学習データにおける劣化判定パーセント値を設定する
     * @param context
     * @param value 蓄積された学習データにおける劣化判定パーセント値を設定
     * @return true：成功 false：失敗
     */
    public static boolean setDeteriorationJudgePercentage(Context context, int value) {
        // Percentage stored as an int with no range check, so values outside 0..100 are kept
        // unchanged.
        Log.d(LOG_TAG, "setDeteriorationJudgePercentage(): " + value);
        return setPreferenceData(context, KEY_DETERIORATION_JUDGE_PERCENTAGE, value);
    }

    /**
     * 蓄積された学習データにおける劣化判定パーセント値を取得する
     * @param context
     * @return 蓄積された学習データにおける劣化判定パーセント値
     */
    public static int getDeteriorationJudgePercentage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Default -1 when the key is absent, while cleared values read as 0.
        int ret = -1;
        try {
            ret = pref.getInt(KEY_DETERIORATION_JUDGE_PERCENTAGE, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDeteriorationJudgePercentage()", e);
        }
        Log.d(LOG_TAG, "getDeteriorationJudgePercentage(): " + ret);
        return ret;
    }

    /**
     * トラフィック変動量算出停止時間を設定する
     * @param context
     * @param value トラフィック変動量算出停止時間を設定
     * @return true：成功 false：失敗
     */
    public static boolean setLeaningEndJudgeTime(Context context, int value) {
        // Stored as an int through setPreferenceData's int branch.
        Log.d(LOG_TAG, "setLeaningEndJudgeTime(): " + value);
        return setPreferenceData(context, KEY_LEANING_END_JUGDE_TIME, value);
    }

    /**
     * トラフィック変動量算出停止時間を取得する
     * @param context
     * @return トラフィック変動量算出停止時間
     */
    public static int getLeaningEndJudgeTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns -1 only before any write, because the clear routines write 0.
        int ret = -1;
        try {
            ret = pref.getInt(KEY_LEANING_END_JUGDE_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLeaningEndJudgeTime()", e);
        }
        Log.d(LOG_TAG, "getLeaningEndJudgeTime(): " + ret);
        return ret;
    }

    /**
     * ログ送信通知予定時刻を設定する
     * @param context
     * @param time ログ送信通知予定時刻を設定
     * @return true：成功 false：失敗
     */
    public static boolean setSendLogAlarmTime(Context context, long time) {
        // Date formatting happens only in debug builds; -1, the value the clear routines write, is
        // logged as the number rather than as a date one millisecond before the epoch.
        if (AppOption.isDebug()) {
            // The Calendar round-trip keeps the instant unchanged: setTimeInMillis(time) then
            // getTimeInMillis() returns time, so the printed Date is new Date(time).
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            Log.d(LOG_TAG, "setSendLogAlarmTime(): time value = " +
                    time + "(" +
                    (VALUE_LOG_SEND_ALARM_FAILED_VALUE == time ? VALUE_LOG_SEND_ALARM_FAILED_VALUE :
                            new Date(cal.getTimeInMillis()).toString()) +
                    ")");
        }
        // result is the commit outcome; it would be false without writing if the key were missing
        // from setPreferenceData's long list.
        boolean result = setPreferenceData(context, KEY_LOG_SEND_ALARM_TIME, time);
        Log.d(LOG_TAG, "setSendLogAlarmTime(): " + result);
        return result;
    }

    /**
     * ログ送信通知予定時刻を取得する
     * @param context
     * @return ログ送信通知予定時刻
     */
    public static long getSendLogAlarmTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Unlike most getters, this read has no ClassCastException guard, so a non-long value
        // propagates to the caller; -1 is returned when the key is absent.
        long ret = pref.getLong(KEY_LOG_SEND_ALARM_TIME, -1L);
        if (AppOption.isDebug()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ret);
            // The same -1 special case as the setter, so an unset send alarm logs as -1 rather
            // than as a date.
            Log.d(LOG_TAG, "getSendLogAlarmTime(): ret value = " + ret + "(" +
                    (VALUE_LOG_SEND_ALARM_FAILED_VALUE == ret ? VALUE_LOG_SEND_ALARM_FAILED_VALUE :
                            new Date(cal.getTimeInMillis()).toString()) +
                    ")");
        }
        Log.d(LOG_TAG, "getSendLogAlarmTime(): " + ret);
        return ret;
    }

    /**
     * ログ送信通知 設定状態を設定する
     * @param context
     * @param state ログ送信通知 状態 設定状態
     * @return true：成功 false：失敗
     */
    public static boolean setSendLogAlarmState(Context context, int state) {
        // Direct commit, since alarm-state keys are not in setPreferenceData's lists; the caller
        // receives the commit result.
        Log.d(LOG_TAG, "setSendLogAlarmState(): " + state);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_LOG_SEND_ALARM_STATE, state).commit();
    }

    /**
     * ログ送信通知 設定状態を取得する
     * @param context
     * @return ログ送信通知 設定状態
     */
    public static int getSendLogAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns ALARM_STATE_NOT_SET both when absent and after a caught type mismatch.
        int ret = ALARM_STATE_NOT_SET;
        try {
            ret = pref.getInt(KEY_LOG_SEND_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSendLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getSendLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * 自動通信測定 開始予定時刻を設定する
     * @param context
     * @param time 自動通信測定 開始予定時刻
     * @return true：成功 false：失敗
     */
    public static boolean setAutoLogStartAlarmTime(Context context, long time) {
        if (AppOption.isDebug()) {
            // 0 is the value the clear routines write and the getter's default, so it is not
            // formatted as a date.
            if (0L != time) {
                Log.d(LOG_TAG, "setAutoLogStartAlarmTime(): Alarm = " + new Date(time).toString());
            }
        }

        Log.d(LOG_TAG, "setAutoLogStartAlarmTime(): " + time);
        // Long branch of setPreferenceData; for example clearPreferenceMvnoImsi writes 0L here.
        return setPreferenceData(context, KEY_AUTO_LOG_START_ALARM_TIME, time);
    }

    /**
     * 自動通信測定 開始予定時刻を取得する
     * @param context
     * @return 自動通信測定 開始予定時刻
     */
    public static long getAutoLogStartAlarmTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // 0 when absent, matching what the clear routines write.
        long ret = 0L;
        try {
            ret = pref.getLong(KEY_AUTO_LOG_START_ALARM_TIME, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getAutoLogStartAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getAutoLogStartAlarmTime(): " + ret);
        return ret;
    }

    /**
     * 自動通信測定 設定状態を設定する
     * @param context
     * @param value 設定状態
     * @return true：成功 false：失敗
     */
    public static boolean setAutoLogAlarmState(Context context, int value) {
        // Alarm state for auto logging, written directly with its commit result returned.
        Log.d(LOG_TAG, "setAutoLogAlarmState(): " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_AUTO_LOG_ALARM_STATE, value).commit();
    }

    /**
     * 自動通信測定 設定状態を取得する
     * @param context
     * @return 自動通信測定 設定状態
     */
    public static int getAutoLogAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Default ALARM_STATE_NOT_SET also covers a stored value of the wrong type.
        int ret = ALARM_STATE_NOT_SET;
        try {
            ret = pref.getInt(KEY_AUTO_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getAutoLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getAutoLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * 最終国内判定時刻を設定する
     * @param context
     * @param date
     * @return true：成功 false：失敗
     */
    public static boolean setJudgedJpLastDate(Context context, long date) {
        if (AppOption.isDebug()) {
            // 0, written by clearPreferenceMvnoImsi, is skipped so it is not logged as the epoch.
            if (0L != date) {
                Log.d(LOG_TAG, "setJudgeJpLastDate(): date = " + new Date(date));
            }
        }
        Log.d(LOG_TAG, "setJudgeJpLastDate(): " + date);
        // The long parameter means an int literal such as 0 from clearPreferenceMvnoImsi widens to
        // long before boxing, so the Long cast in setPreferenceData succeeds.
        return setPreferenceData(context, KEY_ROAMING_CHECK_JP_LAST_DATE, date);
    }

    /**
     * 最終国内判定時刻を取得する
     * @param context
     * @return 最終国内判定時刻
     */
    public static long getJudgedJpLastDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // 0 when nothing is stored; clearPreferencesForAppUpdate does not reset this key, but
        // clearPreferenceMvnoImsi does.
        long ret = 0L;
        try {
            ret = pref.getLong(KEY_ROAMING_CHECK_JP_LAST_DATE, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getJudgeJpLastDate()", e);
        }
        Log.d(LOG_TAG, "getJudgeJpLastDate(): " + ret);
        return ret;
    }

    /**
     * チェッカー動作ON/OFF設定
     * @param context
     * @param enable
     * @return true：成功 false：失敗
     */
    public static boolean setCheckerEnable(Context context, boolean enable) {
        // Boxed to Boolean for setPreferenceData's boolean branch, the only key in that branch.
        Log.d(LOG_TAG, "setCheckerEnable(): " + enable);
        return setPreferenceData(context, KEY_CHECKER_ENABLE, enable);
    }

    /**
     * チェッカー動作ON/OFF設定 ON/OFF取得
     * @param context
     * @return チェッカー動作ON/OFF設定 ON/OFF
     */
    public static boolean getCheckerEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the checker counts as enabled until false is written;
        // clearPreferenceCatalogError writes true explicitly.
        boolean ret = true;
        try {
            ret = pref.getBoolean(KEY_CHECKER_ENABLE, true);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerEnable()", e);
        }
        Log.d(LOG_TAG, "getCheckerEnable(): " + ret);
        return ret;
    }

    /**
     * チェッカー動作OFF時の再起動アラーム 日数間隔設定
     * @param context
     * @param value チェッカー動作OFF時の再起動アラーム 日数間隔
     * @return true：成功 false：失敗
     */
    public static boolean setCheckerRebootDay(Context context, int value) {
        // Int branch of setPreferenceData; -1, written by clearPreferenceCatalogError, matches the
        // getter's default.
        Log.d(LOG_TAG, "setCheckerRebootDay(): " + value);
        return setPreferenceData(context, KEY_CHECKER_REBOOT_DAY, value);
    }

    /**
     * チェッカー動作OFF時の再起動アラーム 日数間隔設定 日数取得
     * @param context
     * @return チェッカー動作OFF時の再起動アラーム 日数
     */
    public static int getCheckerRebootDay(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // -1 means no interval has been stored.
        int ret = -1;
        try {
            ret = pref.getInt(KEY_CHECKER_REBOOT_DAY, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerRebootDay()", e);
        }
        Log.d(LOG_TAG, "getCheckerRebootDay(): " + ret);
        return ret;
    }

    /**
     * チェッカー動作OFF時の再起動アラーム時刻設定
     * @param context
     * @param value チェッカー動作OFF時の再起動アラーム時刻
     * @return true：成功 false：失敗
     */
    public static boolean setCheckerRebootAlarmTime(Context context, long value) {
        if (AppOption.isDebug()) {
            // Here the unset marker is -1 rather than 0, matching getCheckerRebootAlarmTime's
            // default.
            if (-1L != value) {
                Log.d(LOG_TAG, "setCheckerRebootAlarmTime(): Alarm = " + new Date(value).toString());
            }
        }
        Log.d(LOG_TAG, "setCheckerRebootAlarmTime(): " + value);
        // Long branch of setPreferenceData.
        return setPreferenceData(context, KEY_CHECKER_REBOOT_ALARM_TIME, value);
    }

    /**
     * チェッカー動作OFF時の再起動アラーム時刻 時刻設定取得
     * @param context
     * @return チェッカー動作OFF時の再起動アラーム時刻
     */
    public static long getCheckerRebootAlarmTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        long ret = -1L;
        try {
            ret = pref.getLong(KEY_CHECKER_REBOOT_ALARM_TIME, -1L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerRebootAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getCheckerRebootAlarmTime(): " + ret);
        return ret;
    }

    /**
     * チェッカー動作OFF時の再起動アラーム時刻 設定状態設定
     * @param context
     * @param value チェッカー動作OFF時の再起動アラーム時刻 設定状態
     * @return true：成功 false：失敗
     */
    public static boolean setCheckerRebootAlarmState(Context context, int value) {
        // Direct commit; clearPreferenceCatalogError resets the reboot time and day but leaves
        // this state as it is.
        Log.d(LOG_TAG, "setCheckerRebootAlarmState(): " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_CHECKER_REBOOT_ALARM_STATE, value).commit();
    }

    /**
     * チェッカー動作OFF時の再起動アラーム時刻 設定状態設定 設定状態取得
     * @param context
     * @return チェッカー動作OFF時の再起動アラーム時刻 設定状態
     */
    public static int getCheckerRebootAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // ALARM_STATE_NOT_SET when absent or mistyped.
        int ret = ALARM_STATE_NOT_SET;
        try {
            ret = pref.getInt(KEY_CHECKER_REBOOT_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerRebootAlarmState()", e);
        }
        Log.d(LOG_TAG, "getCheckerRebootAlarmState(): " + ret);
        return ret;
    }

    /**
     * ログ再送信状態を設定する
     * @param context
     * @param state ログ再送信状態を設定
     * @return true：成功 false：失敗
     */
    public static boolean setRetrySendLogState(Context context, int state) {
        // Int branch of setPreferenceData; the getter defaults to -1, so -1 means no retry state
        // has been stored.
        Log.d(LOG_TAG, "setRetrySendLogState(): " + state);
        return setPreferenceData(context, KEY_RETRY_SEND_LOG_STATE, state);
    }

    /**
     * ログ再送信状態を取得する
     * @param context
     * @return ログ再送信状態
     */
    public static int getRetrySendLogState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // No clear routine here resets this state, so it persists across them.
        int ret = -1;
        try {
            ret = pref.getInt(KEY_RETRY_SEND_LOG_STATE, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getRetrySendLogState()", e);
        }
        Log.d(LOG_TAG, "getRetrySendLogState(): " + ret);
        return ret;
    }

    /**
     * 再送信開始時刻を設定する
     * @param context
     * @param time 再送信開始時刻を設定
     * @return true：成功 false：失敗
     */
    public static boolean setRetrySendLogStartTime(Context context, long time) {
        // Long branch of setPreferenceData.
        Log.d(LOG_TAG, "setRetrySendLogStartTime(): " + time);
        return setPreferenceData(context, KEY_RETRY_SEND_LOG_START_TIME, time);
    }

    /**
     * 再送信開始時刻を取得する
     * @param context
     * @return 再送信開始時刻
     */
    public static long getRetrySendLogStartTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // -1 when no start time has been stored.
        long ret = -1L;
        try {
            ret = pref.getLong(KEY_RETRY_SEND_LOG_START_TIME, -1L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getRetrySendLogStartTime()", e);
        }
        Log.d(LOG_TAG, "getRetrySendLogStartTime(): " + ret);
        return ret;
    }

    /**
     * 国内契約状態判定連続不明回数を設定する
     * @param context
     * @param value 国内契約状態判定連続不明回数を設定
     * @return true：成功 false：失敗
     */
    public static boolean setJpContractUnknownCount(Context context, int value) {
        // Int branch; clearPreferenceMvnoImsi and clearPreferencesForAppUpdate leave this counter
        // as it is.
        Log.d(LOG_TAG, "setJpContractUnknownCount(): " + value);
        return setPreferenceData(context, KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN, value);
    }

    /**
     * 国内契約状態判定連続不明回数を取得する
     * @param context
     * @return 国内契約状態判定連続不明回数
     */
    public static int getJpContractUnknownCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when absent.
        int ret = 0;
        try {
            ret = pref.getInt(KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getJpContractUnknownCount()", e);
        }
        Log.d(LOG_TAG, "getJpContractUnknownCount(): " + ret);
        return ret;
    }

    /**
     * サブログ送信通知予定時刻を設定する
     * @param context
     * @param time サブログ送信通知予定時刻を設定
     * @return true：成功 false：失敗
     */
    public static boolean setSubSendLogAlarmTime(Context context, long time) {
        // Long branch; clearPreferenceCheckerOff and clearPreferencesForAppUpdate write -1, the
        // getter's default.
        Log.d(LOG_TAG, "setSubSendLogAlarmTime(): " + time);
        return setPreferenceData(context, KEY_LOG_SUBSEND_ALARM_TIME, time);
    }

    /**
     * サブログ送信通知予定時刻を取得する
     * @param context
     * @return サブログ送信通知予定時刻
     */
    public static long getSubSendLogAlarmTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // -1 when unset.
        long ret = -1L;
        try {
            ret = pref.getLong(KEY_LOG_SUBSEND_ALARM_TIME, -1L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSubSendLogAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getSubSendLogAlarmTime(): " + ret);
        return ret;
    }

    /**
     * サブログ送信通知 設定状態を設定する
     * @param context
     * @param state サブログ送信通知 状態 設定状態
     * @return true：成功 false：失敗
     */
    public static boolean setSubSendLogAlarmState(Context context, int state) {
        // Direct commit returning the result, since this alarm-state key is not handled by
        // setPreferenceData.
        Log.d(LOG_TAG, "setSubSendLogAlarmState(): " + state);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_LOG_SUB_SEND_ALARM_STATE, state).commit();
    }

    /**
     * サブログ送信通知 設定状態を取得する
     * @param context
     * @return サブログ送信通知 設定状態
     */
    public static int getSubSendLogAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // ALARM_STATE_NOT_SET when absent or mistyped.
        int ret = ALARM_STATE_NOT_SET;
        try {
            ret = pref.getInt(KEY_LOG_SUB_SEND_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSubSendLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getSubSendLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * サブログ送信起点時刻を設定する
     * @param context
     * @param time サブログ送信起点時刻を設定
     * @return true：成功 false：失敗
     */
    public static boolean setSubSendLogStartTime(Context context, long time) {
        // Long branch; the clear routines reset it to -1 along with the sub-send alarm time.
        Log.d(LOG_TAG, "setSubSendLogStartTime(): " + time);
        return setPreferenceData(context, KEY_LOG_SUBSEND_START_TIME, time);
    }

    /**
     * サブログ送信起点時刻を取得する
     * @param context
     * @return サブログ送信起点時刻
     */
    public static long getSubSendLogStartTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // -1 when unset.
        long ret = -1L;
        try {
            ret = pref.getLong(KEY_LOG_SUBSEND_START_TIME, -1L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSubSendLogStartTime()", e);
        }
        Log.d(LOG_TAG, "getSubSendLogStartTime(): " + ret);
        return ret;
    }

    /**
     * カタログDL試行時刻を設定する
     * @param context
     * @param time カタログDL試行時刻を設定
     * @return true：成功 false：失敗
     */
    public static boolean setCatalogDownloadDate(Context context, long time) {
        // Long branch of setPreferenceData.
        Log.d(LOG_TAG, "setCatalogDownloadDate(): " + time);
        return setPreferenceData(context, KEY_CATALOG_DOWNLOAD_TRY_DATE, time);
    }

    /**
     * カタログDL試行時刻を取得する
     * @param context
     * @return カタログDL試行時刻
     */
    public static long getCatalogDownloadDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        long ret = -1L;
        try {
            // The int literal -1 widens to long for getLong, giving the same -1L default as the
            // other time getters.
            ret = pref.getLong(KEY_CATALOG_DOWNLOAD_TRY_DATE, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCatalogDownloadDate()", e);
        }
        Log.d(LOG_TAG, "getCatalogDownloadDate(): " + ret);
        return ret;
    }

    /**
     * 1日あたりの国内アプリ通信ログ取得件数(周期自動通信測定 ログ取得件数)
     * @param context
     * @return 1日あたりの国内アプリ通信(周期自動通信測定モード)ログ取得件数
     */
    public static int getLogCount1DayAutoLogPeriodic(Context context) {
        // 0 when absent; clearPreferencesForDebugAutoLog resets it to 0.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayAutoLogPeriodic()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayAutoLogPeriodic(): " + ret);
        return ret;
    }

    /**
     * 1日あたりの国内アプリ通信ログ取得件数(周期自動通信測定 ログ取得件数)設定
     * @param context
     * @param logCount 1日あたりの国内アプリ通信(周期自動通信測定モード)ログ取得件数を設定
     */
    public static void setLogCount1DayAutoLogPeriodic(Context context, int logCount) {
        // Writes directly because setPreferenceData's lists omit this key; the commit result is
        // dropped, since the method returns void.
        Log.d(LOG_TAG, "setLogCount1DayAutoLogPeriodic(): " + logCount);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC, logCount).commit();
    }

    /**
     * 他アプリ測位ログ時間
     * @param context
     * @return 他アプリ測位ログ時間
     */
    public static long getLogTimeSharedLog(Context context) {
        // Defaults to 0, the same value the clear routines write.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        long ret = 0L;
        try {
            ret = pref.getLong(KEY_LOG_TIME_SHARED_LOG, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogTimeSharedLog()", e);
        }
        Log.d(LOG_TAG, "getLogTimeSharedLog(): " + ret);
        return ret;
    }

    /**
     * 他アプリ測位ログ時間 設定
     * @param context
     * @param time  他アプリ測位ログ時間を設定
     * @return true：成功 false：失敗
     */
    public static boolean setLogTimeSharedLog(Context context, long time) {
        Log.d(LOG_TAG, "setLogTimeSharedLog(): " + time);
        // Direct write returning the commit result; this key is not in setPreferenceData's lists.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putLong(KEY_LOG_TIME_SHARED_LOG, time).commit();
    }

    /**
     * 他アプリ測位ログ時間における収集抑止アラーム時刻　取得
     * @param context
     * @return 他アプリ測位ログ時間における収集抑止アラーム時刻
     */
    public static long getSharedLogRestrictAlarmTime(Context context) {
        // 0 when no restrict alarm time has been stored.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        long ret = 0L;
        try {
            ret = pref.getLong(KEY_SHARED_LOG_RESTRICT_ALARM_TIME, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSharedLogRestrictAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getSharedLogRestrictAlarmTime(): " + ret);
        return ret;
    }

    /**
     * 他アプリ測位ログ時間における収集抑止アラーム時刻　設定
     * @param context
     * @param time 他アプリ測位ログ時間における収集抑止アラーム時刻　設定
     * @return true：成功 false：失敗
     */
    public static boolean setSharedLogRestrictAlarmTime(Context context, long time) {
        // Direct commit of the restrict alarm time, returning its result.
        Log.d(LOG_TAG, "setSharedLogRestrictAlarmTime(): " + time);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putLong(KEY_SHARED_LOG_RESTRICT_ALARM_TIME, time).commit();
    }

    /**
     * 他アプリ測位ログ時間における収集抑止アラーム状態設定
     * @param context
     * @param state 他アプリ測位ログ時間における収集抑止アラーム状態設定
     * @return true：成功 false：失敗
     */
    public static boolean setSharedLogRestrictAlarmState(Context context, int state) {
        Log.d(LOG_TAG, "setSharedLogRestrictAlarmState(): " + state);
        // Direct commit; this state is not touched by any clear routine in this class.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_SHARED_LOG_RESTRICT_ALARM_STATE, state).commit();
    }

    /**
     * 他アプリ測位ログ時間における収集抑止アラーム状態取得
     * @param context
     * @return 他アプリ測位ログ時間における収集抑止アラーム状態取得
     */
    public static int getSharedLogRestrictAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The literal 0 equals ALARM_STATE_NOT_SET, so this behaves like the other alarm-state
        // getters.
        int ret = 0;
        try {
            ret = pref.getInt(KEY_SHARED_LOG_RESTRICT_ALARM_STATE, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSharedLogRestrictAlarmState()", e);
        }
        Log.d(LOG_TAG, "getSharedLogRestrictAlarmState(): " + ret);
        return ret;
    }

    /**
     * カタログダウンロード予約時刻を設定する
     * @param context
     * @param time カタログダウンロード予約時刻
     * @return true：成功 false：失敗
     */
    public static boolean setCatalogDownloadReservedTime(Context context, long time) {
        Log.d(LOG_TAG, "setCatalogDownloadReservedTime(): " + time);
        // Direct write; clearPreferenceCheckerOff and clearPreferencesForAppUpdate pass 0, the
        // getter's default.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putLong(KEY_CATALOG_DOWNLOAD_TIME, time).commit();
    }

    /**
     * カタログダウンロード予約時刻を取得する
     * @param context
     * @return カタログダウンロード予約時刻
     */
    public static long getCatalogDownloadReservedTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // 0 when no reservation has been stored.
        long ret = 0L;
        try {
            ret = pref.getLong(KEY_CATALOG_DOWNLOAD_TIME, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCatalogDownloadReservedTime()", e);
        }
        Log.d(LOG_TAG, "getCatalogDownloadReservedTime(): " + ret);
        return ret;
    }

    /**
     * ファミリーブロックポリシーを設定する
     * @param context
     * @param value ファミリーブロックポリシー 設定状態
     * @return true：成功 false：失敗
     */
    public static boolean setFamilyPolicy(Context context, int value) {
        // Stores the policy int directly; no clear routine in this class resets it.
        Log.d(LOG_TAG, "setFamilyPolicy(): " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_FAMILY_POLICY, value).commit();
    }

    /**
     * ファミリーブロックポリシーを取得する
     * @param context
     * @return ファミリーブロックポリシー
     */
    public static int getFamilyPolicy(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // 0 when absent or mistyped.
        int ret = 0;
        try {
            ret = pref.getInt(KEY_FAMILY_POLICY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getFamilyPolicy()", e);
        }
        Log.d(LOG_TAG, "getFamilyPolicy(): " + ret);
        return ret;
    }

    /**
     * 異常状態フラグの設定（保存は行わず常にtrueを返す）
     * @param context
     * @param value 異常状態フラグ 設定状態
     * @return 常にtrue
     */
    public static boolean setUnusualStatus(Context context, boolean value) {
        return true;
    }

    /**
     * Exactアラーム設定状態を設定する
     *
     * @param context Context
     * @param value   Exactアラーム設定状態
     * @return true：成功 false：失敗
     */
    public static boolean setExactAlarmState(Context context, boolean value) {
        // Direct commit of the exact-alarm flag, returning its result.
        Log.d(LOG_TAG, "setExactAlarmState(): " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putBoolean(KEY_EXACT_ALARM_STATE, value).commit();
    }

    /**
     * Exactアラーム設定状態を取得する
     *
     * @param context Context
     * @return Exactアラーム設定状態
     */
    public static boolean getExactAlarmState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // false when absent or mistyped.
        boolean ret = false;
        try {
            ret = pref.getBoolean(KEY_EXACT_ALARM_STATE, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getExactAlarmState()", e);
        }
        Log.d(LOG_TAG, "getExactAlarmState(): " + ret);
        return ret;
    }

    /**
     * 5Gブースト測定 開始予定時刻を設定する
     * @param context
     * @param value 5Gブースト測定 開始予定時刻
     */
    public static void setNrBoostLogStartAlarmTime(Context context, long value) {
        // Logs the formatted time for every value, including 0, then writes through commitLong, so
        // the caller gets no success flag.
        Log.d(LOG_TAG, "setNrBoostLogStartAlarmTime(): " + TimeUtils.getTimeFormatDebug(value));
        commitLong(context, KEY_NR_BOOST_LOG_START_ALARM_TIME, value);
    }

    /**
     * 5Gブースト測定 開始予定時刻を取得する
     * @param context Context
     * @return 5Gブースト測定 開始予定時刻
     */
    public static long getNrBoostLogStartAlarmTime(Context context) {
        // Setting the default before opening the preferences has the same effect as the reverse
        // order used elsewhere.
        long ret = 0L;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getLong(KEY_NR_BOOST_LOG_START_ALARM_TIME, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getNrBoostLogStartAlarmTime()", e);
        }
        // 0 is logged as a plain number rather than passed to the time formatter.
        Log.d(LOG_TAG, "getNrBoostLogStartAlarmTime(): " + (0 == ret ? 0 : TimeUtils.getTimeFormatDebug(ret)));
        return ret;
    }

    /**
     * 5Gブースト測定 設定状態を設定する
     * @param context
     * @param value 設定状態
     */
    public static void setNrBoostLogAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setNrBoostLogAlarmState(): " + value);
        // commitInt drops the commit result, hence the void return.
        commitInt(context, KEY_NR_BOOST_LOG_ALARM_STATE, value);
    }

    /**
     * 5Gブースト測定 設定状態を取得する
     * @param context
     * @return 5Gブースト測定 設定状態
     */
    public static int getNrBoostLogAlarmState(Context context) {
        // ALARM_STATE_NOT_SET when absent or mistyped.
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_NR_BOOST_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getNrBoostLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getNrBoostLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * 1日の計測済みGPS回数(5Gブースト測定)を設定する
     * @param context
     * @param value 計測済みGPS回数
     */
    public static void setNrBoostLogGpsCount1Day(Context context, int value) {
        // Reset to 0 by clearPreferenceMvnoImsi and clearPreferencesForAppUpdate.
        Log.d(LOG_TAG, "setNrBoostLogGpsCount1Day(): " + value);
        commitInt(context, KEY_NR_BOOST_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * 1日の計測済みGPS回数(5Gブースト測定)を取得する
     * @param context
     * @return 計測済みGPS回数
     */
    public static int getNrBoostLogGpsCount1Day(Context context) {
        // 0 when absent.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_NR_BOOST_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getNrBoostLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getNrBoostLogGpsCount1Day(): " + ret);
        return ret;
    }

    /**
     * 1日あたりの5Gブースト測定ログ保持件数
     * @param value 1日あたりの5Gブースト測定ログ保持件数
     */
    public static void setLogCount1DayNrBoostLog(Context context, int value) {
        // Written via commitInt, so the count is stored but the caller cannot see whether the
        // commit succeeded.
        Log.d(LOG_TAG, "setLogCount1DayNrBoostLog(): " + value);
        commitInt(context, KEY_LOG_COUNT_1DAY_NR_BOOST_LOG, value);
    }

    /**
     * 1日あたりの5Gブースト測定ログ保持件数
     * @param context Context
     * @return 1日あたりの5Gブースト測定ログ保持件数
     */
    public static int getLogCount1DayNrBoostLog(Context context) {
        // 0 when absent; the clear routines also reset it to 0.
        int ret = 0;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_LOG_COUNT_1DAY_NR_BOOST_LOG, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayNrBoostLog()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayNrBoostLog(): " + ret);
        return ret;
    }

    /**
     * 充電ブースト測定 開始予定時刻を設定する
     * @param context
     * @param value 充電ブースト測定 開始予定時刻
     */
    public static void setChargeBoostLogStartAlarmTime(Context context, long value) {
        // Same pattern as the 5G boost setter: formatted log, then commitLong with no success
        // flag.
        Log.d(LOG_TAG, "setChargeBoostLogStartAlarmTime(): " + TimeUtils.getTimeFormatDebug(value));
        commitLong(context, KEY_CHARGE_BOOST_LOG_START_ALARM_TIME, value);
    }

    /**
     * 充電ブースト測定 開始予定時刻を取得する
     * @param context Context
     * @return 充電ブースト測定 開始予定時刻
     */
    public static long getChargeBoostLogStartAlarmTime(Context context) {
        // 0 when no start time has been stored, the value the clear routines write.
        long ret = 0L;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getLong(KEY_CHARGE_BOOST_LOG_START_ALARM_TIME, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getChargeBoostLogStartAlarmTime()", e);
        }
        // 0 is logged as-is instead of being formatted as a time.
        Log.d(LOG_TAG, "getChargeBoostLogStartAlarmTime(): " + (0 == ret ? 0 : TimeUtils.getTimeFormatDebug(ret)));
        return ret;
    }

    /**
     * 充電ブースト測定 設定状態を設定する
     * @param context
     * @param value 設定状態
     */
    public static void setChargeBoostLogAlarmState(Context context, int value) {
        // commitInt, no result returned.
        Log.d(LOG_TAG, "setChargeBoostLogAlarmState(): " + value);
        commitInt(context, KEY_CHARGE_BOOST_LOG_ALARM_STATE, value);
    }

    /**
     * 充電ブースト測定 設定状態を取得する
     * @param context
     * @return 充電ブースト測定 設定状態
     */
    public static int getChargeBoostLogAlarmState(Context context) {
        // ALARM_STATE_NOT_SET when absent or mistyped.
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_CHARGE_BOOST_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getChargeBoostLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getChargeBoostLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * 1日の計測済みGPS回数(充電ブースト測定)を設定する
     * @param context
     * @param value 計測済みGPS回数
     */
    public static void setChargeBoostLogGpsCount1Day(Context context, int value) {
        // Reset to 0 by clearPreferenceMvnoImsi and clearPreferencesForAppUpdate.
        Log.d(LOG_TAG, "setChargeBoostLogGpsCount1Day(): " + value);
        commitInt(context, KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * 1日の計測済みGPS回数(充電ブースト測定)を取得する
     * @param context
     * @return 計測済みGPS回数
     */
    public static int getChargeBoostLogGpsCount1Day(Context context) {
        // 0 when absent.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getChargeBoostLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getChargeBoostLogGpsCount1Day(): " + ret);
        return ret;
    }

    /**
     * 1日あたりの充電ブースト測定ログ保持件数
     * @param value 1日あたりの充電ブースト測定ログ保持件数
     */
    public static void setLogCount1DayChargeBoostLog(Context context, int value) {
        // Written via commitInt; the caller cannot see whether the commit succeeded.
        Log.d(LOG_TAG, "setLogCount1DayChargeBoostLog(): " + value);
        commitInt(context, KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG, value);
    }

    /**
     * 1日あたりの充電ブースト測定ログ保持件数
     * @param context Context
     * @return 1日あたりの充電ブースト測定ログ保持件数
     */
    public static int getLogCount1DayChargeBoostLog(Context context) {
        // 0 when absent.
        int ret = 0;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayChargeBoostLog()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayChargeBoostLog(): " + ret);
        return ret;
    }

    /**
     * 1日あたりのTPログ保持件数
     * @param value 1日あたりのTPログ保持件数
     */
    public static void setLogCount1DayTPLog(Context context, int value) {
        // commitInt, no result returned.
        Log.d(LOG_TAG, "setLogCount1DayTPLog(): " + value);
        commitInt(context, KEY_LOG_COUNT_1DAY_TP_LOG, value);
    }

    /**
     * 1日あたりのTPログ保持件数
     * @param context Context
     * @return 1日あたりのTPログ保持件数
     */
    public static int getLogCount1DayTPLog(Context context) {
        // 0 when absent or mistyped.
        int ret = 0;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_LOG_COUNT_1DAY_TP_LOG, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayTPLog()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayTPLog(): " + ret);
        return ret;
    }

    /**
     * TP監視 開始予定時刻を設定する
     * @param context
     * @param value TP監視 開始予定時刻
     */
    public static void setTPMonitoringStartAlarmTime(Context context, long value) {
        // Formatted log, then commitLong into the TP start-time key.
        Log.d(LOG_TAG, "setTPMonitoringStartAlarmTime(): " + TimeUtils.getTimeFormatDebug(value));
        commitLong(context, KEY_TP_LOG_START_ALARM_TIME, value);
    }

    /**
     * TP監視 開始予定時刻を取得する
     * @param context Context
     * @return TP監視 開始予定時刻
     */
    public static long getTPMonitoringStartAlarmTime(Context context) {
        // 0 when no start time has been stored.
        long ret = 0L;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getLong(KEY_TP_LOG_START_ALARM_TIME, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getTPMonitoringStartAlarmTime()", e);
        }
        // 0 is logged plainly rather than formatted.
        Log.d(LOG_TAG, "getTPMonitoringStartAlarmTime(): " + (0 == ret ? 0 : TimeUtils.getTimeFormatDebug(ret)));
        return ret;
    }

    /**
     * TP監視 設定状態を設定する
     * @param context
     * @param value 設定状態
     */
    public static void setTPLogAlarmState(Context context, int value) {
        // Pairs with getTPMonitoringAlarmState, which reads this same key despite the different
        // method name.
        Log.d(LOG_TAG, "setTPLogAlarmState(): " + value);
        commitInt(context, KEY_TP_LOG_ALARM_STATE, value);
    }

    /**
     * TP監視 設定状態を取得する
     * @param context
     * @return TP監視 設定状態
     */
    public static int getTPMonitoringAlarmState(Context context) {
        // ALARM_STATE_NOT_SET when absent or mistyped.
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_TP_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            // The log messages use the name getTPLogAlarmState, which is the string to search for
            // in logs.
            Log.e(LOG_TAG, "getTPLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getTPLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * 1日の計測済みGPS回数(TP監視)を設定する
     * @param context
     * @param value 計測済みGPS回数
     */
    public static void setTPLogGpsCount1Day(Context context, int value) {
        // commitInt, no result returned.
        Log.d(LOG_TAG, "setTPLogGpsCount1Day(): " + value);
        commitInt(context, KEY_TP_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * 1日の計測済みGPS回数(TP監視)を取得する
     * @param context
     * @return 計測済みGPS回数
     */
    public static int getTPLogGpsCount1Day(Context context) {
        // 0 when absent.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int ret = 0;
        try {
            ret = pref.getInt(KEY_TP_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getTPLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getTPLogGpsCount1Day(): " + ret);
        return ret;
    }

    /**
     * 拡張ログデバッグ機能での拡張ログ取得処理 Try回数
     * @param value 拡張ログデバッグ機能での拡張ログ取得処理 Try回数
     */
    public static boolean setDebugLogTryCount(Context context, int value) {
        // Direct commit returning the result; no clear routine here resets this count.
        Log.d(LOG_TAG, "setDebugLogTryCount(): " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_DEBUG_LOG_TRY_COUNT, value).commit();
    }

    /**
     * 拡張ログデバッグ機能での拡張ログ取得処理 Try回数
     * @return 拡張ログデバッグ機能での拡張ログ取得処理 Try回数
     */
    public static int getDebugLogTryCount(Context context) {
        // 0 when absent.
        int ret = 0;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_DEBUG_LOG_TRY_COUNT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDebugLogTryCount()", e);
        }
        Log.d(LOG_TAG, "getDebugLogTryCount(): " + ret);
        return ret;
    }

    /**
     * 拡張ログデバッグ機能での拡張ログ取得処理 ログ保存件数
     * @param value 拡張ログデバッグ機能での拡張ログ取得処理 ログ保存件数
     */
    public static boolean setDebugLogSaveCount(Context context, int value) {
        // Direct commit returning the result.
        Log.d(LOG_TAG, "setDebugLogSaveCount(): " + value);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.edit().putInt(KEY_DEBUG_LOG_SAVE_COUNT, value).commit();
    }

    /**
     * 拡張ログデバッグ機能での拡張ログ取得処理 ログ保存件数
     * @return 拡張ログデバッグ機能での拡張ログ取得処理 ログ保存件数
     */
    public static int getDebugLogSaveCount(Context context) {
        // 0 when absent.
        int ret = 0;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_DEBUG_LOG_SAVE_COUNT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDebugLogSaveCount()", e);
        }
        Log.d(LOG_TAG, "getDebugLogSaveCount(): " + ret);
        return ret;
    }

    /**
     * Debug Intent有効化設定
     * @param is 有効にするかどうか
     */
    public static void setEnableDebugIntent(Context context, boolean is) {
        // The commit result is dropped; the flag is not reset by clearPreferencesForAppUpdate.
        Log.d(LOG_TAG, "setEnableDebugIntent(): " + is);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_ENABLE_DEBUG_INTENT, is).commit();
    }

    /**
     * Debug Intent有効化設定
     * @return 有効かどうか
     */
    public static boolean getEnableDebugIntent(Context context) {
        // false when absent, so the debug intent stays disabled until enabled.
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getBoolean(KEY_ENABLE_DEBUG_INTENT, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getEnableDebugIntent()", e);
        }
        Log.d(LOG_TAG, "getEnableDebugIntent(): " + ret);
        return ret;
    }

    /**
     * 拡張ログデバッグ 連続自動通信測定の設定
     * @param is 有効にするかどうか
     */
    public static void setEnableDebugContinuousLog(Context context, boolean is) {
        // clearPreferencesForAppUpdate writes false here.
        Log.d(LOG_TAG, "setEnableDebugContinuousLog(): " + is);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_ENABLE_DEBUG_CONTINUOUS_LOG, is).commit();
    }

    /**
     * 拡張ログデバッグ 連続自動通信測定の設定
     */
    public static boolean getEnableDebugContinuousLog(Context context) {
        // false when absent or mistyped.
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getBoolean(KEY_ENABLE_DEBUG_CONTINUOUS_LOG, false);
        } catch (ClassCastException e) {
            // Logged under the name getEnableDebugContinuousAutoLog, which differs from the method
            // name.
            Log.e(LOG_TAG, "getEnableDebugContinuousAutoLog()", e);
        }
        Log.d(LOG_TAG, "getEnableDebugContinuousAutoLog(): " + ret);
        return ret;
    }

    /**
     * 拡張ログデバッグ 連続自動通信測定実行時のGPS測位停止の設定
     * @param is 停止するかどうか
     */
    public static void setDebugContinuousAutoLogGpsDisabled(Context context, boolean is) {
        // clearPreferencesForAppUpdate writes false here together with the continuous-log flag.
        Log.d(LOG_TAG, "setDebugContinuousAutoLogGpsDisabled(): " + is);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_DEBUG_CONTINUOUS_AUTO_LOG_GPS_DISABLED, is).commit();
    }

    /**
     * 拡張ログデバッグ 連続自動通信測定実行時のGPS測位停止の取得
     * @return 停止するかどうか
     */
    public static boolean getDebugContinuousAutoLogGpsDisabled(Context context) {
        // false when absent, so GPS is not disabled by default.
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getBoolean(KEY_DEBUG_CONTINUOUS_AUTO_LOG_GPS_DISABLED, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDebugContinuousAutoLogGpsDisabled()", e);
        }
        Log.d(LOG_TAG, "getDebugContinuousAutoLogGpsDisabled(): " + ret);
        return ret;
    }

    /**
     * LQCデバッグ機能 LQCログ取得可否設定
     * @param enable LQCログ取得可否
     */
    public static void setEnableLqcLogRunning(Context context, boolean enable) {
        // clearPreferencesForAppUpdate resets this to false.
        Log.d(LOG_TAG, "setEnableLqcLogRunning(): " + enable);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_ENABLE_LQC_LOG_RUNNING, enable).commit();
    }

    /**
     * LQCデバッグ機能 LQCログ取得可否取得
     * @return LQCログ取得可否
     */
    public static boolean getEnableLqcLogRunning(Context context) {
        // false when absent or mistyped.
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getBoolean(KEY_ENABLE_LQC_LOG_RUNNING, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getEnableLqcLogRunning()", e);
        }
        Log.d(LOG_TAG, "getEnableLqcLogRunning(): " + ret);
        return ret;
    }

    /**
     * LQCデバッグ機能 データアクティビティ設定
     * @param setting データアクティビティ設定
     *          LQC_DATA_ACTIVITY_SETTING_OFF：0 LQC_DATA_ACTIVITY_SETTING_ACTIVE：1 LQC_DATA_ACTIVITY_SETTING_IDLE：2
     */
    public static void setLqcDataActivitySetting(Context context, int setting) {
        // No range check: any int is stored and later returned unchanged by the getter, not only
        // 0, 1 or 2.
        Log.d(LOG_TAG, "setLqcDataActivitySetting(): " + setting);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_LQC_DATA_ACTIVITY_SETTING, setting).commit();
    }

    /**
     * LQCデバッグ機能 データアクティビティ設定取得
     * @return データアクティビティ設定
     *          LQC_DATA_ACTIVITY_SETTING_OFF：0 LQC_DATA_ACTIVITY_SETTING_ACTIVE：1 LQC_DATA_ACTIVITY_SETTING_IDLE：2
     */
    public static int getLqcDataActivitySetting(Context context) {
        // 0, LQC_DATA_ACTIVITY_SETTING_OFF, when absent or mistyped.
        int ret = 0;
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getInt(KEY_LQC_DATA_ACTIVITY_SETTING, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLqcDataActivitySetting()", e);
        }
        Log.d(LOG_TAG, "getLqcDataActivitySetting(): " + ret);
        return ret;
    }

    /**
     * LQCデバッグ機能 計測ID設定
     * @param measurementId 計測ID
     */
    public static void setLqcMeasurementId(Context context, String measurementId) {
        // Passing null removes the key under Android's editor rules, after which the getter
        // returns its empty default.
        Log.d(LOG_TAG, "setLqcMeasurementId(): " + measurementId);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_LQC_MEASUREMENT_ID, measurementId).commit();
    }

    /**
     * LQCデバッグ機能 計測ID取得
     * @return 計測ID
     */
    public static String getLqcMeasurementId(Context context) {
        // Empty default when no id has been stored.
        String ret = "";
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getString(KEY_LQC_MEASUREMENT_ID, "");
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLqcMeasurementId()", e);
        }
        Log.d(LOG_TAG, "getLqcMeasurementId(): " + ret);
        return ret;
    }

    /**
     * LQCデバッグ機能 計測コメント設定
     * @param comment 計測コメント設定
     */
    public static void setLqcMeasurementComment(Context context, String comment) {
        // clearPreferencesForAppUpdate writes an empty comment here.
        Log.d(LOG_TAG, "setLqcMeasurementComment(): " + comment);
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_LQC_MEASUREMENT_COMMENT, comment).commit();
    }

    /**
     * LQCデバッグ機能 計測コメント取得
     * @return 計測コメント
     */
    public static String getLqcMeasurementComment(Context context) {
        // Empty default when absent or mistyped.
        String ret = "";
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            ret = pref.getString(KEY_LQC_MEASUREMENT_COMMENT, "");
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLqcMeasurementComment()", e);
        }
        Log.d(LOG_TAG, "getLqcMeasurementComment(): " + ret);
        return ret;
    }


    /**
     * Picks the stored type by comparing the key against four fixed lists and casting value to the
     * matching boxed type; any key in none of them leaves result false and writes nothing. Being
     * static synchronized, it locks the class, so calls through it run one at a time, but the
     * direct-commit setters do not take this lock. A value of the wrong boxed type for its key
     * throws ClassCastException, which the typed public setters avoid through their parameter
     * types.
     */
    private static synchronized boolean setPreferenceData(Context context, String key, Object value) {
        // Of the typed callers, only setCatalogVersion can pass null, since the others box
        // primitives.
        if (null == key || null == value) {
            Log.d(LOG_TAG, "setPreferenceData(): key or value is null");
            return false;
        }

        // Same file and mode as every other accessor, so all of them read and write one store.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Stays false for a key found in none of the lists below.
        boolean result = false;
        // String branch: only the catalog version is stored as text.
        if (key.equals(KEY_CATALOG_VERSION)) {
            // カタログバージョン
            result = pref.edit().putString(key, (String) value).commit();
        } else if (key.equals(KEY_UNRESTRICT_SPAN_TIME)
                || key.equals(KEY_WIFI_QUALITY_UNRESTRICT_START)
                || key.equals(KEY_LOG_SEND_ALARM_TIME)
                || key.equals(KEY_AUTO_LOG_START_ALARM_TIME)
                || key.equals(KEY_ROAMING_CHECK_JP_LAST_DATE)
                || key.equals(KEY_CHECKER_REBOOT_ALARM_TIME)
                || key.equals(KEY_LOG_SUBSEND_ALARM_TIME)
                || key.equals(KEY_RETRY_SEND_LOG_START_TIME)
                || key.equals(KEY_LOG_SUBSEND_START_TIME)
                || key.equals(KEY_CATALOG_DOWNLOAD_TRY_DATE)) {
            // The Long cast needs a boxed long: setPreferenceData(context,
            // KEY_LOG_SEND_ALARM_TIME, 5) would box 5 as Integer and throw here, which is why
            // every caller of this branch takes a long parameter. The int branch that follows
            // needs an Integer in the same way.
            result = pref.edit().putLong(key, (Long) value).commit();
        } else  if (key.equals(KEY_LOG_RESTRICT_SPAN_COUNT_HOME)
                || key.equals(KEY_GPS_COUNT_1DAY)
                || key.equals(KEY_SEND_LOG_FAILURE_COUNT)
                || key.equals(KEY_TRAFFIC_RECORD_COUNT)
                || key.equals(KEY_DETERIORATION_JUDGE_PERCENTAGE)
                || key.equals(KEY_LEANING_END_JUGDE_TIME)
                || key.equals(KEY_LOG_COUNT_1DAY_HOME)
                || key.equals(KEY_LOG_COUNT_DATA)
                || key.equals(KEY_LOG_COUNT_WIFI_INTENT)
                || key.equals(KEY_LOG_COUNT_WIFI_CONNECT)
                || key.equals(KEY_LOG_COUNT_WIFI_DISCONNECT)
                || key.equals(KEY_LOG_COUNT_WIFI_QUALITY)
                || key.equals(KEY_LOG_COUNT_OUT_OF_SERVICE)
                || key.equals(KEY_LOG_DATA_ID)
                || key.equals(KEY_AUTO_LOG_GPS_COUNT_1DAY)
                || key.equals(KEY_CHECKER_REBOOT_DAY)
                || key.equals(KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN)
                || key.equals(KEY_RETRY_SEND_LOG_STATE) ) {
            // 数値
            result = pref.edit().putInt(key, (Integer) value).commit();
        } else if (key.equals(KEY_CHECKER_ENABLE)) {
            // チェッカー動作ON/OFF設定
            result = pref.edit().putBoolean(key, (Boolean)value).commit();
        }
        // For an unlisted key, such as any alarm-state key, this logs false and nothing is stored.
        Log.d(LOG_TAG, "setPreferenceData(): " + result);
        return result;
    }

    /**
     * プリファレンスの削除(MVNO、IMSI設定時)
     * プリファレンスのクリアを行う
     */
    public static void clearPreferenceMvnoImsi(Context context) {
        // Each setter opens its own editor and commits, so this reset is a series of separate
        // writes whose results are ignored; a failure partway leaves the earlier keys cleared and
        // the later ones still run. Most values written equal their getters' defaults (-1 for span
        // times, 0 for start times and counts), except the three checker values, whose getters
        // default to -1.
        Log.d(LOG_TAG, "clearPreferenceMvnoImsi()");

        // 無線取得間隔
        setUnrestrictSpanTime(context, -1L);

        // WiFi体感無線取得間隔
        setWiFiUnrestrictSpanTime(context, -1L);

        // 自動通信測定 ログ取得開始時間
        setAutoLogStartAlarmTime(context, 0L);

        // 5Gブースト測定 ログ取得開始時間
        setNrBoostLogStartAlarmTime(context, 0L);

        // 充電ブースト 測定 ログ取得開始時間
        setChargeBoostLogStartAlarmTime(context, 0L);

        // 1Day GPS計測済み回数
        setGpsCount1Day(context, 0);

        // 1Day GPS計測済み回数(自動通信測定)
        setAutoLogGpsCount1Day(context, 0);

        // 1Day GPS計測済み回数(5Gブースト測定)
        setNrBoostLogGpsCount1Day(context, 0);

        // 1Day GPS計測済み回数(充電ブースト測定)
        setChargeBoostLogGpsCount1Day(context, 0);

        // log_sendカウント
        setSendLogFailureCount(context, 0);

        // 無線取得回数(定期)
        setLogRestrictSpanCountHome(context, 0);
        // The domestic daily log count has no dedicated setter, so it is reset through
        // setLogCount.
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);

        // 無線取得回数(周期自動通信測定)
        setLogCount1DayAutoLogPeriodic(context, 0);

        // 無線取得回数(5Gブースト測定)
        setLogCount1DayNrBoostLog(context, 0);

        // 無線取得回数(充電ブースト測定)
        setLogCount1DayChargeBoostLog(context, 0);

        // 音声, データ通信 無線取得回数
        setLogCount(context, KEY_LOG_COUNT_DATA, 0);

        // WiFi自動取得回数
        setLogCount(context, KEY_LOG_COUNT_WIFI_INTENT, 0);
        // The connect, disconnect and quality counts are reset with the intent count so all WiFi
        // counters start together.
        setLogCount(context, KEY_LOG_COUNT_WIFI_CONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_QUALITY, 0);

        // logID
        setLogDataId(context, 0);

        // チェッカー
        setTrafficRecordCount(context, 0);
        // Written as 0 while its getter's default is -1.
        setDeteriorationJudgePercentage(context, 0);
        // Written as 0, again unlike the getter's -1 default.
        setLeaningEndJudgeTime(context, 0);

        // WiFiIntentで入ってきた回数をクリア
        setWiFiIntentCount(context, 0);

        // 最終JP判定時刻をクリア
        setJudgedJpLastDate(context, 0);

        // 他アプリ測位ログ
        setLogCount(context, KEY_LOG_COUNT_SHARED_LOG, 0);
        // The int 0 widens to the long parameter.
        setLogTimeSharedLog(context, 0);

        // 圏外ログ
        setLogCount(context, KEY_LOG_COUNT_OUT_OF_SERVICE, 0);
    }

    /**
     * プリファレンスの削除(チェッカー動作OFF)
     * プリファレンスのクリアを行う
     */
    public static void clearPreferenceCheckerOff(Context context) {
        // Runs the MVNO/IMSI reset first, then clears schedule keys that reset leaves alone; the
        // two key sets do not overlap, so the order does not change the final stored state.
        Log.d(LOG_TAG, "clearPreferenceCheckerOff()");

        // MVNO＆IMSI変更時と同じプリファレンス消し込み
        clearPreferenceMvnoImsi(context);

        // 無線ログ送信 通知予定
        setSendLogAlarmTime(context, -1L);

        // サブログ送信通知予定
        setSubSendLogAlarmTime(context, -1L);

        // サブログ送信起点
        setSubSendLogStartTime(context, -1L);

        // カタログダウンロード予約
        setCatalogDownloadReservedTime(context, 0L);
    }

    /**
     * プリファレンスの削除(カタログエラー)
     * プリファレンスのクリアを行う
     */
    public static void clearPreferenceCatalogError(Context context) {
        // Restores the checker flag and reboot values to their getters' defaults (true, -1, -1),
        // leaving the reboot alarm state as it is.
        Log.d(LOG_TAG, "clearPreferenceCatalogError()");

        // チェッカー動作状態 + 再起動アラーム
        setCheckerEnable(context, true);
        // -1 matches getCheckerRebootAlarmTime's default, so the alarm reads as unset.
        setCheckerRebootAlarmTime(context, -1L);
        // -1 matches getCheckerRebootDay's default.
        setCheckerRebootDay(context, -1);
    }

    /**
     * アプリ更新時のプリファレンスクリア
     */
    public static void clearPreferencesForAppUpdate(Context context) {
        // Covers more than clearPreferenceMvnoImsi: it also resets the catalog version, send and
        // sub-send schedules, catalog timestamps and the debug and LQC settings, but it does not
        // write the last domestic-judgement date. Like the other clears, it is a series of
        // independent commits.
        Log.d(LOG_TAG, "clearPreferencesForAppUpdate()");

        // カタログバージョン
        setCatalogVersion(context, "");

        // 無線取得間隔
        setUnrestrictSpanTime(context, -1L);

        // WiFi 体感無線取得間隔
        setWiFiUnrestrictSpanTime(context, -1L);

        // 無線ログ送信 通知予定
        setSendLogAlarmTime(context, -1L);

        // サブログ送信通知予定
        setSubSendLogAlarmTime(context, -1L);

        // サブログ送信起点
        setSubSendLogStartTime(context, -1L);

        // カタログDL実行日リセット
        setCatalogDownloadDate(context, -1L);

        // 自動通信測定 ログ取得開始時間
        setAutoLogStartAlarmTime(context, 0L);

        // 5Gブースト測定 ログ取得開始時間
        setNrBoostLogStartAlarmTime(context, 0L);

        // 充電ブースト測定 ログ取得開始時間
        setChargeBoostLogStartAlarmTime(context, 0L);

        // 1Day GPS計測済み回数
        setGpsCount1Day(context, 0);

        // 1Day GPS計測済み回数(自動通信測定)
        setAutoLogGpsCount1Day(context, 0);

        // 1Day GPS計測済み回数(5Gブースト測定)
        setNrBoostLogGpsCount1Day(context, 0);

        // 1Day GPS計測済み回数(充電ブースト測定)
        setChargeBoostLogGpsCount1Day(context, 0);

        // log_sendカウント
        setSendLogFailureCount(context, 0);

        // 無線取得回数(定期)
        setLogRestrictSpanCountHome(context, 0);
        // Reset through the generic setter, as in clearPreferenceMvnoImsi.
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);

        // 無線取得回数(周期自動通信測定)
        setLogCount1DayAutoLogPeriodic(context, 0);

        // 無線取得回数(5Gブースト測定)
        setLogCount1DayNrBoostLog(context, 0);

        // 無線取得回数(充電ブースト測定)
        setLogCount1DayChargeBoostLog(context, 0);

        // 音声, データ通信 無線取得回数
        setLogCount(context, KEY_LOG_COUNT_DATA, 0);

        // WiFi自動取得回数
        setLogCount(context, KEY_LOG_COUNT_WIFI_INTENT, 0);
        // The remaining WiFi counters are reset alongside the intent count.
        setLogCount(context, KEY_LOG_COUNT_WIFI_CONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_QUALITY, 0);

        // 他アプリ測位
        setLogCount(context, KEY_LOG_COUNT_SHARED_LOG, 0);
        // The int 0 widens to the long parameter.
        setLogTimeSharedLog(context, 0);

        // logID
        setLogDataId(context, 0);

        // チェッカー
        setTrafficRecordCount(context, 0);
        // Written as 0 rather than the getter's -1 default.
        setDeteriorationJudgePercentage(context, 0);
        // Written as 0 rather than the getter's -1 default.
        setLeaningEndJudgeTime(context, 0);

        // 圏外ログ
        setLogCount(context, KEY_LOG_COUNT_OUT_OF_SERVICE, 0);

        // カタログダウンロード予約時刻
        setCatalogDownloadReservedTime(context, 0L);

        // カタログファイル最終更新日時リセット
        setCatalogLastModified(context, 0L);

        // 拡張ログデバッグ
        setEnableDebugContinuousLog(context, false);
        // Turned off together with the continuous-log flag so neither debug mode carries over.
        setDebugContinuousAutoLogGpsDisabled(context, false);

        // LQCデバッグ
        setEnableLqcLogRunning(context, false);
        // An empty id, the same value the getter returns when nothing is stored.
        setLqcMeasurementId(context, "");
        // An empty comment, matching the getter's default.
        setLqcMeasurementComment(context, "");
        // Restores the OFF setting, which is also the getter's default.
        setLqcDataActivitySetting(context, LQC_DATA_ACTIVITY_SETTING_OFF);
    }

    /**
     * プリファレンスの削除（デバッグメニュー：自動通信）
     * プリファレンスのクリアを行う
     */
    public static void clearPreferencesForDebugAutoLog(Context context) {
        // Clears only the auto-log GPS count and the periodic log count; the start time and alarm
        // state are left as they are.
        Log.d(LOG_TAG, "clearPreferencesForDebugAutoLog()");
        //  1日あたりのGPS計測済み回数（自動通信測定時）
        setAutoLogGpsCount1Day(context, 0);

        //  1日あたりの無線取得回数（自動通信測定時）
        setLogCount1DayAutoLogPeriodic(context, 0);
    }

    /**
     * プリファレンスの削除（デバッグメニュー：音声・データ通信）
     * クリアを行う
     */
    public static void clearPreferencesForDebugCallLog(Context context) {
        // 計測済み件数をクリアする
        setGpsCount1Day(context, 0);
        // Resets the general GPS count and the domestic daily count, the two counters read for
        // call logging; unlike the other debug clears, it writes no log line first.
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);
    }

    /**
     * プリファレンスの削除（デバッグメニュー：圏外ログ）
     * プリファレンスのクリアを行う
     */
    public static void clearPreferencesForDebugOutOfServiceLog(Context context) {
        // Resets the same two counters as the call-log clear plus the out-of-service count.
        Log.d(LOG_TAG, "clearPreferencesForDebugOutOfServiceLog()");

        // 計測済み件数をクリアする
        setGpsCount1Day(context, 0);
        // The domestic daily count is shared with the call-log clear.
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);
        // Out-of-service count, reset through the generic setter.
        setLogCount(context, KEY_LOG_COUNT_OUT_OF_SERVICE, 0);
    }

    /**
     * プリファレンスの削除（デバッグメニュー：WiFi測定）
     * プリファレンスのクリアを行う
     */
    public static void clearPreferencesForDebugWifiLog(Context context) {
        // Resets only the four WiFi counters; the WiFi span time and its alarm state are left as
        // they are.
        Log.d(LOG_TAG, "clearPreferencesForDebugWifiLog()");

        // 計測済み件数をクリアする
        setLogCount(context, KEY_LOG_COUNT_WIFI_INTENT, 0);
        // The remaining WiFi counters follow the intent count.
        setLogCount(context, KEY_LOG_COUNT_WIFI_CONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_QUALITY, 0);
    }

    /**
     * プリファレンスの取得
     */
    public static Map<String, ?> getAllPreferences(Context context) {
        // getAll returns every entry in the file with its stored type (Boolean, Integer, Long or
        // String), including keys that have no label in PREFERENCE_KEY_NAMES, such as the alarm
        // states and the catalog last-modified time.
        Log.d(LOG_TAG, "getAllPreferences()");
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getAll();
    }

    /**
     * True only for keys in TIME_PREFERENCES; null or unknown keys return false.
     */
    public static boolean isTimePreference(String preferenceKey) {
        return TIME_PREFERENCES.contains(preferenceKey);
    }
    /**
     * Drops the commit result, so the setters built on it cannot report failure; unlike
     * setPreferenceData it takes no lock and accepts any key.
     */
    private static void commitInt(final Context context, final String key, final int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Same as commitInt for longs; the 5G boost, charge boost and TP start-time setters write
     * through it.
     */
    private static void commitLong(final Context context, final String key, final long value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
