/*
 * Sends debug broadcasts that report log collection, catalog, location and Wi-Fi events, and
 * converts internal result values into the integer codes those broadcasts carry. The send methods
 * write a log line first. All of them except sendDebugMessageInternalBroadcast then go on only
 * when isDebugIntentEnabled returns true; that check lazily reads a stored setting into a shared
 * static cache and forces it on when CommonUtils.isLqcAvailable() is true. When enabled,
 * createIntent builds an intent holding the action and this app's package name, the method adds
 * its extras under fixed keys, and Context.sendBroadcast sends it. The convert methods map
 * MgrService results, log types, send-log types and permission names to the codes placed in those
 * extras. The unavailable notice also keeps a shared timestamp so that repeats within 10 s are
 * dropped.
 */
package com.lanretix.android.cheis.debug;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * デバッグ用インテントを通知するクラス
 */

public class DebugIntent {

    // ログタグ
    private static final String LOG_TAG = "DebugIntent";
    //CheisUnavailableが短い間隔で連続送信されないようにするために追加
    private static long prevCheisUnavailableSentTime = 0;
    /**
     * Minimum gap between two CHEIS-unavailable broadcasts: 10 * 1000 = 10000 ms, measured against
     * SystemClock.elapsedRealtime() values. The timestamp above holds the elapsed time of the last
     * broadcast actually sent and is shared by every caller in the process, so the gap applies
     * whatever reason value is passed.
     */
    private static final long CHEIS_UNAVAILABLE_SEND_INTERVAL = 10 * 1000;

    // アクション
    private static final String ACTION_PERMISSION_DENIED            = "com.lanretix.android.cheis.action.PD";
    /**
     * Receivers match on these exact action strings, so changing one stops any receiver filtering
     * on it. Each action here is sent by a single method below.
     */
    private static final String ACTION_CHEIS_UNAVAILABLE            = "com.lanretix.android.cheis.action.UA";
    private static final String ACTION_CHEIS_IF                     = "com.lanretix.android.cheis.action.CH_IF";
    private static final String ACTION_NOTIFY_CHEISER_COMMUNICATION = "com.lanretix.android.cheis.action.CH_N";
    private static final String ACTION_LOCATION_REQUEST_START       = "com.lanretix.android.cheis.action.LR_S";
    private static final String ACTION_LOCATION_REQUEST_STOP        = "com.lanretix.android.cheis.action.LR_E";
    private static final String ACTION_CATALOG_DOWNLOAD_START       = "com.lanretix.android.cheis.action.CFD_S";
    private static final String ACTION_CATALOG_DOWNLOAD_END         = "com.lanretix.android.cheis.action.CFD_E";
    private static final String ACTION_CATALOG_LOAD                 = "com.lanretix.android.cheis.action.CFL";
    private static final String ACTION_NEXT_CATALOG_DOWNLOAD_TIME_RESERVED = "com.lanretix.android.cheis.action.CAT_RSRV";
    private static final String ACTION_SEND_LOG_ALARM_SET           = "com.lanretix.android.cheis.action.SL_SET";
    private static final String ACTION_SEND_LOG_START               = "com.lanretix.android.cheis.action.SL_S";
    private static final String ACTION_SEND_LOG_END                 = "com.lanretix.android.cheis.action.SL_E";
    private static final String ACTION_AUTO_LOG_START               = "com.lanretix.android.cheis.action.AL_S";
    private static final String ACTION_AUTO_LOG_STOP                = "com.lanretix.android.cheis.action.AL_E";
    private static final String ACTION_BOOST_LOG_ALARM_SET          = "com.lanretix.android.cheis.action.BL_SET";
    private static final String ACTION_BOOST_LOG_START              = "com.lanretix.android.cheis.action.BL_S";
    private static final String ACTION_BOOST_LOG_STOP               = "com.lanretix.android.cheis.action.BL_E";
    private static final String ACTION_BOOST_END                    = "com.lanretix.android.cheis.action.B_E";
    private static final String ACTION_PHONE_CALL_LOG_START         = "com.lanretix.android.cheis.action.PC_S";
    private static final String ACTION_PHONE_CALL_LOG_END           = "com.lanretix.android.cheis.action.PC_E";
    private static final String ACTION_SHARED_LOG_WAIT_START        = "com.lanretix.android.cheis.action.PLW";
    private static final String ACTION_SHARED_LOG_START             = "com.lanretix.android.cheis.action.PL_S";
    private static final String ACTION_SHARED_LOG_SAVE              = "com.lanretix.android.cheis.action.PL";
    private static final String ACTION_OUT_OF_SERVICE_LOG_STOP      = "com.lanretix.android.cheis.action.OOS_E";
    private static final String ACTION_AU_WIFI_LOG_START            = "com.lanretix.android.cheis.action.AW_S";
    private static final String ACTION_AU_WIFI_LOG_STOP             = "com.lanretix.android.cheis.action.AW_E";
    private static final String ACTION_AU_WIFI_LOG_ENHANCE_THROUGHPUT_START = "com.lanretix.android.cheis.action.AW_ATP_S";
    private static final String ACTION_AU_WIFI_LOG_ENHANCE_THROUGHPUT_STOP  = "com.lanretix.android.cheis.action.AW_ATP_E";

    /**
     * Sent by sendCheckerAndroidStopBroadcast with no extra except the package name.
     */
    private static final String ACTION_CHECKER_ANDROID_STOP         = "com.lanretix.android.cheis.action.ABT";

    private static final String ACTION_DUAL_SIM_DETECTED            = "com.lanretix.android.cheis.action.DS";

    // インテント内で使用する定数定義
    //   * ACTION_DEBUG_MESSAGE 以外
    private static final String ACTION_PREFIX = "com.lanretix.android.cheis.action.";

    /**
     * Extra keys are plain numbered strings. Receivers look values up by these keys and by the
     * Java type put below (int, long, boolean or String), so a key or its value type must not
     * change on one side only. Several keys are shared across actions. For example,
     * EXTRA_LOG_START_RESULT is put by the auto, boost, phone-call, shared and Wi-Fi start
     * methods, and EXTRA_NEXT_ALARM by the alarm-set and start methods.
     */
    private static final String EXTRA_ALARM                = "extra01";
    private static final String EXTRA_NEXT_ALARM           = "extra02";
    /**
     * Holds the value returned by CommonUtils.networkDeteriorationToResult, not the raw argument.
     * It is added only on the success branch of the auto, boost and shared log result methods.
     */
    private static final String EXTRA_RESULT               = "extra03";
    private static final String EXTRA_LOCATION_MODE        = "extra05";
    private static final String EXTRA_OUT_OF_SERVICE_TYPE  = "extra06";
    private static final String EXTRA_LOG_START_RESULT     = "extra07";
    /**
     * Long value. It is present on every shared-log save broadcast, and on the phone-call log end
     * broadcast only when the caller passes a non-null value.
     */
    private static final String EXTRA_INHIBIT_TIME         = "extra08";
    /**
     * Put on every auto, boost, phone-call, shared, out-of-service and Wi-Fi log result broadcast,
     * whether the result is success or failure.
     */
    private static final String EXTRA_LOG_RESULT           = "extra10";
    private static final String EXTRA_RESULT_CATALOG_DOWNLOAD = "extra11";
    private static final String EXTRA_UPDATE_CATALOG_PARAMETER = "extra12";
    private static final String EXTRA_ENABLE_LOAD_BALANCING = "extra44";
    private static final String EXTRA_CATALOG_DOWNLOAD_RESERVED_TIME = "extra16";
    private static final String EXTRA_NEXT_LOG_SEND_TIME   = "extra17";
    private static final String EXTRA_LOG_SEND_NUM_PER_DAY = "extra18";
    private static final String EXTRA_HTTP_STATUS_CODE     = "extra19";
    private static final String EXTRA_CHEISER_PACKAGE_NAME = "extra20";
    private static final String EXTRA_CHEISER_MAJOR_VERSION = "extra21";
    private static final String EXTRA_LOCATION_REQUEST_TYPE = "extra22";
    private static final String EXTRA_RESULT_CATALOG_LOAD  = "extra25";
    private static final String EXTRA_ERROR_PARAMETER_CATALOG_LOAD = "extra26";
    private static final String EXTRA_SEND_LOG_TYPE        = "extra27";
    private static final String EXTRA_SEND_LOG_RESULT      = "extra28";
    private static final String EXTRA_AU_WIFI_LOG_TYPE     = "extra29";
    /**
     * Always added to the auto and boost log-stop broadcasts. It holds the location result exactly
     * as passed, and that value also decides whether the result and HTTP extras are added.
     */
    private static final String EXTRA_LOCATION_RESULT      = "extra30";
    private static final String EXTRA_IS_DUAL_SIM          = "extra31";
    /**
     * createIntent puts this key on every intent it builds, so every broadcast from this class
     * carries the sending app's package name here.
     */
    private static final String EXTRA_SERVICE_APP_PACKAGE_NAME = "extra32";
    /**
     * Int reason as passed by the caller. It is not checked against the CHEIS_UNAVAILABLE_REASON_
     * codes before sending.
     */
    private static final String EXTRA_CHEIS_UNAVAILABLE_REASON = "extra33";
    /**
     * These four keys are optional. sendCheisIfBroadcast adds each one only when its argument is
     * non-null, so a receiver must treat a missing key as not reported rather than false.
     */
    private static final String EXTRA_CHEIS_IF_USER_AGREEMENT_STATUS = "extra34";
    private static final String EXTRA_CHEIS_IF_FOREGROUND_SERVICE_STATUS = "extra35";
    private static final String EXTRA_CHEIS_IF_USER_ID     = "extra36";
    private static final String EXTRA_CHEIS_IF_INIT        = "extra39";
    private static final String EXTRA_BOOST_TYPE           = "extra37";
    // "extra38", "extra40" は未使用です
    private static final String EXTRA_DENIED_PERMISSION = "extra41";
    /**
     * Added to the download-start broadcast only when DebugConfig returns a name that is neither
     * null nor zero-length.
     */
    private static final String EXTRA_DEBUG_CATALOG_FILE_NAME = "extra42";
    /**
     * Added only to Wi-Fi log start broadcasts whose type equals LOG_TYPE_WIFI_CONNECT.
     */
    private static final String EXTRA_QUALITY_START_RESULT = "extra43";

