/*
 * Defines the names and limits of the checker configuration catalog as static constants: XML
 * element and attribute names, string keys for on/off switches and numeric parameters, XPath
 * templates whose second segment is the PACKAGE_NAME_TEMP placeholder, and integer bounds. Numeric
 * keys are listed in CATALOG_PARAM_KEY_DATA_BOUNDARY and their bounds in CATALOG_PARAM_BOUNDARY,
 * and the two are matched by position. Each bounds row is read through the MIN, MAX and UNIT
 * column indices. Switch keys are gathered separately in CATALOG_PARAM_KEY_DATA_ON_OFF and have no
 * bounds row. CHECK_PARAM_SUCCESS, CHECK_PARAM_ERROR and CHECK_PARAM_NONE are three distinct
 * integer result codes.
 */
package com.lanretix.android.cheis.catalog;

import com.lanretix.android.cheis.utils.CommonUtils;

/**
 * Holds only static fields and no methods or instance state. CATALOG_PARAM_BOUNDARY is built once,
 * during class initialization. Its four calls to CommonUtils.isLqcAvailable() fix the maxima of
 * rows 4, 12, 13 and 14 at that moment, so a later change in what that call returns does not alter
 * the table.
 */
public class CatalogConstants {

    /** パッケージ名ダミー */
    public static final String PACKAGE_NAME_TEMP = "パッケージ名";

    /**
     * Name of the configuration's root element. The same text opens every XPath template in this
     * class; for example, PARAM_XPATH_APN_WHITELIST begins with /checker_android_cfg/.
     */
    public static final String CFGLOG_TAG = "checker_android_cfg";
    /**
     * Attribute name "version". Like the other name constants it is plain text, and nothing in
     * this class parses it or limits its value.
     */
    public static final String CFGLOG_TARGET_ATTRIB_VERSION = "version";
    /**
     * Element name "param". CFGLOG_PARAM_ATTRIB_TYPE and CFGLOG_PARAM_ATTRIB_VALUE below are the
     * attribute names declared alongside it.
     */
    public static final String CFGLOG_PARAM_TAG = "param";
    /**
     * Attribute names "type" and "value". They are distinct strings from the parameter keys
     * declared later, such as enable_all.
     */
    public static final String CFGLOG_PARAM_ATTRIB_TYPE = "type";
    public static final String CFGLOG_PARAM_ATTRIB_VALUE = "value";

    /**
     * Key enable_all, placed first in CATALOG_PARAM_KEY_DATA_ON_OFF, ahead of the other twelve
     * switch keys.
     */
    public static final String PARAM_KEY_ENABLE_ALL = "enable_all";

    /** checker有効化機能（その他機能） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER = "enable_log_checker";

    /** Wi-Fi優先機能 */
    public static final String PARAM_KEY_ENABLE_LOG_WIFI = "enable_log_wifi";

    /** ロードバランシング機能 */
    public static final String PARAM_KEY_ENABLE_LOAD_BALANCING = "enable_load_balancing";

    /** 高速走行時ボイログ機能 */
    public static final String PARAM_KEY_ENABLE_FORCED_VOICELOG_DURING_LOG_RESTRICT_SPAN_HOME =
            "enable_forced_voicelog_during_log_restrict_span_home";

    /** 退管事前情報収集・リカバリー強化機能 */
    public static final String PARAM_KEY_ENABLE_TAIKAN_ENHANCE = "enable_taikan_enhance";

    /** 除外MODEL */
    public static final String PARAM_XPATH_MODEL_BLACKLIST =
            "/checker_android_cfg/" + PACKAGE_NAME_TEMP + "/enable/model_blacklist/model";

    /** 白リスト */
    public static final String PARAM_XPATH_APN_WHITELIST =
            "/checker_android_cfg/" + PACKAGE_NAME_TEMP + "/common/apn_whitelist/apn";

    /** CHEIS優先度 */
    public static final String PARAM_XPATH_CHEIS_PRIORITY_PACKAGE_NAME =
            "/checker_android_cfg/" + PACKAGE_NAME_TEMP + "/cheis/priority/package_name";

    /** 自動ログ機能（開発） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_AUTO_LOG = "enable_log_checker_autolog";
    /** 自動ログ機能（NRブーストログ） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_NR_BOOST_LOG = "enable_log_checker_nr_boost_log";
    /** 自動ログ機能（Chargeブーストログ） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_CHARGE_BOOST_LOG = "enable_log_checker_charge_boost_log";
    /** 共有ログ機能（自動収集） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_SHARED_LOG = "enable_log_checker_passivelocation";
    /** ユーザログ機能（自動収集、設定変更時） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_USER_LOG = "enable_log_checker_userlog";
    /** 圏外ログ機能（自動収集） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_OUT_OF_SERVICE_LOG = "enable_log_checker_outofservicelog";
    /** スループットログ機能（自動取得） */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_TP_LOG = "enable_log_checker_throughputlog";

    /** 実機でのcheckerの稼働時間（開発） */
    public static final String PARAM_KEY_CHECKER_REBOOT_DAY = "checker_reboot_day";

    /** ログ転送失敗回数 */
    public static final String PARAM_KEY_LOG_SEND_FAIL_COUNT = "log_send_fail_count";

    /** ログ転送試行回数（リトライ回数） **/
    public static final String PARAM_KEY_LOG_SEND_NUM_PER_DAY = "log_send_num_per_day";

    /** 対象外ユーザ数 **/
    public static final String PARAM_KEY_NOT_JP_USER_COUNT = "not_auuser_count";

    /** ログ保存上限数 **/
    public static final String PARAM_KEY_LOG_KEEP_COUNT = "log_keep_count";

    /** 自動ログ機能（開発）：リンク切断判定時間 **/
    public static final String PARAM_KEY_LINKLOSS_JUDGE_TIME = "linkloss_judge_time";

    /** 自動ログ機能（開発）：取得制限回数 **/
    public static final String PARAM_KEY_LOG_RESTRICT_SPAN_COUNT_HOME = "log_restrict_span_count_home";

    /** 自動ログ機能（開発）：ログ終了判定時間 **/
    public static final String PARAM_KEY_LOG_END_JUDGE_TIME = "log_end_judge_time";

    /** 自動ログ機能（開発）：取得制限分数 **/
    public static final String PARAM_KEY_LOG_RESTRICT_SPAN_HOME = "log_restrict_span_home";

    /** 自動ログ機能（開発）：ログ保存日数 **/
    public static final String PARAM_KEY_LOG_KEEP_DAY_COUNT_HOME = "log_keep_day_count_home";

    /** 自動ログ機能（開発）：GPS取得可能日数 **/
    public static final String PARAM_KEY_GPS_DAY_COUNT = "gps_day_count";

    /** 自動ログ機能（送信先アドレス） */
    public static final String PARAM_KEY_AUTO_LOG_ADDRESS = "auto_log_address";
    /** 自動ログ機能（前回ログ取得からの現在時刻分数MAX） */
    public static final String PARAM_KEY_AUTO_LOG_RESTRICT_SPAN = "auto_log_restrict_span";
    /** 自動ログ機能（ログ保存毎日数） */
    public static final String PARAM_KEY_AUTO_LOG_KEEP_DAY_COUNT = "auto_log_keep_day_count";
    /** 自動ログ機能（NRログ保存日数） */
    public static final String PARAM_KEY_AUTO_LOG_NR_KEEP_DAY_COUNT = "auto_log_nr_keep_day_count";
    /** 自動ログ機能（定期取得ログ保存毎日数） */
    public static final String PARAM_KEY_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT = "auto_log_periodic_keep_day_count";
    /** 自動ログ機能（GPS取得可能日数） */
    public static final String PARAM_KEY_AUTO_LOG_GPS_DAY_COUNT = "auto_log_gps_day_count";
    /** 自動ログ機能（プロトコル） */
    public static final String PARAM_KEY_AUTO_LOG_PROTOCOL = "auto_log_protocol";
    /** 自動ログ機能（リクエストタイムアウト） */
    public static final String PARAM_KEY_AUTO_LOG_REQUEST_TIMEOUT = "auto_log_request_timeout";
    /** 自動ログ機能（ログ終了判定時間） */
    public static final String PARAM_KEY_AUTO_LOG_END_JUDGE_TIME = "auto_log_end_judge_time";
    /** 自動ログ機能（過剰ロギング制限机置数） */
    public static final String PARAM_KEY_AUTO_LOG_RESTRICT = "auto_log_restrict";
    /** 自動ログ機能（定期取得のボイログ遅延時間） */
    public static final String PARAM_KEY_AMASE_AUTO_LOG_DELAY_TIME = "auto_log_delay_time";
    /** 自動ログ機能（NRブーストログ前回ログ取得からの現在時刻分数MAX） */
    public static final String PARAM_KEY_NR_BOOST_LOG_RESTRICT_SPAN = "nr_boost_log_restrict_span";
    /** 自動ログ機能（NRブーストログ保存日数） */
    public static final String PARAM_KEY_NR_BOOST_LOG_KEEP_DAY_COUNT = "nr_boost_log_keep_day_count";
    /** 自動ログ機能（NRブーストログGPS取得可能日数） */
    public static final String PARAM_KEY_NR_BOOST_LOG_GPS_DAY_COUNT = "nr_boost_log_gps_day_count";

    /** 自動ログ機能（Chargeブーストログ前回ログ取得からの現在時刻分数MAX） */
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_RESTRICT_SPAN = "charge_boost_log_restrict_span";
    /** 自動ログ機能（Chargeブーストログ保存日数） */
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_KEEP_DAY_COUNT = "charge_boost_log_keep_day_count";
    /** 自動ログ機能（Chargeブーストログ残量閾値） */
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_REMAINING_THRESHOLD = "charge_boost_log_remaining_threshold";
    /** 自動ログ機能（Chargeブーストログ GPS取得可能日数） */
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_GPS_DAY_COUNT = "charge_boost_log_gps_day_count";
    /** 共有ログ機能（共有ログ保存日数） */
    public static final String PARAM_KEY_SHARED_LOG_KEEP_DAY_COUNT = "passivelocation_keep_day_count";
    /** 共有ログ機能（前回ログ取得からの現在時刻分数MAX） */
    public static final String PARAM_KEY_SHARED_LOG_RESTRICT_SPAN = "passivelocation_restrict_span";
    /** 共有ログ機能（水平精度） */
    public static final String PARAM_KEY_SHARED_LOG_ACCURACY_H = "passivelocation_accuracy_h";
    /** 圏外ログ機能（60秒以上の圏外ログ保存日数）*/
    public static final String PARAM_KEY_OUTOFSERVICELOG_KEEP_DAY_COUNT = "outofservicelog_keep_day_count";
    /** スループットログ機能（前回取得から×分未満は取得不可） */
    public static final String PARAM_KEY_TP_LOG_RESTRICT_SPAN = "throughput_log_restrict_span";
    /** スループットログ機能（スループットログ保存毎日数） */
    public static final String PARAM_KEY_TP_LOG_KEEP_DAY_COUNT = "throughput_log_keep_day_count";
    /** スループットログ機能（スループット予測可能日数） */
    public static final String PARAM_KEY_TP_LOG_GPS_DAY_COUNT = "throughput_log_gps_day_count";
    /** スループットログ機能（計測間隔時間） */
    public static final String PARAM_KEY_TP_LOG_INTERVAL_TIME = "throughput_log_interval_time";
    /** スループットログ機能（計測開始時に受信する通信量(UL)） */
    public static final String PARAM_KEY_TP_LOG_START_SIZE_UL = "Throughput_log_start_size_ul";
    /** スループットログ機能（計測開始時に受信する通信量(DL)） */
    public static final String PARAM_KEY_TP_LOG_START_SIZE_DL = "Throughput_log_start_size_dl";
    /** スループットログ機能（有効なスループットとする値(UL)） */
    public static final String PARAM_KEY_TP_LOG_VALID_VALUES_UL = "throughput_log_valid_values_ul";
    /** スループットログ機能（有効なスループットとする値(DL)） */
    public static final String PARAM_KEY_TP_LOG_VALID_VALUES_DL = "throughput_log_valid_values_dl";
    /** スループットログ機能（受信停止時に受信する通信量(UL)） */
    public static final String PARAM_KEY_TP_LOG_END_SIZE_UL = "Throughput_log_end_size_ul";
    /** スループットログ機能（受信停止時に受信する通信量(DL)） */
    public static final String PARAM_KEY_TP_LOG_END_SIZE_DL = "Throughput_log_end_size_dl";
    /** スループットログ機能（受信停止時スレッド保持時間（秒）） */
    public static final String PARAM_KEY_TP_LOG_REQUEST_TIMEOUT = "throughput_log_request_timeout";
    /** スループットログ機能（受信停止時残り保持タイマー（秒）） */
    public static final String PARAM_KEY_TP_LOG_TIMER = "throughput_log_timer";
    /**退管事前情報収集機能 ログ終了判定時間（秒） */
    public static final String PARAM_KEY_TAIKAN_END_JUDGE_TIME = "taikan_end_judge_time";

    /** 退管事前情報収集機能 退管事前情報収集制限分数 */
    public static final String PARAM_KEY_TAIKAN_COLLECT_RESTRICT_SPAN = "taikan_collect_restrict_span";
    /**退管事前情報収集機能ログ保存上限数 */
    public static final String PARAM_KEY_TAIKAN_KEEP_COUNT = "taikan_keep_count";
    /**退管復旧強化ログレート閾値（％） */
    public static final String PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD = "taikan_enhance_threshold";
    /**Wi-Fi接続時ログ保存上限数 */
    public static final String PARAM_KEY_LOG_KEEP_WIFI_CONNECT_COUNT = "log_keep_Wi-Fi_connect_count";
    /**Wi-Fi非接続時ログ保存上限数 */
    public static final String PARAM_KEY_LOG_KEEP_WIFI_DISCONNECT_COUNT = "log_keep_Wi-Fi_disconnect_count";