    // このアプリのパッケージ名
    public static final String EXTRA_PACKAGE_NAME = "package_name";

    // Intent name
    private static final String ACTION_DEBUG_MESSAGE = "sg.debug.action";
    /**
     * This key and the color key below belong to ACTION_DEBUG_MESSAGE. Unlike the other actions,
     * that action string lacks the shared package prefix. The message still passes through
     * createIntent, so it also carries the package-name extra.
     */
    private static final String EXTRA_DEBUG_MESSAGE = "sg.debug.ext_string_message";
    /**
     * Int color, put only when the caller passes a nonzero value, so a missing key means no color
     * was given.
     */
    private static final String EXTRA_DEBUG_MESSAGE_COLOR = "sg.debug.ext_int_color";

    // Debug message of send another application.
    public static final String ACTION_DEBUG_MESSAGE_INTERNAL = "com.lanretix.android.cheis.action.DEBUG_MESSAGE";
    public static final String EXTRA_DEBUG_MESSAGE_INTERNAL = "debug_message";

    //   * ACTION_DEBUG_MESSAGE 以外 ここまで

    // パーミッション
    private static final int PERMISSION_READ_PHONE_STATE    = 2;    // 電話
    /**
     * Codes produced by convertPermission for EXTRA_DENIED_PERMISSION. Any other permission maps
     * to 0, and sendPermissionDeniedBroadcast sends nothing for 0 because it tests for a value
     * greater than 0.
     */
    private static final int PERMISSION_ACCESS_FINE_LOCATION = 3;   // 位置情報

    // 送信ログタイプ
    public static final int SEND_LOG_TYPE_MAIN = 1;     // メインログ
    /**
     * Codes returned by convertSendLogType, which maps MgrService inputs 0, 2 and 1 to 1, 2 and 5.
     * An unmapped input returns 0, which is none of these codes.
     */
    public static final int SEND_LOG_TYPE_SUB = 2;      // サブログ
    public static final int SEND_LOG_TYPE_RETRY = 5;    // リトライ

    // 測位結果
    public static final int LOCATION_SUCCESS = 0;       // 成功
    /**
     * The location result decides which extras a log-stop broadcast carries. Only LOCATION_SUCCESS
     * adds EXTRA_RESULT and EXTRA_HTTP_STATUS_CODE. The failure wrappers pass LOCATION_FAILURE
     * together with -1 values, and those -1 values are therefore never put.
     */
    public static final int LOCATION_FAILURE = 1;       // 失敗

    // ロケーションリクエストタイプ
    public static final int LOCATION_REQUEST_TYPE_GPS = 1;      // GPS
    /**
     * Sent unchanged as EXTRA_LOCATION_REQUEST_TYPE by the location request start and stop
     * methods. The int is not validated.
     */
    public static final int LOCATION_REQUEST_TYPE_NETWORK = 2;  // Network
    public static final int LOCATION_REQUEST_TYPE_PASSIVE = 3;  // Passive
    public static final int LOCATION_REQUEST_TYPE_GNSS = 4;     // 衛星

    // ログ異常種別
    public static final int LOG_TYPE_OUT_OF_SERVICE = 0;         // 圏外
    /**
     * Codes returned by convertLogType for MgrService log types 12, 5, 6 and 7; any other input
     * returns -1. sendAuWifiLogStartBroadcast also compares against LOG_TYPE_WIFI_CONNECT to
     * decide whether the quality start result is added.
     */
    public static final int LOG_TYPE_WIFI_CONNECT = 1;           // WiFi接続時
    public static final int LOG_TYPE_WIFI_DISCONNECT = 2;        // WiFi切断時
    public static final int LOG_TYPE_WIFI_QUALITY = 3;           // 通信品質

    // WiFi通信品質収集失敗種別.
    public static final int QUALITY_START_RESULT_NG_NOT_WIFI = 1;                       // WiFi非接続
    /**
     * Sent as EXTRA_QUALITY_START_RESULT exactly as the caller passes them. No conversion method
     * for these values exists here, and the values 1 to 11 are distinct.
     */
    public static final int QUALITY_START_RESULT_NG_WIFI_INFO_NULL = 2;                 // WifiInfo取得失敗
    public static final int QUALITY_START_RESULT_NG_BSSID_MISMATCH = 3;                 // BSSID不一致
    public static final int QUALITY_START_RESULT_NG_NOT_PUBLIC_AP = 4;                  // 公衆WiFiスポット以外
    public static final int QUALITY_START_RESULT_NG_REACHED_MAX = 5;                    // 日最大回数以上
    public static final int QUALITY_START_RESULT_NG_DURING_GUARD_TIME = 6;              // ガード時間中
    public static final int QUALITY_START_RESULT_NG_MGR_SERVICE_NOT_STARTED = 7;        // ManagerServiceが起動されていない
    public static final int QUALITY_START_RESULT_NG_SCREEN_OFF = 8;                     // 画面OFF
    public static final int QUALITY_START_RESULT_NG_APP_STANDBY = 9;                    // 待機モード
    public static final int QUALITY_START_RESULT_NG_SENDING_LOG = 10;                   // 送信中
    public static final int QUALITY_START_RESULT_NG_LOG_COLLECTION_PROHIBITION = 11;    // ログ収集禁止期間中