    /**
     * The thirteen switch keys. None of them appears in CATALOG_PARAM_KEY_DATA_BOUNDARY and none
     * has a row in CATALOG_PARAM_BOUNDARY, so this class gives their values no numeric limits.
     */
    public static final String[] CATALOG_PARAM_KEY_DATA_ON_OFF = {
            PARAM_KEY_ENABLE_ALL, PARAM_KEY_ENABLE_LOG_CHECKER, PARAM_KEY_ENABLE_LOG_CHECKER_AUTO_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_NR_BOOST_LOG, PARAM_KEY_ENABLE_LOG_CHECKER_CHARGE_BOOST_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_SHARED_LOG, PARAM_KEY_ENABLE_LOG_CHECKER_USER_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_OUT_OF_SERVICE_LOG, PARAM_KEY_ENABLE_LOG_CHECKER_TP_LOG,
            PARAM_KEY_ENABLE_LOG_WIFI, PARAM_KEY_ENABLE_LOAD_BALANCING,
            PARAM_KEY_ENABLE_FORCED_VOICELOG_DURING_LOG_RESTRICT_SPAN_HOME, PARAM_KEY_ENABLE_TAIKAN_ENHANCE};
    /**
     * The 49 numeric keys, in the same order as the 49 rows of CATALOG_PARAM_BOUNDARY, so the key
     * at index i takes its bounds from row i. For example, index 7, PARAM_KEY_LOG_END_JUDGE_TIME,
     * pairs with row {0, 3600, 10}. The rows hold no key, so inserting, removing or reordering an
     * entry here without the same change to the rows shifts every later pairing. Index 46,
     * PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD, pairs with the THRESHOLD_WIFI row. Indices 47 and 48,
     * the Wi-Fi keep counts, pair with rows built from the LOG_RESTRICT_SPAN_COUNT_HOME constants,
     * 0 to 100 with unit 1.
     */
    public static final String[] CATALOG_PARAM_KEY_DATA_BOUNDARY = {PARAM_KEY_CHECKER_REBOOT_DAY, PARAM_KEY_LOG_SEND_FAIL_COUNT,
            PARAM_KEY_LOG_SEND_NUM_PER_DAY, PARAM_KEY_NOT_JP_USER_COUNT, PARAM_KEY_LOG_KEEP_COUNT,
            PARAM_KEY_LINKLOSS_JUDGE_TIME, PARAM_KEY_LOG_RESTRICT_SPAN_COUNT_HOME, PARAM_KEY_LOG_END_JUDGE_TIME,
            PARAM_KEY_LOG_RESTRICT_SPAN_HOME, PARAM_KEY_LOG_KEEP_DAY_COUNT_HOME, PARAM_KEY_GPS_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_RESTRICT_SPAN, PARAM_KEY_AUTO_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT, PARAM_KEY_AUTO_LOG_GPS_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_PROTOCOL, PARAM_KEY_AUTO_LOG_REQUEST_TIMEOUT,
            PARAM_KEY_AUTO_LOG_END_JUDGE_TIME, PARAM_KEY_AUTO_LOG_RESTRICT,
            PARAM_KEY_AMASE_AUTO_LOG_DELAY_TIME, PARAM_KEY_NR_BOOST_LOG_RESTRICT_SPAN,
            PARAM_KEY_NR_BOOST_LOG_KEEP_DAY_COUNT, PARAM_KEY_NR_BOOST_LOG_GPS_DAY_COUNT,
            PARAM_KEY_CHARGE_BOOST_LOG_RESTRICT_SPAN, PARAM_KEY_CHARGE_BOOST_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_CHARGE_BOOST_LOG_GPS_DAY_COUNT, PARAM_KEY_CHARGE_BOOST_LOG_REMAINING_THRESHOLD,
            PARAM_KEY_SHARED_LOG_KEEP_DAY_COUNT, PARAM_KEY_SHARED_LOG_RESTRICT_SPAN,
            PARAM_KEY_SHARED_LOG_ACCURACY_H, PARAM_KEY_OUTOFSERVICELOG_KEEP_DAY_COUNT,
            PARAM_KEY_TP_LOG_RESTRICT_SPAN, PARAM_KEY_TP_LOG_KEEP_DAY_COUNT, PARAM_KEY_TP_LOG_GPS_DAY_COUNT,
            PARAM_KEY_TP_LOG_INTERVAL_TIME, PARAM_KEY_TP_LOG_START_SIZE_UL, PARAM_KEY_TP_LOG_START_SIZE_DL,
            PARAM_KEY_TP_LOG_VALID_VALUES_UL, PARAM_KEY_TP_LOG_VALID_VALUES_DL, PARAM_KEY_TP_LOG_END_SIZE_UL,
            PARAM_KEY_TP_LOG_END_SIZE_DL, PARAM_KEY_TP_LOG_REQUEST_TIMEOUT, PARAM_KEY_TP_LOG_TIMER,
            PARAM_KEY_TAIKAN_END_JUDGE_TIME, PARAM_KEY_TAIKAN_COLLECT_RESTRICT_SPAN, PARAM_KEY_TAIKAN_KEEP_COUNT,
            PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD, PARAM_KEY_LOG_KEEP_WIFI_CONNECT_COUNT,
            PARAM_KEY_LOG_KEEP_WIFI_DISCONNECT_COUNT};

    /**
     * Index 0 of a bounds row, the lower bound. For example, CATALOG_PARAM_BOUNDARY[7][MIN] is
     * LOG_END_JUDGE_TIME_MIN, 0. CHECKER_VERSION_BOUNDARY uses the same layout, and its [MIN] is
     * 0.
     */
    public static final int MIN = 0;
    /**
     * Index 1, the upper bound; CATALOG_PARAM_BOUNDARY[7][MAX] is 3600. Rows 4, 12, 13 and 14 hold
     * 99999 here, instead of 9999 or 100, when CommonUtils.isLqcAvailable() returned true at class
     * initialization.
     */
    public static final int MAX = 1;
    /**
     * Index 2, the unit; CATALOG_PARAM_BOUNDARY[7][UNIT] is 10. Rows 7 and 18 are the only rows
     * with a unit of 10, and every other row, like CHECKER_VERSION_BOUNDARY, uses 1.
     */
    public static final int UNIT = 2;

    /**
     * Bounds for PARAM_KEY_SHARED_LOG_KEEP_DAY_COUNT, row 27 of CATALOG_PARAM_BOUNDARY: 1 to 1500
     * with unit 1. They are declared here in MAX, UNIT, MIN order, but the row lists them as MIN,
     * MAX, UNIT, which is the order the column indices expect.
     */
    public static final int SHARED_LOG_KEEP_DAY_COUNT_MAX = 1500;
    public static final int SHARED_LOG_KEEP_DAY_COUNT_UNIT = 1;
    public static final int SHARED_LOG_KEEP_DAY_COUNT_MIN = 1;

    /**
     * Bounds for PARAM_KEY_AUTO_LOG_GPS_DAY_COUNT, row 14: minimum 1 and unit 1. The maximum is
     * 100 only when CommonUtils.isLqcAvailable() returned false while the table was built;
     * otherwise LQC_AUTO_LOG_GPS_DAY_COUNT_MAX, 99999, stands in its place.
     */
    public static final int AUTO_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int AUTO_LOG_GPS_DAY_COUNT_UNIT = 1;
    public static final int AUTO_LOG_GPS_DAY_COUNT_MIN = 1;

    /**
     * Bounds for PARAM_KEY_NR_BOOST_LOG_KEEP_DAY_COUNT, row 21: 0 to 100, unit 1. The minimum here
     * is 0, whereas the NR boost GPS day count next to it starts at 1.
     */
    public static final int NR_BOOST_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int NR_BOOST_LOG_KEEP_DAY_COUNT_UNIT = 1;
    public static final int NR_BOOST_LOG_KEEP_DAY_COUNT_MIN = 0;

    /**
     * Bounds for PARAM_KEY_NR_BOOST_LOG_GPS_DAY_COUNT, row 22: 1 to 100, unit 1.
     */
    public static final int NR_BOOST_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int NR_BOOST_LOG_GPS_DAY_COUNT_UNIT = 1;
    public static final int NR_BOOST_LOG_GPS_DAY_COUNT_MIN = 1;

    /**
     * Bounds for row 46, the row paired with PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD: 0 to 100 with
     * unit 1. Unlike most constants in the class, these three have package access only, yet their
     * values reach any caller through the public CATALOG_PARAM_BOUNDARY.
     */
    static final int THRESHOLD_WIFI_MAX = 100;
    static final int THRESHOLD_WIFI_MIN = 0;
    static final int THRESHOLD_WIFI_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_CHARGE_BOOST_LOG_REMAINING_THRESHOLD, row 26: 0 to 100, unit 1, also
     * with package access only. In the table the threshold row follows the charge boost GPS day
     * count, matching the key array rather than the declaration order.
     */
    static final int CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MAX = 100;
    static final int CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MIN = 0;
    static final int CHARGE_BOOST_LOG_REMAINING_THRESHOLD_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_NR_BOOST_LOG_RESTRICT_SPAN, row 20: 1 to 86400 with unit 1. The charge
     * boost and auto log restrict spans share the same 86400 maximum.
     */
    public static final int NR_BOOST_LOG_RESTRICT_SPAN_MIN = 1;
    public static final int NR_BOOST_LOG_RESTRICT_SPAN_MAX = 86400;
    public static final int NR_BOOST_LOG_RESTRICT_SPAN_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_CHARGE_BOOST_LOG_KEEP_DAY_COUNT, row 24: 0 to 100, unit 1. This group
     * is declared in MIN, MAX, UNIT order, the same order the row uses.
     */
    public static final int CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MIN = 0;
    public static final int CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int CHARGE_BOOST_LOG_KEEP_DAY_COUNT_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_CHARGE_BOOST_LOG_RESTRICT_SPAN, row 23, which comes before the keep day
     * count in both the key array and the table: 1 to 86400, unit 1.
     */
    public static final int CHARGE_BOOST_LOG_RESTRICT_SPAN_MIN = 1;
    public static final int CHARGE_BOOST_LOG_RESTRICT_SPAN_MAX = 86400;
    public static final int CHARGE_BOOST_LOG_RESTRICT_SPAN_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_CHARGE_BOOST_LOG_GPS_DAY_COUNT, row 25: 1 to 100, unit 1.
     */
    public static final int CHARGE_BOOST_LOG_GPS_DAY_COUNT_MIN = 1;
    public static final int CHARGE_BOOST_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int CHARGE_BOOST_LOG_GPS_DAY_COUNT_UNIT = 1;

    /** 自動ログ機能（プロトコル） */
    public static final int AUTO_LOG_PROTOCOL_MIN = 0;
    /**
     * Upper bound of the protocol row, row 15, whose full entry is {0, 2, 1}. The range 0 to 2
     * with unit 1 spans the three values 0, 1 and 2.
     */
    public static final int AUTO_LOG_PROTOCOL_MAX = 2;
    public static final int AUTO_LOG_PROTOCOL_UNIT = 1;
    /**
     * Protocol value 0, equal to AUTO_LOG_PROTOCOL_MIN. It is a named setting rather than a bound,
     * so it has no place in CATALOG_PARAM_BOUNDARY. Values 1 and 2 have no named constant in this
     * class.
     */
    public static final int AUTO_LOG_PROTOCOL_HTTP = 0;

    /**
     * Bounds for PARAM_KEY_AMASE_AUTO_LOG_DELAY_TIME, row 19: 1 to 999, unit 1.
     */
    public static final int AMASE_AUTO_LOG_DELAY_TIME_MIN = 1;
    public static final int AMASE_AUTO_LOG_DELAY_TIME_MAX = 999;
    public static final int AMASE_AUTO_LOG_DELAY_TIME_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_SHARED_LOG_ACCURACY_H, row 29: 1 to 1500, unit 1. In the table it
     * follows the shared log restrict span, not the keep day count that is declared just before
     * it.
     */
    public static final int SHARED_LOG_ACCURACY_H_MAX = 1500;
    public static final int SHARED_LOG_ACCURACY_H_UNIT = 1;
    public static final int SHARED_LOG_ACCURACY_H_MIN = 1;

    /**
     * Bounds for PARAM_KEY_SHARED_LOG_RESTRICT_SPAN, row 28: 5 to 3600, unit 1. Its minimum of 5
     * is the only lower bound above 1 in the whole table.
     */
    public static final int SHARED_LOG_RESTRICT_SPAN_MAX = 3600;
    public static final int SHARED_LOG_RESTRICT_SPAN_UNIT = 1;
    public static final int SHARED_LOG_RESTRICT_SPAN_MIN = 5;

    /**
     * Bounds for PARAM_KEY_TP_LOG_END_SIZE_UL, row 39: 0 to 10,000,000, unit 1. The maximum fits
     * well inside an int, whose limit is 2,147,483,647.
     */
    public static final int TP_LOG_END_SIZE_UL_MAX = 10000000;
    public static final int TP_LOG_END_SIZE_UL_MIN = 0;
    public static final int TP_LOG_END_SIZE_UL_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_END_SIZE_DL, row 40, with the same 0 to 10,000,000 range as the
     * uplink value.
     */
    public static final int TP_LOG_END_SIZE_DL_MAX = 10000000;
    public static final int TP_LOG_END_SIZE_DL_MIN = 0;
    public static final int TP_LOG_END_SIZE_DL_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_VALID_VALUES_UL, row 37: 0 to 1,000,000, one tenth of the start
     * and end size maxima.
     */
    public static final int TP_LOG_VALID_VALUES_UL_MAX = 1000000;
    public static final int TP_LOG_VALID_VALUES_UL_MIN = 0;
    public static final int TP_LOG_VALID_VALUES_UL_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_VALID_VALUES_DL, row 38, with the same range as the uplink
     * value.
     */
    public static final int TP_LOG_VALID_VALUES_DL_MAX = 1000000;
    public static final int TP_LOG_VALID_VALUES_DL_MIN = 0;
    public static final int TP_LOG_VALID_VALUES_DL_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_REQUEST_TIMEOUT, row 41: 0 to 6000, unit 1. These are separate
     * from the AUTO_LOG_REQUEST_TIMEOUT bounds, which run from 1 to 999.
     */
    public static final int TP_LOG_REQUEST_TIMEOUT_MAX = 6000;
    public static final int TP_LOG_REQUEST_TIMEOUT_MIN = 0;
    public static final int TP_LOG_REQUEST_TIMEOUT_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_TIMER, row 42: 0 to 100, unit 1.
     */
    public static final int TP_LOG_TIMER_MAX = 100;
    public static final int TP_LOG_TIMER_MIN = 0;
    public static final int TP_LOG_TIMER_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_START_SIZE_UL, row 35: 0 to 10,000,000, unit 1. The start size
     * rows come before the valid value and end size rows in the table, following the key array
     * rather than the declaration order here.
     */
    public static final int TP_LOG_START_SIZE_UL_MAX = 10000000;
    public static final int TP_LOG_START_SIZE_UL_MIN = 0;
    public static final int TP_LOG_START_SIZE_UL_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_START_SIZE_DL, row 36, with the same range as the uplink start
     * size.
     */
    public static final int TP_LOG_START_SIZE_DL_MAX = 10000000;
    public static final int TP_LOG_START_SIZE_DL_MIN = 0;
    public static final int TP_LOG_START_SIZE_DL_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_INTERVAL_TIME, row 34: 0 to 900, unit 1.
     */
    public static final int TP_LOG_INTERVAL_TIME_MAX = 900;
    public static final int TP_LOG_INTERVAL_TIME_MIN = 0;
    public static final int TP_LOG_INTERVAL_TIME_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_GPS_DAY_COUNT, row 33: 0 to 100, unit 1. Its minimum is 0, while
     * every other GPS day count in the table starts at 1.
     */
    public static final int TP_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int TP_LOG_GPS_DAY_COUNT_MIN = 0;
    public static final int TP_LOG_GPS_DAY_COUNT_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_KEEP_DAY_COUNT, row 32: 0 to 100, unit 1.
     */
    public static final int TP_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int TP_LOG_KEEP_DAY_COUNT_MIN = 0;
    public static final int TP_LOG_KEEP_DAY_COUNT_UNIT = 1;