    // 起動要因
    private static final int START_LOG_RESULT_NG_REACHED_MAX = 1;          // 日最大回数以上
    /**
     * Start-result codes. The private ones can reach a broadcast only through
     * convertStartLogResult; the public ones can also be passed directly to the int-taking start
     * methods. Every value in this group is distinct, but the values are not in declaration order,
     * so look a code up by value: for example, 19 is START_LOG_RESULT_NG_ROAMING.
     */
    public static final int START_LOG_RESULT_OK = 0;                    // OK
    public static final int START_LOG_RESULT_NG_LOG_ENABLE_OFF = 3;    // 設定OFF
    private static final int START_LOG_RESULT_NG_DURING_GUARD_TIME = 4;   // ガード時間中
    public static final int START_LOG_RESULT_NG_ALREADY_COLLECTING = 2; // 実行中
    public static final int START_LOG_RESULT_NG_CHECKER_LOG_OFF = 9;    // アプリ設定OFF
    private static final int START_LOG_RESULT_NG_RATE_RESTRICT = 8;        // 流量制限
    public static final int START_LOG_RESULT_NG_SENDING_LOG = 11;           // 送信中
    public static final int START_LOG_RESULT_NG_MEASUREMENT_LOCATION = 10;  // 測位中
    public static final int START_LOG_RESULT_NG_LOCATION_INVALID = 12;  // 測位不可
    public static final int START_LOG_RESULT_NG_DATA_SAVER = 13;
    public static final int START_LOG_RESULT_NG_AIR_PLANE_MODE = 14;
    public static final int START_LOG_RESULT_NG_APP_STANDBY = 15;
    private static final int START_LOG_RESULT_NG_ROAMING = 19;             // ローミング中
    private static final int START_LOG_RESULT_NG_NOT_JP_USER = 20;         // 日本ユーザー以外
    private static final int START_LOG_RESULT_NG_LOG_COLLECTION_PROHIBITION = 21;  // ログ収集禁止期間中
    private static final int START_LOG_RESULT_NG_GPS_DISABLED = 22;        // GPS無効
    private static final int START_LOG_RESULT_NG_GPS_REACHED_MAX = 23;     // GPS最大回数以上
    private static final int START_LOG_RESULT_NG_NO_COMM = 24;             // 通信不可
    public static final int START_LOG_RESULT_NG_MGR_SERVICE_NOT_RUNNING = 25;  // ManagerService未起動
    private static final int START_LOG_RESULT_NG_CM_START_ERROR = 26;           // CM開始失敗
    private static final int START_LOG_RESULT_NG_ALL_OFF = 27;                  // 全設定OFF
    public static final int START_LOG_RESULT_NG_REGISTER_FAILED = 28;           // 登録失敗
    private static final int START_LOG_RESULT_NG_CATALOG_NOT_LOADED = 17;        // カタログ未読み込み

    /**
     * convertStartLogResult returns 16 for NG_NOT_CHEISER. It returns 99 for any StartLogResult
     * constant that it does not list.
     */
    public static final int START_LOG_RESULT_NG_NOT_CHEISER = 16;       // コ種
    public static final int START_LOG_RESULT_NG_OTHERS = 99;           // その他

    // ログ取得結果
    public static final int LOG_RESULT_OK =  0;                        // 成功
    /**
     * Log-result codes, all distinct. The private ones are produced only by convertStopLogResult.
     * The public ones are also passed directly by callers; for example, LOG_RESULT_OK is used by
     * the auto-log success wrapper and is the value sendSharedLogSaveBroadcast branches on.
     */
    private static final int LOG_RESULT_NG_SAVE_ERROR = 1;             // ログ保存失敗
    private static final int LOG_RESULT_NG_NOT_STARTED = 2;            // 未実行
    public static final int LOG_RESULT_NG_NOT_CHEISER = 3;          // コ種
    private static final int LOG_RESULT_NG_STOP_LOG_BAD_STATE = 6;     // 停止処理遷移エラー
    private static final int LOG_RESULT_NG_STOP_LOG_FAILED = 7;        // 停止処理失敗
    public static final int LOG_RESULT_NG_DATA_SAVER = 5;              // データセーバー
    private static final int LOG_RESULT_NG_END_TIME_ELAPSED = 39;      // 停止時間経過
    private static final int LOG_RESULT_NG_CM_STOP_ERROR = 16;         // CM停止失敗
    private static final int LOG_RESULT_NG_GET_LOG_DETAIL_BAD_STATE = 37;      // getLogDetail呼び出し遷移エラー
    private static final int LOG_RESULT_NG_GET_LOG_DETAIL_FAILED = 38;         // getLogDetail呼び出し失敗
    public static final int LOG_RESULT_NG_MGR_SERVICE_IS_NULL = 15;            // ManagerServiceエラー
    private static final int LOG_RESULT_NG_SERVICE_NOT_STARTED = 25;           // ManagerService未起動
    public static final int LOG_RESULT_NG_AIR_PLANE_MODE = 31;                  // 機内モード
    private static final int LOG_RESULT_NG_ALREADY_COLLECTING = 27;    // 取得中
    public static final int LOG_RESULT_NG_REACHED_MAX = 29;            // 回数上限
    public static final int LOG_RESULT_NG_LOCATION_FAILURE = 12; // 測位失敗
    public static final int LOG_RESULT_NG_CM_DATA_INVALID = 32;        // ログデータ不正
    public static final int LOG_RESULT_NG_APP_STANDBY = 19;            // 待機モード
    public static final int LOG_RESULT_NG_SENDING_LOG = 18;            // 送信中
    private static final int LOG_RESULT_NG_ERROR_BEFORE_DOWNLOAD = 20;  // ダウンロード前エラー
    private static final int LOG_RESULT_NG_FORCED_STOP = 21;            // 強制停止
    public static final int LOG_RESULT_NG_NOT_WIFI = 22;            // WiFi非接続
    private static final int LOG_RESULT_NG_TIMEOUT_AND_NOT_WIFI = 23;  // タイムアウトかつWiFi非接続
    private static final int LOG_RESULT_NG_NO_LOGGING_FLAG = 24;       // ログ取得フラグなし
    private static final int LOG_RESULT_NG_LOG_COLLECTION_PROHIBITION = 26;    // ログ収集禁止期間中
    public static final int LOG_RESULT_NG_DL_ABORT = 30;               // ダウンロード中断
    private static final int LOG_RESULT_NG_LOG_ENABLE_OFF = 34;        // ログ収集OFF
    private static final int LOG_RESULT_NG_LOG_REMOVE_ERROR = 35;      // ログ結果削除エラー
    public static final int LOG_RESULT_NG_AQI_TIMEOUT = 33;            // AQIタイムアウト
    public static final int LOG_RESULT_NG_CM_START_ERROR = 28;         // CM開始失敗
    /**
     * Returned by convertStopLogResult for any StopLogResult constant that has no case of its own.
     */
    private static final int LOG_RESULT_NG_OTHERS = 99;                // その他

    // 送信要因
    public static final int SEND_LOG_RESULT_OK = 0;                     // OK
    /**
     * sendSendLogEndBroadcast sends these codes unchanged as EXTRA_SEND_LOG_RESULT. 0 means OK,
     * the other values are distinct, and the wait-for-saving code sits apart at 51.
     */
    public static final int SEND_LOG_RESULT_NG_START_ERROR = 1;         // 開始エラー
    public static final int SEND_LOG_RESULT_NG_JUST_ZERO_MIN = 2;       // '00'分判定
    public static final int SEND_LOG_RESULT_WAIT_LOG_SAVING = 51;       // ログ保存完了待ち
    public static final int SEND_LOG_RESULT_NG_CHEISER_UNAVAILABLE = 4; // コ種
    public static final int SEND_LOG_RESULT_NG_SENDING_LOG = 6;         // 送信中
    public static final int SEND_LOG_RESULT_NG_ROAMING = 7;             // ローミング中
    public static final int SEND_LOG_RESULT_NG_NOT_JP_USER = 8;         // 日本ユーザー以外
    public static final int SEND_LOG_RESULT_NG_UNSUPPORTED_APN = 9;     // 非対応APN
    public static final int SEND_LOG_RESULT_NG_SEND_LOG_ERROR = 10;     // 送信処理失敗
    public static final int SEND_LOG_RESULT_NG_SEND_LOG_ERROR_OTHERS = 11; // その他のエラー
    public static final int SEND_LOG_RESULT_NG_KSL_LINK_ERROR = 12;     // KSL連携エラー
    public static final int SEND_LOG_RESULT_NG_SEND_LOG_CANCEL = 13;    // 送信キャンセル
    public static final int SEND_LOG_RESULT_NG_NO_DATA = 16;            // 送信データなし
    public static final int SEND_LOG_RESULT_NG_OTHERS = 99;             // その他