    /**
     * Bounds for PARAM_KEY_TP_LOG_RESTRICT_SPAN, row 31, the first throughput row: 0 to 86400,
     * unit 1. It shares the 86400 maximum with the auto log, NR boost and charge boost restrict
     * spans but, unlike them, has a minimum of 0.
     */
    public static final int TP_LOG_RESTRICT_SPAN_MAX = 86400;
    public static final int TP_LOG_RESTRICT_SPAN_MIN = 0;
    public static final int TP_LOG_RESTRICT_SPAN_UNIT = 1;

    /**
     * Bounds for row 30, the row paired with PARAM_KEY_OUTOFSERVICELOG_KEEP_DAY_COUNT: 0 to 100,
     * unit 1.
     */
    public static final int DAILY_LOG_COUNT_OUT_OF_SERVICE_MAX = 100;
    public static final int DAILY_LOG_COUNT_OUT_OF_SERVICE_UNIT = 1;
    public static final int DAILY_LOG_COUNT_OUT_OF_SERVICE_MIN = 0;

    /**
     * Bounds for PARAM_KEY_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT, row 13. The minimum 0 and unit 1
     * always apply, but 100 is the maximum only if CommonUtils.isLqcAvailable() returned false
     * when the table was built; otherwise LQC_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX, 99999, is
     * used.
     */
    public static final int AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX = 100;
    public static final int AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_UNIT = 1;
    public static final int AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MIN = 0;

    /** 自動ログ機能（ログ保存毎日数）最大値 */
    public static final int AUTO_LOG_KEEP_DAY_COUNT_MAX = 100;
    /** 自動ログ機能（ログ保存毎日数）単位 */
    public static final int AUTO_LOG_KEEP_DAY_COUNT_UNIT = 1;
    /** 自動ログ機能（ログ保存毎日数）最小値 */
    public static final int AUTO_LOG_KEEP_DAY_COUNT_MIN = 0;

    /** 自動ログ機能（制限分数）最大値 */
    public static final int AUTO_LOG_RESTRICT_SPAN_MAX = 86400;
    /** 自動ログ機能（制限分数）単位 */
    public static final int AUTO_LOG_RESTRICT_SPAN_UNIT = 1;
    /** 自動ログ機能（制限分数）最小値 */
    public static final int AUTO_LOG_RESTRICT_SPAN_MIN = 1;

    /** 自動ログ機能（過剰ロギング制限机置数）最大値 */
    public static final int AUTO_LOG_RATE_RESTRICT_MAX = 100;
    /** 自動ログ機能（過剰ロギング制限机置数）単位 */
    public static final int AUTO_LOG_RATE_RESTRICT_UNIT = 10;
    /** 自動ログ機能（過剰ロギング制限机置数）最小値 */
    public static final int AUTO_LOG_RATE_RESTRICT_MIN = 0;

    /** 自動ログ機能（ログ終了判定時間）最大値 */
    public static final int AUTO_LOG_END_JUDGE_TIME_MAX = 999;
    /** 自動ログ機能（ログ終了判定時間）単位 */
    public static final int AUTO_LOG_END_JUDGE_TIME_UNIT = 1;
    /** 自動ログ機能（ログ終了判定時間）最小値 */
    public static final int AUTO_LOG_END_JUDGE_TIME_MIN = 1;
    /** 自動ログ機能（ログ終了判定時間）初期値 */
    public static final int AUTO_LOG_END_JUDGE_TIME_DEFAULT = 30;

    /** 自動ログ機能（リクエストタイムアウト）最大値 */
    public static final int AUTO_LOG_REQUEST_TIMEOUT_MAX = 999;
    /** 自動ログ機能（リクエストタイムアウト）単位 */
    public static final int AUTO_LOG_REQUEST_TIMEOUT_UNIT = 1;
    /** 自動ログ機能（リクエストタイムアウト）最小値 */
    public static final int AUTO_LOG_REQUEST_TIMEOUT_MIN = 1;
    /** 自動ログ機能（リクエストタイムアウト）初期値 */
    public static final int AUTO_LOG_REQUEST_TIMEOUT_DEFAULT = 10;

    /** 自動ログ機能（1日当たりのアップロード回数）最大値 */
    public static final int LOG_SEND_NUM_PER_DAY_MAX = 24;
    /** 自動ログ機能（1日当たりのアップロード回数）単位 */
    public static final int LOG_SEND_NUM_PER_DAY_UNIT = 1;
    /** 自動ログ機能（1日当たりのアップロード回数）最小値 */
    public static final int LOG_SEND_NUM_PER_DAY_MIN = 1;
    /** 自動ログ機能（1日当たりのアップロード回数）初期値 */
    public static final int LOG_SEND_NUM_PER_DAY_DEFAULT = 4;

    /** ログ転送失敗回数最大値 */
    public static final int LOG_SEND_FAIL_COUNT_MAX = 99;
    /** ログ転送失敗回数単位 */
    public static final int LOG_SEND_FAIL_COUNT_UNIT = 1;
    /** ログ転送失敗回数最小値 */
    public static final int LOG_SEND_FAIL_COUNT_MIN = 0;

    /** ロガー起動間隔（日）最大値 */
    public static final int CHECKER_REBOOT_DAY_MAX = 999;
    /** ロガー起動間隔（日）単位 */
    public static final int CHECKER_REBOOT_DAY_UNIT = 1;
    /** ロガー起動間隔（日）最小値 */
    public static final int CHECKER_REBOOT_DAY_MIN = 0;

    /** 自動ログLQCエリア（ログ保存毎日数）最大値 */
    public static final int LQC_AUTO_LOG_KEEP_DAY_COUNT_MAX = 99999;
    /** LQCエリア（ログ保存上限数）最大値 */
    public static final int LQC_LOG_KEEP_COUNT_MAX = 99999;
    /** 自動ログLQCエリア（定期取得ログ保存毎日数）最大値 */
    public static final int LQC_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX = 99999;
    /** 自動ログLQCエリア（GPS取得可能日数）最大値 */
    public static final int LQC_AUTO_LOG_GPS_DAY_COUNT_MAX = 99999;

    /** 帯域不安定と判定する割合 */
    public static final int DETERIORATION_JUDGE_PERCENTAGE = 20;
    /** 帯域不安定の判定回数 */
    public static final int DETERIORATION_COUNT = 4;
    /**　通信量を記録する回数 */
    public static final int TRAFFIC_RECORD_COUNT = 200;
    /**
     * Fixed value 0, declared with the deterioration and traffic constants above rather than with
     * the range bounds. It has no row in CATALOG_PARAM_BOUNDARY and no key in either key array.
     */
    public static final int BROWSER_DATA_SIZE = 0;

    /**　ログ取得条件時（NetworkCapabilities）のスループット取得間隔 */
    public static final int LOG_COLLECT_SPAN = 1;
    /** ログ取得条件時下り帯域情報 */
    public static final int LOG_COLLECT_RX_THROUGHPUT = 100;
    /** ログ取得条件時上り帯域情報 */
    public static final int LOG_COLLECT_TX_THROUGHPUT = 100;
    /** ログ取得条件時帯域情報判定回数 */
    public static final int LOG_COLLECT_COUNT = 5;

    /** 判定終了までの時間（秒）*/
    public static final int LEANING_END_JUDGE_TIME = 5;

    /** ロードバランシング優先度最大値 */
    public static final int CHEIS_PRIORITY_MAX = 999;
    /** ロードバランシング優先度最小値 */
    public static final int CHEIS_PRIORITY_MIN = 1;

    /** 対象外ユーザ数MAX */
    public static final int NOT_JP_USER_COUNT_MAX = 365;

    /** 対象外ユーザ数MIN */
    public static final int NOT_JP_USER_COUNT_MIN = 0;

    /** 対象外ユーザ数単位 */
    public static final int NOT_JP_USER_COUNT_UNIT = 1;

    /** 対象外ユーザ数初期値 */
    public static final int NOT_JP_USER_COUNT_DEFAULT = 30;

    /** ログ取得上限件数MAX */
    public static final int LOG_KEEP_COUNT_MAX = 9999;

    /** ログ取得上限件数MIN */
    public static final int LOG_KEEP_COUNT_MIN = 0;

    /** ログ取得上限件数単位 */
    public static final int LOG_KEEP_COUNT_UNIT = 1;

    /** 自動ログ機能（リンク切断判定時間）最大値 */
    public static final int LINKLOSS_JUDGE_TIME_MAX = 120;
    /** 自動ログ機能（リンク切断判定時間）単位 */
    public static final int LINKLOSS_JUDGE_TIME_UNIT = 1;
    /** 自動ログ機能（リンク切断判定時間）最小値 */
    public static final int LINKLOSS_JUDGE_TIME_MIN = 0;
    /** 自動ログ機能（リンク切断判定時間）初期値 */
    public static final int LINKLOSS_JUDGE_TIME_DEFAULT = 1;

    /** 自動ログ機能（取得制限回数）最大値 */
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_MAX = 100;
    /** 自動ログ機能（取得制限回数）単位 */
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_UNIT = 1;
    /** 自動ログ機能（取得制限回数）最小値 */
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_MIN = 0;
    /** 自動ログ機能（取得制限回数）初期値 */
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_DEFAULT = 3;

    /** 自動ログ機能（ログ終了判定時間）最大値 */
    public static final int LOG_END_JUDGE_TIME_MAX = 3600;
    /** 自動ログ機能（ログ終了判定時間）単位 */
    public static final int LOG_END_JUDGE_TIME_UNIT = 10;
    /** 自動ログ機能（ログ終了判定時間）最小値 */
    public static final int LOG_END_JUDGE_TIME_MIN = 0;

    /** 自動ログ機能（取得制限分数）最大値 */
    public static final int LOG_RESTRICT_SPAN_HOME_MAX = 1440;
    /** 自動ログ機能（取得制限分数）単位 */
    public static final int LOG_RESTRICT_SPAN_HOME_UNIT = 1;
    /** 自動ログ機能（取得制限分数）最小値 */
    public static final int LOG_RESTRICT_SPAN_HOME_MIN = 0;

    /** 自動ログ機能（ログ保存日数）最大値 */
    public static final int LOG_KEEP_DAY_COUNT_HOME_MAX = 100;
    /** 自動ログ機能（ログ保存日数）単位 */
    public static final int LOG_KEEP_DAY_COUNT_HOME_UNIT = 1;
    /** 自動ログ機能（ログ保存日数）最小値 */
    public static final int LOG_KEEP_DAY_COUNT_HOME_MIN = 0;

    /** 自動ログ機能（GPS取得可能日数）最大値 */
    public static final int GPS_DAY_COUNT_MAX = 100;
    /** 自動ログ機能（GPS取得可能日数）単位 */
    public static final int GPS_DAY_COUNT_UNIT = 1;
    /** 自動ログ機能（GPS取得可能日数）最小値 */
    public static final int GPS_DAY_COUNT_MIN = 1;

    /** 退管事前情報収集機能TAIKAN制限機能（制限分数）最大値 */
    public static final int TAIKAN_COLLECT_RESRTICT_SPAN_MAX = 1440;
    /** 退管事前情報収集機能TAIKAN制限機能（制限分数）単位 */
    public static final int TAIKAN_COLLECT_RESRTICT_SPAN_UNIT = 1;
    /** 退管事前情報収集機能TAIKAN制限機能（制限分数）最小値 */
    public static final int TAIKAN_COLLECT_RESRTICT_SPAN_MIN = 0;


    /** 退管事前情報収集機能ログ終了判定機能（秒）最大値 */
    public static final int TAIKAN_END_JUDGE_MAX = 3600;
    /** 退管事前情報収集機能ログ終了判定機能（秒）単位 */
    public static final int TAIKAN_END_JUDGE_UNIT = 1;
    /** 退管事前情報収集機能ログ終了判定機能（秒）最小値 */
    public static final int TAIKAN_END_JUDGE_MIN = 0;

    /** 退管事前情報収集機能ログ保存上限数最大値 */
    public static final int TAIKAN_SPEED_COUNT_MAX = 100;
    /** 退管事前情報収集機能ログ保存上限数単位 */
    public static final int TAIKAN_SPEED_COUNT_UNIT = 1;
    /** 退管事前情報収集機能ログ保存上限数最小値 */
    public static final int TAIKAN_SPEED_COUNT_MIN = 0;

    /** Wi-Fi接続時ログ保存上限数最大値 */
    public static final int LOG_KEEP_WIFI_CONNECT_COUNT_MAX = 100;
    /** Wi-Fi接続時ログ保存上限数最小値 */
    public static final int LOG_KEEP_WIFI_CONNECT_COUNT_MIN = 0;
    /** Wi-Fi接続時ログ保存上限数単位 */
    public static final int LOG_KEEP_WIFI_CONNECT_COUNT_UNIT = 1;