    // カタログDL結果
    public static final int CATALOG_DOWNLOAD_RESULT_OK = 0;                    // OK
    /**
     * Catalog download outcomes for EXTRA_RESULT_CATALOG_DOWNLOAD. The success variants use 0, 51
     * and 52, and the failures use 1 to 5, 7 and 99, so success is not limited to 0.
     */
    public static final int CATALOG_DOWNLOAD_RESULT_OK_CHECKER_DISABLE = 51;   // OK 停止
    public static final int CATALOG_DOWNLOAD_RESULT_OK_UNSUPPORTED_APN = 52;   // OK 非対応APN
    public static final int CATALOG_DOWNLOAD_RESULT_NG_DATA_SAVER_ON = 1;   // データセーバー
    public static final int CATALOG_DOWNLOAD_RESULT_NG_NOT_MOBILE = 2;      // モバイル非接続
    public static final int CATALOG_DOWNLOAD_RESULT_NG_COMMUNICATION_FAILURE = 3;   // 通信エラー
    public static final int CATALOG_DOWNLOAD_RESULT_NG_SAVE_FAILED = 4;     // 保存エラー
    public static final int CATALOG_DOWNLOAD_RESULT_NG_SAVE_FAILED_TH = 5;      // 保存エラーTH
    public static final int CATALOG_DOWNLOAD_RESULT_NG_CHEISER_UNAVAILABLE = 7; // コ種
    public static final int CATALOG_DOWNLOAD_RESULT_NG_OTHERS = 99;            // その他

    // カタログ読み込み結果. (MgrService)
    public static final int CATALOG_LOAD_RESULT_OK = 0;                             // OK
    /**
     * Catalog load outcomes sent as EXTRA_RESULT_CATALOG_LOAD. The caller may also pass a
     * parameter name, which is added only when it is non-null.
     */
    public static final int CATALOG_LOAD_RESULT_NG_PARAMETER_ERROR = 1;             // パラメータエラー
    public static final int CATALOG_LOAD_RESULT_NG_PARAMETER_CONSISTENCY_ERROR = 2; // パラメータ整合性エラー
    public static final int CATALOG_LOAD_RESULT_NG_CATALOG_FILE_NOT_EXIST = 3;      // カタログファイル不備エラー
    public static final int CATALOG_LOAD_RESULT_NG_ENCRYPTED_FILE_READ_ERROR = 4;   // 暗号化ファイル読み込みエラー
    public static final int CATALOG_LOAD_RESULT_NG_PACKAGE_NAME_ERROR = 5;          // パッケージ名エラー
    public static final int CATALOG_LOAD_RESULT_NG_PARAMETER_ERROR_OTHERS = 6;      // パラメータ読み込みエラー (その他のエラー)

    // ブースト種別
    public static final int NR_BOOST = 1;       // NRブースト
    /**
     * Sent unchanged as EXTRA_BOOST_TYPE by the boost alarm-set, start, stop and end methods.
     */
    public static final int CHARGE_BOOST = 2;   // 充電ブースト

    // CHEIS利用不可理由
    public static final int CHEIS_UNAVAILABLE_REASON_ANDROID_10 = 1;            // Android10
    /**
     * Reason codes sent as EXTRA_CHEIS_UNAVAILABLE_REASON. The throttle in
     * sendCheisUnavailableBroadcast ignores the reason, so a second notice with a different reason
     * within 10 s is also not sent.
     */
    public static final int CHEIS_UNAVAILABLE_REASON_STANDALONE_V2_INSTALLED = 2;   // StandaloneCheisSDKV2
    public static final int CHEIS_UNAVAILABLE_REASON_STANDALONE_V3_INSTALLED = 3;   // StandaloneCheisSDKV3
    // 4 : 未使用
    public static final int CHEIS_UNAVAILABLE_REASON_NOT_USER_AGREEMENT = 5;    // 未同意
    // 6 : 未使用
    public static final int CHEIS_UNAVAILABLE_REASON_ABI_NOT_SUPPORTED = 7;     // ABI非対応
    public static final int CHEIS_UNAVAILABLE_REASON_NOT_JP_SIM = 8;            // 日本SIM非対応

    /**
     * Cached setting; null means it has not been read yet. It is public and static, so it is
     * shared across the process and any code can assign it. Setting it back to null makes the next
     * check read the stored preference again.
     */
    public static Boolean isDebugIntentEnabled;

    /**
     * デバッグ用インテント送信の有効化チェック.
     * @param context コンテキスト.
     * @return デバッグ用インテント送信の有効ステータス.
     */
    private static boolean isDebugIntentEnabled(Context context) {

        // デバッグ用インテント送信可否.
        if (isDebugIntentEnabled == null) {
            // The stored preference is read only when the cache is null. After that, later changes
            // to the preference are not seen until the cache is reset to null.
            isDebugIntentEnabled = SharedPreferencesUtils.getEnableDebugIntent(context);
        }
        // When CommonUtils.isLqcAvailable() is true, the cache is overwritten with true, and that
        // value sticks. Later calls skip the preference read because the cache is non-null, so
        // they keep returning true even if this check turns false.
        if (CommonUtils.isLqcAvailable()) {
            isDebugIntentEnabled = true;
        }

        return isDebugIntentEnabled;
    }