    /** Wi-Fi非接続時ログ保存上限数最大値 */
    public static final int LOG_KEEP_WIFI_DISCONNECT_COUNT_MAX = 100;
    /** Wi-Fi非接続時ログ保存上限数最小値 */
    public static final int LOG_KEEP_WIFI_DISCONNECT_COUNT_MIN = 0;
    /** Wi-Fi非接続時ログ保存上限数単位 */
    public static final int LOG_KEEP_WIFI_DISCONNECT_COUNT_UNIT = 1;

    /** 自動ログバージョンの最小値 */
    public static final int CHECKER_VERSION_MIN = 0;
    /** 自動ログバージョンの最大値 */
    public static final int CHECKER_VERSION_MAX = 99;
    /** 自動ログバージョン比較の単位 */
    public static final int CHECKER_VERSION_UNIT = 1;
    /** 自動ログバージョンの定義値 */
    public static final int[] CHECKER_VERSION_BOUNDARY = new int[]{CHECKER_VERSION_MIN, CHECKER_VERSION_MAX, CHECKER_VERSION_UNIT};

    /** 値の定義用 */
    public static final int[][] CATALOG_PARAM_BOUNDARY = new int[][]{
            /** 実機でのcheckerの稼働時間（開発） */
            {CHECKER_REBOOT_DAY_MIN, CHECKER_REBOOT_DAY_MAX, CHECKER_REBOOT_DAY_UNIT},
            /** ログ転送失敗回数 */
            {LOG_SEND_FAIL_COUNT_MIN, LOG_SEND_FAIL_COUNT_MAX, LOG_SEND_FAIL_COUNT_UNIT},
            /** ログ転送試行回数（リトライ回数） */
            {LOG_SEND_NUM_PER_DAY_MIN, LOG_SEND_NUM_PER_DAY_MAX, LOG_SEND_NUM_PER_DAY_UNIT},
            /** 対象外ユーザ数 */
            {NOT_JP_USER_COUNT_MIN, NOT_JP_USER_COUNT_MAX, NOT_JP_USER_COUNT_UNIT},
            /** ログ保存上限数 */
            {LOG_KEEP_COUNT_MIN, CommonUtils.isLqcAvailable() ? LQC_LOG_KEEP_COUNT_MAX : LOG_KEEP_COUNT_MAX, LOG_KEEP_COUNT_UNIT},
            /** 自動ログ機能（開発）：リンク切断判定時間 */
            {LINKLOSS_JUDGE_TIME_MIN, LINKLOSS_JUDGE_TIME_MAX, LINKLOSS_JUDGE_TIME_UNIT},
            /** 自動ログ機能（開発）：取得制限回数 */
            {LOG_RESTRICT_SPAN_COUNT_HOME_MIN, LOG_RESTRICT_SPAN_COUNT_HOME_MAX, LOG_RESTRICT_SPAN_COUNT_HOME_UNIT},
            /** 自動ログ機能（開発）：ログ終了判定時間 */
            {LOG_END_JUDGE_TIME_MIN, LOG_END_JUDGE_TIME_MAX, LOG_END_JUDGE_TIME_UNIT},
            /** 自動ログ機能（開発）：取得制限分数 */
            {LOG_RESTRICT_SPAN_HOME_MIN, LOG_RESTRICT_SPAN_HOME_MAX, LOG_RESTRICT_SPAN_HOME_UNIT},
            /** 自動ログ機能（開発）：ログ保存日数 */
            {LOG_KEEP_DAY_COUNT_HOME_MIN, LOG_KEEP_DAY_COUNT_HOME_MAX, LOG_KEEP_DAY_COUNT_HOME_UNIT},
            /** 自動ログ機能（開発）：GPS取得可能日数 */
            {GPS_DAY_COUNT_MIN, GPS_DAY_COUNT_MAX, GPS_DAY_COUNT_UNIT},

            /** 自動ログ機能（前回ログ取得からの現在時刻分数MAX） */
            {AUTO_LOG_RESTRICT_SPAN_MIN, AUTO_LOG_RESTRICT_SPAN_MAX, AUTO_LOG_RESTRICT_SPAN_UNIT},
            /** 自動ログ機能（ログ保存毎日数） */
            {AUTO_LOG_KEEP_DAY_COUNT_MIN, CommonUtils.isLqcAvailable() ?
                    LQC_AUTO_LOG_KEEP_DAY_COUNT_MAX : AUTO_LOG_KEEP_DAY_COUNT_MAX, AUTO_LOG_KEEP_DAY_COUNT_UNIT},
            /** 自動ログ機能（定期取得ログ保存毎日数） */
            {AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MIN, CommonUtils.isLqcAvailable() ? LQC_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX :
                    AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX, AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_UNIT},
            /** 自動ログ機能（GPS取得可能日数） */
            {AUTO_LOG_GPS_DAY_COUNT_MIN, CommonUtils.isLqcAvailable()? LQC_AUTO_LOG_GPS_DAY_COUNT_MAX:
                    AUTO_LOG_GPS_DAY_COUNT_MAX, AUTO_LOG_GPS_DAY_COUNT_UNIT},
            /** 自動ログ機能（プロトコル） */
            {AUTO_LOG_PROTOCOL_MIN, AUTO_LOG_PROTOCOL_MAX, AUTO_LOG_PROTOCOL_UNIT},
            /** 自動ログ機能（リクエストタイムアウト） */
            {AUTO_LOG_REQUEST_TIMEOUT_MIN, AUTO_LOG_REQUEST_TIMEOUT_MAX, AUTO_LOG_REQUEST_TIMEOUT_UNIT},
            /** 自動ログ機能（ログ終了判定時間） */
            {AUTO_LOG_END_JUDGE_TIME_MIN, AUTO_LOG_END_JUDGE_TIME_MAX, AUTO_LOG_END_JUDGE_TIME_UNIT},
            /** 自動ログ機能（過剰ロギング制限机置数） */
            {AUTO_LOG_RATE_RESTRICT_MIN, AUTO_LOG_RATE_RESTRICT_MAX, AUTO_LOG_RATE_RESTRICT_UNIT},
            /** 自動ログ機能（定期取得のボイログ遅延時間） */
            {AMASE_AUTO_LOG_DELAY_TIME_MIN, AMASE_AUTO_LOG_DELAY_TIME_MAX, AMASE_AUTO_LOG_DELAY_TIME_UNIT},
            /** 自動ログ機能（NRブーストログ前回ログ取得からの現在時刻分数MAX） */
            {NR_BOOST_LOG_RESTRICT_SPAN_MIN, NR_BOOST_LOG_RESTRICT_SPAN_MAX, NR_BOOST_LOG_RESTRICT_SPAN_UNIT},
            /** 自動ログ機能（NRブーストログ保存日数） */
            {NR_BOOST_LOG_KEEP_DAY_COUNT_MIN, NR_BOOST_LOG_KEEP_DAY_COUNT_MAX, NR_BOOST_LOG_KEEP_DAY_COUNT_UNIT},
            /** 自動ログ機能（NRブーストログGPS取得可能日数） */
            {NR_BOOST_LOG_GPS_DAY_COUNT_MIN, NR_BOOST_LOG_GPS_DAY_COUNT_MAX, NR_BOOST_LOG_GPS_DAY_COUNT_UNIT},

            /** 自動ログ機能（Chargeブーストログ前回ログ取得からの現在時刻分数MAX） */
            {CHARGE_BOOST_LOG_RESTRICT_SPAN_MIN, CHARGE_BOOST_LOG_RESTRICT_SPAN_MAX, CHARGE_BOOST_LOG_RESTRICT_SPAN_UNIT},
            /** 自動ログ機能（Chargeブーストログ保存日数） */
            {CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MIN, CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MAX, CHARGE_BOOST_LOG_KEEP_DAY_COUNT_UNIT},
            /** 自動ログ機能（Chargeブーストログ GPS取得可能日数） */
            {CHARGE_BOOST_LOG_GPS_DAY_COUNT_MIN, CHARGE_BOOST_LOG_GPS_DAY_COUNT_MAX, CHARGE_BOOST_LOG_GPS_DAY_COUNT_UNIT},
            /** 自動ログ機能（Chargeブーストログ残量閾値） */
            {CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MIN, CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MAX, CHARGE_BOOST_LOG_REMAINING_THRESHOLD_UNIT},
            /** 共有ログ機能（共有ログ保存日数） */
            {SHARED_LOG_KEEP_DAY_COUNT_MIN, SHARED_LOG_KEEP_DAY_COUNT_MAX, SHARED_LOG_KEEP_DAY_COUNT_UNIT},
            /** 共有ログ機能（前回ログ取得からの現在時刻分数MAX） */
            {SHARED_LOG_RESTRICT_SPAN_MIN, SHARED_LOG_RESTRICT_SPAN_MAX, SHARED_LOG_RESTRICT_SPAN_UNIT},
            /** 共有ログ機能（水平精度） */
            {SHARED_LOG_ACCURACY_H_MIN, SHARED_LOG_ACCURACY_H_MAX, SHARED_LOG_ACCURACY_H_UNIT},
            /** 圏外ログ機能（60秒以上の圏外ログ保存日数）*/
            {DAILY_LOG_COUNT_OUT_OF_SERVICE_MIN, DAILY_LOG_COUNT_OUT_OF_SERVICE_MAX, DAILY_LOG_COUNT_OUT_OF_SERVICE_UNIT},
            /** スループットログ機能（前回取得から×分未満は取得不可） */
            {TP_LOG_RESTRICT_SPAN_MIN, TP_LOG_RESTRICT_SPAN_MAX, TP_LOG_RESTRICT_SPAN_UNIT},
            /** スループットログ機能（スループットログ保存毎日数） */
            {TP_LOG_KEEP_DAY_COUNT_MIN, TP_LOG_KEEP_DAY_COUNT_MAX, TP_LOG_KEEP_DAY_COUNT_UNIT},
            /** スループットログ機能（スループット予測可能日数） */
            {TP_LOG_GPS_DAY_COUNT_MIN, TP_LOG_GPS_DAY_COUNT_MAX, TP_LOG_GPS_DAY_COUNT_UNIT},
            /** スループットログ機能（計測間隔時間） */
            {TP_LOG_INTERVAL_TIME_MIN, TP_LOG_INTERVAL_TIME_MAX, TP_LOG_INTERVAL_TIME_UNIT},
            /** スループットログ機能（計測開始時に受信する通信量(UL)） */
            {TP_LOG_START_SIZE_UL_MIN, TP_LOG_START_SIZE_UL_MAX, TP_LOG_START_SIZE_UL_UNIT},
            /** スループットログ機能（計測開始時に受信する通信量(DL)） */
            {TP_LOG_START_SIZE_DL_MIN, TP_LOG_START_SIZE_DL_MAX, TP_LOG_START_SIZE_DL_UNIT},
            /** スループットログ機能（有効なスループットとする値(UL)） */
            {TP_LOG_VALID_VALUES_UL_MIN, TP_LOG_VALID_VALUES_UL_MAX, TP_LOG_VALID_VALUES_UL_UNIT},
            /** スループットログ機能（有効なスループットとする値(DL)） */
            {TP_LOG_VALID_VALUES_DL_MIN, TP_LOG_VALID_VALUES_DL_MAX, TP_LOG_VALID_VALUES_DL_UNIT},
            /** スループットログ機能（受信停止時に受信する通信量(UL)） */
            {TP_LOG_END_SIZE_UL_MIN, TP_LOG_END_SIZE_UL_MAX, TP_LOG_END_SIZE_UL_UNIT},
            /** スループットログ機能（受信停止時に受信する通信量(DL)） */
            {TP_LOG_END_SIZE_DL_MIN, TP_LOG_END_SIZE_DL_MAX, TP_LOG_END_SIZE_DL_UNIT},
            /** スループットログ機能（受信停止時スレッド保持時間（秒）） */
            {TP_LOG_REQUEST_TIMEOUT_MIN, TP_LOG_REQUEST_TIMEOUT_MAX, TP_LOG_REQUEST_TIMEOUT_UNIT},
            /** スループットログ機能（受信停止時残り保持タイマー（秒）） */
            {TP_LOG_TIMER_MIN, TP_LOG_TIMER_MAX, TP_LOG_TIMER_UNIT},
            /**退管事前情報収集機能 ログ終了判定時間（秒） */
            {TAIKAN_END_JUDGE_MIN, TAIKAN_END_JUDGE_MAX, TAIKAN_END_JUDGE_UNIT},
            /**退管事前情報収集機能 退管事前情報収集制限分数 */
            {TAIKAN_COLLECT_RESRTICT_SPAN_MIN, TAIKAN_COLLECT_RESRTICT_SPAN_MAX, TAIKAN_COLLECT_RESRTICT_SPAN_UNIT},
            /**退管事前情報収集機能ログ保存上限数 */
            {TAIKAN_SPEED_COUNT_MIN, TAIKAN_SPEED_COUNT_MAX, TAIKAN_SPEED_COUNT_UNIT},
            /** Wi-Fi優先機能(退管復旧強化ログレート閾値（％）) */
            {THRESHOLD_WIFI_MIN, THRESHOLD_WIFI_MAX, THRESHOLD_WIFI_UNIT},
            /**Wi-Fi接続時のログ保存上限数 */
            {LOG_RESTRICT_SPAN_COUNT_HOME_MIN, LOG_RESTRICT_SPAN_COUNT_HOME_MAX, LOG_RESTRICT_SPAN_COUNT_HOME_UNIT},
            /**Wi-Fi非接続時のログ保存上限数 */
            {LOG_RESTRICT_SPAN_COUNT_HOME_MIN, LOG_RESTRICT_SPAN_COUNT_HOME_MAX, LOG_RESTRICT_SPAN_COUNT_HOME_UNIT},
    };

    /**
     * Result codes 0, 1 and 2. Because they are distinct int constants, they can be compared with
     * == or used as switch labels.
     */
    public static final int CHECK_PARAM_SUCCESS = 0;
    /**
     * Value 1, the same number as the MAX column index. The two belong to unrelated groups, so a
     * comparison between them would match only by coincidence.
     */
    public static final int CHECK_PARAM_ERROR = 1;
    public static final int CHECK_PARAM_NONE = 2;
}