    /**
     * インテント生成.
     * @param context コンテキスト.
     * @param action アクション文字列.
     * @return インテント.
     */
    private static Intent createIntent(Context context, String action) {
        // Builds an intent holding only an action, with no component, package or receiver
        // permission. sendBroadcast therefore delivers it to whichever receivers registered a
        // matching filter.
        Intent intent = new Intent(action);
        // Every broadcast of this class passes through here, so every one of them carries the
        // sending app's package name.
        intent.putExtra(EXTRA_SERVICE_APP_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    /**
     * CHEIS利用不可を通知
     * @param context コンテキスト
     * @param reason 理由
     */
    public static void sendCheisUnavailableBroadcast(Context context, int reason) {
        // The log line is written before the enabled check and the throttle check, so it appears
        // even for notices that are never broadcast.
        Log.d(LOG_TAG, "sendCheisUnavailableBroadcast(): Reason = " + reason);
        if (isDebugIntentEnabled(context)) {
            // elapsedRealtime counts milliseconds since boot, including deep sleep, and does not
            // follow wall-clock changes. A user changing the time therefore cannot shorten or
            // extend the gap.
            long currentTime = SystemClock.elapsedRealtime();
            //連続送信の場合処理を終了する
            if(currentTime <= prevCheisUnavailableSentTime + CHEIS_UNAVAILABLE_SEND_INTERVAL){
                // A call at most 10000 ms after the last sent notice is dropped. For example, if
                // the last send was at 105000, a call at 115000 is dropped and a call at 115001 is
                // sent. Because the stored time starts at 0, a call within the first 10 s after
                // boot is also dropped.
                return ;
            }
            Intent intent = createIntent(context, ACTION_CHEIS_UNAVAILABLE);
            intent.putExtra(EXTRA_CHEIS_UNAVAILABLE_REASON, reason);
            context.sendBroadcast(intent);
            // The time is stored only after an actual send, so dropped calls do not extend the
            // quiet period. Nothing is stored while debug intents are off.
            prevCheisUnavailableSentTime = currentTime;
        }
    }

    /**
     * 同意状態通知
     * @param context コンテキスト
     * @param userAgreementStatus ユーザーによる同意状態
     * @param foregroundServiceStatus フォアグランドサービスの起動状態
     * @param userId ユーザーID
     * @param init 初期化状態
     */
    public static void sendCheisIfBroadcast(Context context, Boolean userAgreementStatus, Boolean foregroundServiceStatus, String userId, Boolean init) {
        // userId goes into the log. The init flag is not logged, but it is sent.
        Log.d(LOG_TAG, "sendCheisIfBroadcast(): User agreement = " + userAgreementStatus
                + ", Foreground service = " + foregroundServiceStatus  + ", User ID = " + userId);
        // Unlike the unavailable notice, this status broadcast has no throttle and goes out on
        // every call while debug intents are enabled.
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_CHEIS_IF);
            // Each of the four values is optional. A null argument leaves its key out instead of
            // sending a default, so receivers can tell not-reported apart from false.
            if (userAgreementStatus != null) {
                intent.putExtra(EXTRA_CHEIS_IF_USER_AGREEMENT_STATUS, userAgreementStatus);
            }
            if (foregroundServiceStatus != null) {
                intent.putExtra(EXTRA_CHEIS_IF_FOREGROUND_SERVICE_STATUS, foregroundServiceStatus);
            }
            if (userId != null) {
                intent.putExtra(EXTRA_CHEIS_IF_USER_ID, userId);
            }
            if (init != null) {
                intent.putExtra(EXTRA_CHEIS_IF_INIT, init);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * コ種との通信を通知(ブロードキャスト送信).
     */
    public static void sendNotifyCheiserCommunicationBroadcast(Context context,
                                                               String cheiserPackageName,
                                                               int cheisMajorVersion) {
        Log.d(LOG_TAG, "sendNotifyCheiserCommunicationBroadcast(): Package name = "
                + cheiserPackageName + ", Cheis Major Version = " + cheisMajorVersion);
        // The enabled check gates intent creation, so with debug intents off only the log line
        // above is produced.
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_NOTIFY_CHEISER_COMMUNICATION);
            intent.putExtra(EXTRA_CHEISER_PACKAGE_NAME, cheiserPackageName);
            intent.putExtra(EXTRA_CHEISER_MAJOR_VERSION, cheisMajorVersion);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ロケーションリクエストを開始したことを通知(ブロードキャスト送信).
     */
    public static void sendStartLocationRequestBroadcast(Context context, int requestType) {
        Log.d(LOG_TAG, "sendStartLocationRequestBroadcast(): Request type = " + requestType);

        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_LOCATION_REQUEST_START);
            intent.putExtra(EXTRA_LOCATION_REQUEST_TYPE, requestType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ロケーションリクエストを停止したことを通知(ブロードキャスト送信).
     */
    public static void sendStopLocationRequestBroadcast(Context context, int requestType) {
        // Uses the same request-type key as the start method; only the action differs between a
        // start and its stop.
        Log.d(LOG_TAG, "sendStopLocationRequestBroadcast(): Request type = " + requestType);

        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_LOCATION_REQUEST_STOP);
            intent.putExtra(EXTRA_LOCATION_REQUEST_TYPE, requestType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * カタログファイルダウンロード開始を通知(ブロードキャスト送信).
     */
    public static void sendCatalogDownloadStartBroadcast(Context context) {
        Log.d(LOG_TAG, "sendCatalogDownloadStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            // The catalog file name is looked up only inside the enabled branch, so DebugConfig is
            // not consulted while debug intents are off.
            Intent intent = createIntent(context, ACTION_CATALOG_DOWNLOAD_START);
            // カタログファイル名を取得します.
            String catalogFileName = DebugConfig.getCatalogFileName();
            // TextUtils.isEmpty is true for both null and a zero-length string, so the file-name
            // key is added only when a real name is returned.
            if (!TextUtils.isEmpty(catalogFileName)) {
                intent.putExtra(EXTRA_DEBUG_CATALOG_FILE_NAME, catalogFileName);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * カタログファイルダウンロード終了を通知(ブロードキャスト送信).
     */
    public static void sendCatalogDownloadEndBroadcast(Context context,
                                                       int resultCode,
                                                       boolean isUpdateCatalogParameter) {
        Log.d(LOG_TAG, "sendCatalogDownloadEndBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_CATALOG_DOWNLOAD_END);
            // resultCode is passed exactly as given. The parameter-update flag is always added,
            // even on a failed download.
            intent.putExtra(EXTRA_RESULT_CATALOG_DOWNLOAD, resultCode);
            intent.putExtra(EXTRA_UPDATE_CATALOG_PARAMETER, isUpdateCatalogParameter);
            context.sendBroadcast(intent);
        }
    }

    /**
     * カタログファイル読み込みを通知(ブロードキャスト送信).
     */
    public static void sendCatalogLoadBroadcast(Context context,
                                            int resultCode,
                                            String errorParameter) {
        Log.d(LOG_TAG, "sendCatalogLoadBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_CATALOG_LOAD);
            intent.putExtra(EXTRA_RESULT_CATALOG_LOAD, resultCode);
            // A null errorParameter leaves its key out, so a caller with no parameter to report
            // sends only the result code.
            if (errorParameter!=null) {
                intent.putExtra(EXTRA_ERROR_PARAMETER_CATALOG_LOAD, errorParameter);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * 次回カタログダウンロード予約時刻を通知(ブロードキャスト送信).
     */
    public static void sendCatalogDownloadReservedTimeBroadcast(Context context,
                                                                long catalogDownloadReservedTime,
                                                                boolean isEnableLoadBalancing, // true:負荷分散の抽選対象
                                                                long nextLogSendTime,
                                                                int logSendNumPerDay) {
        Log.d(LOG_TAG, "sendCatalogDownloadReservedTimeBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_NEXT_CATALOG_DOWNLOAD_TIME_RESERVED);
            // Both times and the daily count are sent exactly as received. No conversion or range
            // check happens here.
            intent.putExtra(EXTRA_CATALOG_DOWNLOAD_RESERVED_TIME, catalogDownloadReservedTime);
            intent.putExtra(EXTRA_ENABLE_LOAD_BALANCING, isEnableLoadBalancing);
            intent.putExtra(EXTRA_NEXT_LOG_SEND_TIME, nextLogSendTime);
            intent.putExtra(EXTRA_LOG_SEND_NUM_PER_DAY, logSendNumPerDay);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ログ送信アラーム設定を通知(ブロードキャスト送信).
     */
    public static void sendSendLogAlarmSetBroadcast(Context context, int sendLogType, long alarmTime) {
        Log.d(LOG_TAG, "sendSendLogAlarmSetBroadcast(): requestType = " + sendLogType);
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SEND_LOG_ALARM_SET);
            intent.putExtra(EXTRA_SEND_LOG_TYPE, sendLogType);
            // The alarm-set broadcast puts the time under EXTRA_NEXT_ALARM, whereas
            // sendSendLogStartBroadcast uses EXTRA_ALARM. A receiver must therefore read a
            // different key for the time depending on the action.
            intent.putExtra(EXTRA_NEXT_ALARM, alarmTime);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ログ送信開始を通知(ブロードキャスト送信).
     */
    public static void sendSendLogStartBroadcast(Context context, int sendLogType, long alarmTime) {
        Log.d(LOG_TAG, "sendSendLogStartBroadcast(): requestType = " + sendLogType);
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SEND_LOG_START);
            intent.putExtra(EXTRA_SEND_LOG_TYPE, sendLogType);
            intent.putExtra(EXTRA_ALARM, alarmTime);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ログ送信結果を通知(ブロードキャスト送信).
     */
    public static void sendSendLogEndBroadcast(Context context,
                                               int sendLogType,
                                               int sendLogResult) {
        Log.d(LOG_TAG, "sendSendLogEndBroadcast(): requestType = " + sendLogType);
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SEND_LOG_END);
            intent.putExtra(EXTRA_SEND_LOG_TYPE, sendLogType);
            // sendLogResult is sent unchanged; it is not passed through a conversion.
            intent.putExtra(EXTRA_SEND_LOG_RESULT, sendLogResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 自動ログ開始を通知(ブロードキャスト送信).
     */
    public static void sendAutoLogStartBroadcast(Context context, long logStartTime, int logStartResult) {
        Log.d(LOG_TAG, "sendAutoLogStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_AUTO_LOG_START);
            // The start time goes under EXTRA_NEXT_ALARM. The start-attempt result, an int such as
            // a START_LOG_RESULT_ code, goes under EXTRA_LOG_START_RESULT.
            intent.putExtra(EXTRA_NEXT_ALARM, logStartTime);
            intent.putExtra(EXTRA_LOG_START_RESULT, logStartResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 自動ログ成功結果を通知(ブロードキャスト送信).
     */
    public static void sendAutoLogStopBroadcast(Context context, int networkDeterioration, int httpStatusCode) {
        // Success path. It fixes the location result to LOCATION_SUCCESS and the log result to
        // LOG_RESULT_OK, so the converted deterioration result and the HTTP status code are both
        // sent.
        sendAutoLogStopBroadcast(context, networkDeterioration, httpStatusCode, LOCATION_SUCCESS, LOG_RESULT_OK);
    }

    /**
     * 自動ログ失敗結果を通知(ブロードキャスト送信).
     */
    public static void sendAutoLogStopFailureBroadcast(Context context, int logResult) {
        // Failure path. It passes -1 for deterioration and HTTP code together with
        // LOCATION_FAILURE. The private method adds those two extras only for LOCATION_SUCCESS, so
        // the -1 values never reach the intent, and only the location result and log result are
        // sent.
        sendAutoLogStopBroadcast(context, -1, -1, LOCATION_FAILURE, logResult);
    }

    /**
     * Shared body of the two public auto-log stop methods. Example: a success call with
     * deterioration d and HTTP code 200 sends EXTRA_RESULT = networkDeteriorationToResult(d), HTTP
     * 200, location result 0 and log result 0. A failure call with log result 29 sends only
     * location result 1 and log result 29.
     */
    private static void sendAutoLogStopBroadcast(Context context,
                                                 int networkDeterioration,
                                                 int httpStatusCode,
                                                 int locationResult,
                                                 int logResult) {
        Log.d(LOG_TAG, "sendAutoLogStopBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_AUTO_LOG_STOP);
            if (locationResult == LOCATION_SUCCESS) {
                // The raw deterioration value is converted by CommonUtils before sending, so the
                // extra holds the converted result.
                int result = CommonUtils.networkDeteriorationToResult(networkDeterioration);
                intent.putExtra(EXTRA_RESULT, result);
                intent.putExtra(EXTRA_HTTP_STATUS_CODE, httpStatusCode);
            }
            intent.putExtra(EXTRA_LOCATION_RESULT, locationResult);
            intent.putExtra(EXTRA_LOG_RESULT, logResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ブーストログアラーム設定を通知(ブロードキャスト送信).
     */
    public static void sendBoostLogAlarmSetBroadcast(Context context,
                                                     int boostType,
                                                     long alarmTime) {
        Log.d(LOG_TAG, "sendBoostLogAlarmSetBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_BOOST_LOG_ALARM_SET);
            intent.putExtra(EXTRA_BOOST_TYPE, boostType);
            intent.putExtra(EXTRA_NEXT_ALARM, alarmTime);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ブーストログ開始を通知(ブロードキャスト送信).
     */
    public static void sendBoostLogStartBroadcast(Context context,
                                                  int boostType,
                                                  long alarmTime,
                                                  int result) {
        Log.d(LOG_TAG, "sendBoostLogStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_BOOST_LOG_START);
            intent.putExtra(EXTRA_BOOST_TYPE, boostType);
            intent.putExtra(EXTRA_NEXT_ALARM, alarmTime);
            // The start-attempt result uses the same key that the other start broadcasts use.
            intent.putExtra(EXTRA_LOG_START_RESULT, result);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ブーストログ失敗結果を通知(ブロードキャスト送信).
     */
    public static void sendBoostLogStopFailureBroadcast(Context context,
                                                        int boostType,
                                                        int result) {
        // Uses the same pattern as the auto-log failure wrapper. With LOCATION_FAILURE, the -1
        // deterioration and HTTP values are not put.
        sendBoostLogStopBroadcast(context, boostType, -1, -1, LOCATION_FAILURE, result);
    }

    /**
     * ブーストログ結果を通知(ブロードキャスト送信).
     */
    public static void sendBoostLogStopBroadcast(Context context,
                                                 int boostType,
                                                 int networkDeterioration,
                                                 int httpStatusCode,
                                                 int locationResult,
                                                 int logResult) {
        Log.d(LOG_TAG, "sendBoostLogStopBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_BOOST_LOG_STOP);
            intent.putExtra(EXTRA_BOOST_TYPE, boostType);
            // This public method takes the location result directly and tests only that value. A
            // caller passing LOCATION_SUCCESS with a non-OK log result therefore still gets the
            // deterioration and HTTP extras.
            if (locationResult == LOCATION_SUCCESS) {
                int result = CommonUtils.networkDeteriorationToResult(networkDeterioration);
                intent.putExtra(EXTRA_RESULT, result);
                intent.putExtra(EXTRA_HTTP_STATUS_CODE, httpStatusCode);
            }
            intent.putExtra(EXTRA_LOCATION_RESULT, locationResult);
            intent.putExtra(EXTRA_LOG_RESULT, logResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * ブースト停止を通知(ブロードキャスト送信).
     */
    public static void sendBoostEndBroadcast(Context context,
                                             int boostType) {
        Log.d(LOG_TAG, "sendBoostEndBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_BOOST_END);
            intent.putExtra(EXTRA_BOOST_TYPE, boostType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 通話ログ開始を通知(ブロードキャスト送信).
     */
    public static void sendPhoneCallLogStartBroadcast(Context context, int result) {
        Log.d(LOG_TAG, "sendPhoneCallLogStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_PHONE_CALL_LOG_START);
            intent.putExtra(EXTRA_LOG_START_RESULT, result);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 通話ログ結果を通知(ブロードキャスト送信).
     */
    public static void sendPhoneCallLogEndBroadcast(Context context,
                                                    int logResult,
                                                    Long inhibitTime) {
        Log.d(LOG_TAG, "sendPhoneCallLogEndBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_PHONE_CALL_LOG_END);
            intent.putExtra(EXTRA_LOG_RESULT, logResult);
            // inhibitTime is a nullable Long. A null leaves the key out; otherwise the value is
            // unboxed and stored as a primitive long.
            if (inhibitTime != null) {
                intent.putExtra(EXTRA_INHIBIT_TIME, inhibitTime.longValue());
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * 共有ログ待機開始を通知(ブロードキャスト送信).
     */
    public static void sendSharedLogWaitStartBroadcast(Context context, int result) {
        Log.d(LOG_TAG, "sendSharedLogWaitStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SHARED_LOG_WAIT_START);
            // The wait-start and start broadcasts carry the same single result key and differ only
            // by action.
            intent.putExtra(EXTRA_LOG_START_RESULT, result);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 共有ログ開始を通知(ブロードキャスト送信).
     */
    public static void sendSharedLogStartBroadcast(Context context, int result) {
        Log.d(LOG_TAG, "sendSharedLogStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SHARED_LOG_START);
            intent.putExtra(EXTRA_LOG_START_RESULT, result);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 共有ログ取得失敗結果を通知(ブロードキャスト送信).
     */
    public static void sendSharedLogSaveFailureBroadcast(Context context,
                                                         long inhibitTime,
                                                         int result) {
        // Callers must pass a result other than LOG_RESULT_OK here. The full method branches on
        // the log result, so passing 0 would send the null location mode and the converted -1
        // deterioration as if the save had succeeded.
        sendSharedLogSaveBroadcast(context, null, inhibitTime, -1, -1, result);
    }

    /**
     * 共有ログ取得結果を通知(ブロードキャスト送信).
     */
    public static void sendSharedLogSaveBroadcast(Context context,
                                                  String locationMode,
                                                  long inhibitTime,
                                                  int networkDeterioration,
                                                  int httpStatusCode,
                                                  int logResult) {
        Log.d(LOG_TAG, "sendSharedLogSaveBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_SHARED_LOG_SAVE);
            // Unlike the other log result methods, this one puts the inhibit time on every
            // broadcast, success or failure.
            intent.putExtra(EXTRA_INHIBIT_TIME, inhibitTime);
            // This method branches on the log result, not on a location result. Only LOG_RESULT_OK
            // adds the location mode, the converted deterioration result and the HTTP status code.
            if (logResult == LOG_RESULT_OK) {
                intent.putExtra(EXTRA_LOCATION_MODE, locationMode);
                int result = CommonUtils.networkDeteriorationToResult(networkDeterioration);
                intent.putExtra(EXTRA_RESULT, result);
                intent.putExtra(EXTRA_HTTP_STATUS_CODE, httpStatusCode);
            }
            intent.putExtra(EXTRA_LOG_RESULT, logResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 圏外結果を通知(ブロードキャスト送信).
     */
    public static void sendOutOfServiceLogStopBroadcast(Context context,
                                                        int outOfServiceType,
                                                        int logResult) {
        Log.d(LOG_TAG, "sendOutOfServiceLogStopBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_OUT_OF_SERVICE_LOG_STOP);
            // The out-of-service type is sent exactly as given; no conversion happens here.
            intent.putExtra(EXTRA_OUT_OF_SERVICE_TYPE, outOfServiceType);
            intent.putExtra(EXTRA_LOG_RESULT, logResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * AuWifi開始を通知(ブロードキャスト送信).
     */
    public static void sendAuWifiLogStartBroadcast(Context context,
                                                   int auWiFiLogType,
                                                   int logStartResult,
                                                   int qualityStartResult) {
        Log.d(LOG_TAG, "sendAuWifiLogStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_AU_WIFI_LOG_START);
            intent.putExtra(EXTRA_AU_WIFI_LOG_TYPE, auWiFiLogType);
            intent.putExtra(EXTRA_LOG_START_RESULT, logStartResult);
            // Only a connect-type log carries a quality start result. For other types the
            // qualityStartResult argument is ignored and no key is added. Example: type 1 with
            // quality result 6 adds extra43 = 6, while type 2 adds nothing.
            if (auWiFiLogType == DebugIntent.LOG_TYPE_WIFI_CONNECT) {
                // 通信品質収集開始結果を付与
                intent.putExtra(EXTRA_QUALITY_START_RESULT, qualityStartResult);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * AuWifi結果を通知(ブロードキャスト送信).
     */
    public static void sendAuWifiLogStopBroadcast(Context context,
                                                  int auWifiLongType,
                                                  int logResult) {
        Log.d(LOG_TAG, "sendAuWifiLogStopBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_AU_WIFI_LOG_STOP);
            // auWifiLongType is sent under EXTRA_AU_WIFI_LOG_TYPE, the same key the start method
            // uses, so a start and a stop can be matched by type.
            intent.putExtra(EXTRA_AU_WIFI_LOG_TYPE, auWifiLongType);
            intent.putExtra(EXTRA_LOG_RESULT, logResult);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Au Wi-Fi スループット向上を開始したことを通知(ブロードキャスト送信).
     */
    public static void sendAuWifiLogEnhanceThroughputStartBroadcast(Context context) {
        Log.d(LOG_TAG, "sendAuWifiLogEnhanceThroughputStartBroadcast()");
        if (isDebugIntentEnabled(context)) {
            // The throughput start and stop broadcasts carry no extras besides the package name;
            // only the action tells them apart.
            Intent intent = createIntent(context, ACTION_AU_WIFI_LOG_ENHANCE_THROUGHPUT_START);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Au Wi-Fi スループット向上を停止したことを通知(ブロードキャスト送信).
     */
    public static void sendAuWifiLogEnhanceThroughputStopBroadcast(Context context) {
        Log.d(LOG_TAG, "sendAuWifiLogEnhanceThroughputStopBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_AU_WIFI_LOG_ENHANCE_THROUGHPUT_STOP);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Checker Android停止を通知(ブロードキャスト送信).
     */
    public static void sendCheckerAndroidStopBroadcast(Context context) {
        Log.d(LOG_TAG, "sendCheckerAndroidStopBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_CHECKER_ANDROID_STOP);
            context.sendBroadcast(intent);
        }
    }

    /**
     * DualSim検出を通知(ブロードキャスト送信).
     */
    public static void sendDualSimDetectedBroadcast(Context context,
                                                    boolean isDualSim) {
        Log.d(LOG_TAG, "sendDualSimDetectedBroadcast()");
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_DUAL_SIM_DETECTED);
            intent.putExtra(EXTRA_IS_DUAL_SIM, isDualSim);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 権限拒否を通知(ブロードキャスト送信).
     */
    public static void sendPermissionDeniedBroadcast(Context context,
                                                     String permission) {
        Log.d(LOG_TAG, "sendPermissionDeniedBroadcast()");
        // The permission is converted before the enabled check, so convertPermission runs and logs
        // even while debug intents are off. An unmapped permission yields 0 and is not broadcast;
        // the mapped codes 2 and 3 pass the greater-than-zero test.
        int convertedPermission = DebugIntent.convertPermission(permission);
        if (convertedPermission > 0) {
            // デバッグ用インテント送信がON の場合のみ、ブロードキャストを送信.
            if (isDebugIntentEnabled(context)) {
                Intent intent = createIntent(context, ACTION_PERMISSION_DENIED);
                intent.putExtra(EXTRA_DENIED_PERMISSION, convertedPermission);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 起動要因変換.
     */
    static public int convertStartLogResult(MgrService.StartLogResult mgrResult) {
        // Maps each listed MgrService.StartLogResult constant to its own code. A null argument
        // throws NullPointerException, because a switch on an enum dereferences its value.
        // Examples: NG_CATALOG_NOT_LOADED returns 17, and NG_ROAMING returns 19.
        int ret;
        switch (mgrResult) {
            case OK:
                ret = START_LOG_RESULT_OK;
                break;
            case NG_REACHED_MAX:
                ret = START_LOG_RESULT_NG_REACHED_MAX;
                break;
            case NG_ALREADY_COLLECTING:
                ret = START_LOG_RESULT_NG_ALREADY_COLLECTING;
                break;
            case NG_LOG_ENABLE_OFF:
                ret = START_LOG_RESULT_NG_LOG_ENABLE_OFF;
                break;
            case NG_DURING_GUARD_TIME:
                ret = START_LOG_RESULT_NG_DURING_GUARD_TIME;
                break;
            case NG_RATE_RESTRICT:
                ret = START_LOG_RESULT_NG_RATE_RESTRICT;
                break;
            case NG_CHECKER_LOG_OFF:
                ret = START_LOG_RESULT_NG_CHECKER_LOG_OFF;
                break;
            case NG_SENDING_LOG:
                ret = START_LOG_RESULT_NG_SENDING_LOG;
                break;
            case NG_DATA_SAVER:
                ret = START_LOG_RESULT_NG_DATA_SAVER;
                break;
            case NG_AIR_PLANE_MODE:
                ret = START_LOG_RESULT_NG_AIR_PLANE_MODE;
                break;
            case NG_APP_STANDBY:
                ret = START_LOG_RESULT_NG_APP_STANDBY;
                break;
            case NG_NOT_CHEISER:
                ret = START_LOG_RESULT_NG_NOT_CHEISER;
                break;
            case NG_CATALOG_NOT_LOADED:  // カタログ未読み込み
                ret = START_LOG_RESULT_NG_CATALOG_NOT_LOADED;
                break;
            case NG_ROAMING:
                ret = START_LOG_RESULT_NG_ROAMING;
                break;
            case NG_NOT_JP_USER:
                ret = START_LOG_RESULT_NG_NOT_JP_USER;
                break;
            case NG_LOG_COLLECTION_PROHIBITION:
                ret = START_LOG_RESULT_NG_LOG_COLLECTION_PROHIBITION;
                break;
            case NG_GPS_DISABLED:
                ret = START_LOG_RESULT_NG_GPS_DISABLED;
                break;
            case NG_GPS_REACHED_MAX:
                ret = START_LOG_RESULT_NG_GPS_REACHED_MAX;
                break;
            case NG_NO_COMM:
                ret = START_LOG_RESULT_NG_NO_COMM;
                break;
            case NG_MGR_SERVICE_NOT_RUNNING:
                ret = START_LOG_RESULT_NG_MGR_SERVICE_NOT_RUNNING;
                break;
            case NG_CM_START_ERROR:
                ret = START_LOG_RESULT_NG_CM_START_ERROR;
                break;
            case NG_ALL_OFF:
                ret = START_LOG_RESULT_NG_ALL_OFF;
                break;
            // A StartLogResult constant without a case lands here and is reported as 99. Add a
            // case and a distinct code together so that it can be told apart.
            default:
                ret = START_LOG_RESULT_NG_OTHERS;
                break;
        }
        // The log pairs the enum name with the int chosen, so a code seen in a broadcast can be
        // traced back to its source.
        Log.d(LOG_TAG, "convertStartLogResult(): " + mgrResult + "→" + ret);
        return ret;
    }

    /**
     * ログ取得結果変換.
     */
    static public int convertStopLogResult(MgrService.StopLogResult mgrResult) {
        // Follows the same scheme for stop results: each listed constant gets its own code,
        // anything else returns 99, and null throws NullPointerException. Examples:
        // NG_CM_STOP_ERROR returns 16, and NG_GET_LOG_DETAIL_FAILED returns 38. Public codes such
        // as LOG_RESULT_NG_LOCATION_FAILURE (12) are not returned here; they reach broadcasts only
        // when callers pass them directly.
        int ret;
        switch (mgrResult) {
            case OK:
                ret = LOG_RESULT_OK;
                break;
            case NG_SAVE_ERROR:
                ret = LOG_RESULT_NG_SAVE_ERROR;
                break;
            case NG_LOG_REMOVE_ERROR:
                ret = LOG_RESULT_NG_LOG_REMOVE_ERROR;
                break;
            case NG_NOT_CHEISER:
                ret = LOG_RESULT_NG_NOT_CHEISER;
                break;
            case NG_LOG_ENABLE_OFF:
                ret = LOG_RESULT_NG_LOG_ENABLE_OFF;
                break;
            case NG_REACHED_MAX:
                ret = LOG_RESULT_NG_REACHED_MAX;
                break;
            case NG_CM_START_ERROR:
                ret = LOG_RESULT_NG_CM_START_ERROR;
                break;
            case NG_CM_STOP_ERROR:
                ret = LOG_RESULT_NG_CM_STOP_ERROR;
                break;
            case NG_NOT_STARTED:
                ret = LOG_RESULT_NG_NOT_STARTED;
                break;
            case NG_DATA_SAVER:
                ret = LOG_RESULT_NG_DATA_SAVER;
                break;
            case NG_STOP_LOG_BAD_STATE:
                ret = LOG_RESULT_NG_STOP_LOG_BAD_STATE;
                break;
            case NG_STOP_LOG_FAILED:
                ret = LOG_RESULT_NG_STOP_LOG_FAILED;
                break;
            case NG_END_TIME_ELAPSED:
                ret = LOG_RESULT_NG_END_TIME_ELAPSED;
                break;
            case NG_LOG_COLLECTION_PROHIBITION:
                ret = LOG_RESULT_NG_LOG_COLLECTION_PROHIBITION;
                break;
            case NG_GET_LOG_DETAIL_BAD_STATE:
                ret = LOG_RESULT_NG_GET_LOG_DETAIL_BAD_STATE;
                break;
            case NG_GET_LOG_DETAIL_FAILED:
                ret = LOG_RESULT_NG_GET_LOG_DETAIL_FAILED;
                break;
            case NG_MGR_SERVICE_IS_NULL:
                ret = LOG_RESULT_NG_MGR_SERVICE_IS_NULL;
                break;
            case NG_SERVICE_NOT_STARTED:
                ret = LOG_RESULT_NG_SERVICE_NOT_STARTED;
                break;
            case NG_ALREADY_COLLECTING:
                ret = LOG_RESULT_NG_ALREADY_COLLECTING;
                break;
            case NG_SENDING_LOG:
                ret = LOG_RESULT_NG_SENDING_LOG;
                break;
            case NG_APP_STANDBY:
                ret = LOG_RESULT_NG_APP_STANDBY;
                break;
            case NG_ERROR_BEFORE_DOWNLOAD:
                ret = LOG_RESULT_NG_ERROR_BEFORE_DOWNLOAD;
                break;
            case NG_FORCED_STOP:
                ret = LOG_RESULT_NG_FORCED_STOP;
                break;
            case NG_NOT_WIFI:
                ret = LOG_RESULT_NG_NOT_WIFI;
                break;
            case NG_TIMEOUT_AND_NOT_WIFI:
                ret = LOG_RESULT_NG_TIMEOUT_AND_NOT_WIFI;
                break;
            case NG_NO_LOGGING_FLAG:
                ret = LOG_RESULT_NG_NO_LOGGING_FLAG;
                break;
            default:
                ret = LOG_RESULT_NG_OTHERS;
                break;
        }
        Log.d(LOG_TAG, "convertStopLogResult(): " + mgrResult + "→" + ret);
        return ret;
    }

    /**
     * ログタイプ変換.
     * @param logType ログタイプ（MgrService内の定義）
     * @return ログタイプ（DebugIntent内の定義）. 該当なしは-1.
     */
    static public int convertLogType(int logType) {
        // Maps MgrService log types to LOG_TYPE_ codes: 12 to 0, 5 to 1, 6 to 2 and 7 to 3. Any
        // other input returns -1, which is not a LOG_TYPE_ code, so callers passing the result on
        // should test for it.
        int ret;
        switch(logType) {
            case 12:
                ret = LOG_TYPE_OUT_OF_SERVICE;
                break;
            case 5:
                ret = LOG_TYPE_WIFI_CONNECT;
                break;
            case 6:
                ret = LOG_TYPE_WIFI_DISCONNECT;
                break;
            case 7:
                ret = LOG_TYPE_WIFI_QUALITY;
                break;
            default:
                ret = -1;
                break;
        }
        Log.d(LOG_TAG, "convertLogType(): " + logType + "→" + ret);
        return ret;
    }

    /**
     * ログ種別変換.
     * @param sendLogType 送信ログ種別（MgrService内の定義）
     * @return 送信ログ種別（DebugIntent内の定義）. 該当なしは0.
     */
    static public int convertSendLogType(int sendLogType) {
        // Starts at 0, so an unlisted input returns 0. The mapping is not a plain offset: 0
        // becomes 1 (main), 2 stays 2 (sub), and 1 becomes 5 (retry).
        int ret = 0;
        switch (sendLogType) {
            case 0:     // メインログ
                ret = SEND_LOG_TYPE_MAIN;
                break;
            case 2:     // サブログ
                ret = SEND_LOG_TYPE_SUB;
                break;
            case 1:     // リトライ
                ret = SEND_LOG_TYPE_RETRY;
                break;
            default:
                break;
        }
        Log.d(LOG_TAG, "convertSendLogType(): " + sendLogType + " -> " + ret);
        return ret;
    }

    /**
     * インテントの定義に合わせて権限を変換.
     * @param permission 権限文字列.
     * @return 権限の値.
     */
    static public int convertPermission(String permission) {
        int ret = 0;    // 0:未定義.
        // A switch on a String throws NullPointerException for null, so callers must pass a
        // non-null name. READ_PHONE_STATE returns 2 and ACCESS_FINE_LOCATION returns 3; any other
        // name, such as ACCESS_COARSE_LOCATION, keeps the initial 0.
        switch (permission) {
            case android.Manifest.permission.READ_PHONE_STATE:
                ret = PERMISSION_READ_PHONE_STATE;
                break;
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                ret = PERMISSION_ACCESS_FINE_LOCATION;
                break;
            default:
                break;
        }
        Log.d(LOG_TAG, "convertPermission(): " + permission + " -> " + ret);
        return ret;
    }

    /**
     * デバッグ用メッセージ送信.(ブロードキャスト送信)
     * @param context コンテキスト.
     * @param message 文字列.
     */
    public static void sendDebugMessageBroadcast(Context context, String message) {
        // Delegates with color 0, which the full method treats as no color, so the intent holds
        // only the message and the package name.
        sendDebugMessageBroadcast(context, message, 0);
    }

    /**
     * デバッグ用メッセージ送信.(ブロードキャスト送信)
     * @param context コンテキスト.
     * @param message 文字列.
     * @param textColor 色指定（カラーコード）. 0指定ならば色指定無し.
     */
    public static void sendDebugMessageBroadcast(Context context,
                                                 String message,
                                                 int textColor) {
        Log.d(LOG_TAG, "sendDebugMessageBroadcast()");
        // デバッグ用インテント送信設定が有効の場合に.
        if (isDebugIntentEnabled(context)) {
            Intent intent = createIntent(context, ACTION_DEBUG_MESSAGE);
            intent.putExtra(EXTRA_DEBUG_MESSAGE, message);
            // Because 0 is reserved to mean no color, a fully transparent black (ARGB 0x00000000)
            // cannot be requested. Any color with a nonzero alpha byte is always added.
            if (textColor != 0) {
                intent.putExtra(EXTRA_DEBUG_MESSAGE_COLOR, textColor);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * デバッグ用メッセージをログ出力する.
     * @param context コンテキスト.
     * @param message 文字列.
     */
    public static void sendDebugMessageInternalBroadcast(Context context, String message) {
        // Only writes the message to the log through Log.d. It builds no intent, sends no
        // broadcast and does not consult the debug-intent setting, so it behaves the same whether
        // debug intents are on or off.
        Log.d(LOG_TAG, "sendDebugMessageInternalBroadcast(): " + message);
    }
}
