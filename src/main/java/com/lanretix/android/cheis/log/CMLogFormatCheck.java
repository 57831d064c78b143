/*
 * Validates values before they are written into CM log records. Numeric fields are checked against
 * an inclusive minimum and maximum and, in most overloads, against a maximum printed length.
 * Strings are checked against a byte count in a named charset. Composite strings are split and
 * each part is checked: timestamps, colon-separated hex BSSIDs, dotted decimal addresses,
 * seconds.fraction times and underscore-separated versions. The public RANGE_ and DIGIT_ constants
 * give the limits per field, for callers to pass into the checkCMLogParams overloads. Every check
 * is static and returns a boolean, and each rejection writes a debug line through the project Log
 * wrapper.
 */
package com.lanretix.android.cheis.log;

import android.text.TextUtils;

import com.lanretix.android.cheis.utils.Log;

import java.io.UnsupportedEncodingException;

/**
 * Has only static members and holds no state, so the checks can be called in any order and from
 * any thread.
 */
public class CMLogFormatCheck {
	//----------------------------------------------------------------------------
	// Fields
	//----------------------------------------------------------------------------
	/** ログタグ */
	private static final String TAG = "CMLogFormatCheck";


	//----------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------
	/** UTF-8のキャラクタ. */
	public static final String FORMAT_UTF8 = "UTF-8";

	/** Shift-JISのキャラクタ. */
	public static final String FORMAT_SHIFTJIS = "Shift-JIS";

	/** 画面状態  */
	public static final int RANGE_PICT_MAX					= 4;
	/**
	 * The RANGE_*_MIN/MAX pairs are inclusive bounds and DIGIT_* is the maximum length of the
	 * value's string form. That length counts a minus sign and a decimal point, not just digits.
	 */
	public static final int RANGE_PICT_MIN					= 0;
	public static final int DIGIT_PICT						= 1;

	/** 電話の状態  */
	public static final int RANGE_PHONE_ACTIVITY_MAX		= 3;
	public static final int RANGE_PHONE_ACTIVITY_MIN		= 0;
	public static final int DIGIT_PHONE_ACTIVITY			= 1;

	/** データの状態 */
	public static final int RANGE_DATA_ACTIVITY_MAX			= 4;
	public static final int RANGE_DATA_ACTIVITY_MIN			= 0;
	public static final int DIGIT_DATA_ACTIVITY				= 1;

	/** バッテリ残量 */
	public static final int RANGE_BATTERY_LEVEL_MAX			= 100;
	public static final int RANGE_BATTERY_LEVEL_MIN			= 0;
	public static final int DIGIT_BATTERY_LEVEL				= 3;

	/** バッテリ状態 */
	public static final int RANGE_BATTERY_STATUS_MAX		= 99;
	public static final int RANGE_BATTERY_STATUS_MIN		= 0;
	public static final int DIGIT_BATTERY_STATUS			= 2;

	/** HD状態フラグ */
	public static final int RANGE_HD_FLAG_MAX				= 99;
	public static final int RANGE_HD_FLAG_MIN				= 0;
	public static final int DIGIT_HD_FLAG					= 2;

	/**バッテリ充電状態  */
	public static final int RANGE_BATTERY_PLUGGED_MAX		= 99;
	public static final int RANGE_BATTERY_PLUGGED_MIN		= 0;
	public static final int DIGIT_BATTERY_PLUGGED			= 2;

	/** バッテリ温度 */
	public static final int DIGIT_BATTERY_TEMPERATURE		= 5;
	/**
	 * With the double overload, RANGE_BATTERY_TEMPERATURE_MIN prints as "-30.0", which is 5
	 * characters and exactly fills DIGIT_BATTERY_TEMPERATURE. A value of 25 prints as "25.0",
	 * because Double.toString always adds at least one fractional digit.
	 */
	public static final double RANGE_BATTERY_TEMPERATURE_MAX	= 70.0;
	public static final double RANGE_BATTERY_TEMPERATURE_MIN	= -30.0;

	/** 通信方式 */
	public static final int RANGE_COMM_SYSTEM_MAX			= 99;
	public static final int RANGE_COMM_SYSTEM_MIN			= 0;
	public static final int DIGIT_COMM_SYSTEM				= 2;

	/** ネットワークモード */
	public static final int RANGE_NETWORK_MODE_MAX			= 99;
	public static final int RANGE_NETWORK_MODE_MIN			= 0;
	public static final int DIGIT_NETWORK_MODE				= 2;

	/** ネットワークシステム */
	public static final int DIGIT_NETWORK_SYSTEM			= 20;

	/** CSI RSRP */
	public static final int DIGIT_CSI_RSRP					= 4;
	/**
	 * -140 prints as "-140", which is 4 characters and equals DIGIT_CSI_RSRP, so the sign must be
	 * included when sizing DIGIT_ constants for negative ranges.
	 */
	public static final int RANGE_CSI_RSRP_MIN				= -140;
	public static final int RANGE_CSI_RSRP_MAX				= -44;

	/** CSI RSRP 平均 */
	public static final int DIGIT_CSI_RSRP_AVE				= 6;

	/** CSI RSRQ */
	public static final int DIGIT_CSI_RSRQ					= 3;
	public static final int RANGE_CSI_RSRQ_MIN				= -20;
	public static final int RANGE_CSI_RSRQ_MAX				= -3;

	/** CSI RSRQ 平均 */
	public static final int DIGIT_CSI_RSRQ_AVE				= 6;

	/** CSI SINR */
	public static final int DIGIT_CSI_SINR					= 6;
	public static final int RANGE_CSI_SINR_MIN				= -23;
	public static final int RANGE_CSI_SINR_MAX				= 23;

	/** ﾈｯﾄﾜｰｸ圏外からの復帰通信様式 */
	public static final int RANGE_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE_MAX = 99;
	public static final int RANGE_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE_MIN = 0;
	public static final int DIGIT_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE	  = 2;

	/** ﾈｯﾄﾜｰｸ圏外からの復帰サービス状態 */
	public static final int RANGE_SERVICE_STATE_AFTER_OUT_OF_SERVICE_MAX = 99;
	public static final int RANGE_SERVICE_STATE_AFTER_OUT_OF_SERVICE_MIN = 0;
	public static final int DIGIT_SERVICE_STATE_AFTER_OUT_OF_SERVICE	 = 2;

	/** 受信使用時間(秒) */
	public static final int DIGIT_RECEIVE_USE_TIME_SEC		= 9;
	public static final double RANGE_RECEIVE_USE_TIME_SEC_MIN	= 0.0;
	/**
	 * 99999.9 prints as "99999.9", which is 7 characters and leaves room under
	 * DIGIT_RECEIVE_USE_TIME_SEC = 9 for extra fractional digits.
	 */
	public static final double RANGE_RECEIVE_USE_TIME_SEC_MAX	= 99999.9;

	/** 送信使用時間(秒) */
	public static final int DIGIT_SEND_USE_TIME_SEC			= 9;
	public static final double RANGE_SEND_USE_TIME_SEC_MIN		= 0.0;
	public static final double RANGE_SEND_USE_TIME_SEC_MAX		= 99999.9;

	/** ﾈｯﾄﾜｰｸ圏外発生時通信様式 */
	public static final int RANGE_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE_MAX = 99;
	public static final int RANGE_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE_MIN = 0;
	public static final int DIGIT_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE	   = 2;

	/** ﾈｯﾄﾜｰｸ圏外発生時サービス状態 */
	public static final int RANGE_SERVICE_STATE_BEFORE_OUT_OF_SERVICE_MAX = 99;
	public static final int RANGE_SERVICE_STATE_BEFORE_OUT_OF_SERVICE_MIN = 0;
	public static final int DIGIT_SERVICE_STATE_BEFORE_OUT_OF_SERVICE	  = 2;

	/** 接続時間 */
	public static final int DIGIT_CONNECT_TIME				= 9;
	public static final int RANGE_CONNECT_TIME_MIN			= 0;
	/**
	 * 99999999 is 8 digits, one under DIGIT_CONNECT_TIME, so for this field the range check is the
	 * tighter limit.
	 */
	public static final int RANGE_CONNECT_TIME_MAX			= 99999999;

	/** 最近の事象発生 */
	public static final int DIGIT_RECENT_OCCURRENCE_EVENT	= 3;
	public static final int RANGE_RECENT_OCCURRENCE_EVENT_MIN	= 0;
	public static final int RANGE_RECENT_OCCURRENCE_EVENT_MAX	= 999;

	/** 事象発生から経過時間(秒) */
	public static final double RANGE_OCCURRENCE_EVENT_ELAPSED_TIME_MIN	= 0.0;
	public static final double RANGE_OCCURRENCE_EVENT_ELAPSED_TIME_MAX	= 99999.9;

	/** 通信状態悪化 */
	public static final int RANGE_NETWORK_DETERIORATION_MAX	= 99;
	public static final int RANGE_NETWORK_DETERIORATION_MIN	= 0;
	public static final int DIGIT_NETWORK_DETERIORATION	= 2;

	/** 衛星数 */
	public static final int DIGIT_SATELLITE_COUNT	= 2;
	public static final int RANGE_SATELLITE_COUNT_MAX = 99;
	public static final int RANGE_SATELLITE_COUNT_MIN = 0;

	/** SN */
	public static final int DIGIT_SN  	= 5;
	public static final double RANGE_SN_MIN = -99.9;
	public static final double RANGE_SN_MAX = 99.9;

	/** TP */
	public static final int DIGIT_TP	= 8;
	public static final double RANGE_TP_MIN	= 0.0;
	public static final double RANGE_TP_MAX	= 999999.9;

	/** SINR */
	public static final int DIGIT_SINR	= 6;
	public static final double RANGE_SINR_MIN	= -99.9;
	public static final double RANGE_SINR_MAX	= 99.9;

	/** 測定ID */
	public static final int DIGIT_MEASUREMENT_ID	= 20;

	/** 測定コメント */
	public static final int DIGIT_MEASUREMENT_COMMENT	= 60;

	/** 接続確立時間 */
	public static final int DIGIT_CONNECTION_ESTABLISHMENT_TIME	= 9;
	public static final double RANGE_CONNECTION_ESTABLISHMENT_TIME_MIN	= 0.0;
	/**
	 * Double.toString(99999.999) is "99999.999", which is exactly 9 characters, so any longer
	 * fraction fails the digit check even inside the range.
	 */
	public static final double RANGE_CONNECTION_ESTABLISHMENT_TIME_MAX	= 99999.999;

	/** 通信時間 */
	public static final int DIGIT_COMMUNICATION_TIME		= 9;
	public static final double RANGE_COMMUNICATION_TIME_MIN	= 0.0;
	public static final double RANGE_COMMUNICATION_TIME_MAX	= 99999.9;

	/** RTTエラーコード */
	public static final int RANGE_RTT_ERROR_CODE_MIN = 0;
	public static final int RANGE_RTT_ERROR_CODE_MAX = 9;
	public static final int DIGIT_RTT_ERROR_CODE     = 1;

	/** RTT */
	public static final int DIGIT_RTT			= 9;
	public static final double RANGE_RTT_MIN	= 0.0;
	public static final double RANGE_RTT_MAX	= 99999.999;

	/** ダウンロードデータサイズ */
	public static final int DIGIT_DOWNLOAD_DATA_SIZE	= 6;
	public static final int RANGE_DOWNLOAD_DATA_SIZE_MIN = 0;
	public static final int RANGE_DOWNLOAD_DATA_SIZE_MAX = 999999;

	/** ダウンロード失敗結果 */
	public static final int DIGIT_DOWNLOAD_FAILURE_RSULT	= 2;
	public static final int RANGE_DOWNLOAD_FAILURE_RSULT_MIN = 0;
	public static final int RANGE_DOWNLOAD_FAILURE_RSULT_MAX = 99;

	/** ダウンロード時間 */
	public static final int DIGIT_DOWNLOAD_TIME			= 9;
	public static final double RANGE_DOWNLOAD_TIME_MIN	= 0.0;
	public static final double RANGE_DOWNLOAD_TIME_MAX	= 99999.999;

	/** LTEセクタID */
	public static final int DIGIT_LTE_SECTOR_ID		= 3;
	public static final int RANGE_LTE_SECTOR_ID_MIN	= 0;
	public static final int RANGE_LTE_SECTOR_ID_MAX	= 255;

	/** PCI */
	public static final int DIGIT_PCI		= 3;
	public static final int RANGE_PCI_MIN	= 0;
	public static final int RANGE_PCI_MAX	= 999;

	/** セルログ 周波数 */
	public static final int DIGIT_LTE_EARFCN	= 7;
	public static final int RANGE_LTE_EARFCN_MIN = 1;
	/**
	 * 262143 has 6 digits against DIGIT_LTE_EARFCN = 7. The minimum of 1 makes 0 fail the range
	 * check.
	 */
	public static final int RANGE_LTE_EARFCN_MAX = 262143;
	public static final int DIGIT_FREQ	= 8;
	public static final int RANGE_FREQ_MIN = 0;
	public static final int RANGE_FREQ_MAX = 99999;

	/** セルログ LTEバンド */
	public static final int RANGE_LTE_BAND_NUMBER_MIN = 1;
	public static final int RANGE_LTE_BAND_NUMBER_MAX = 99;
	public static final int DIGIT_LTE_BAND_NUMBER    = 2;

	/** セルログ 無線品質 */
	public static final int DIGIT_RSRQ	= 3;
	public static final int RANGE_RSRQ_MIN	= -32;
	public static final int RANGE_RSRQ_MAX	= 0;

	/** セルログ 無線品質(平均) */
	public static final int DIGIT_RSRQ_AVE	= 6;

	/** セルログ SS Rsrp(端末) */
	public static final int DIGIT_SS_RSRP	= 4;
	public static final int RANGE_SS_RSRP_MIN	= -140;
	public static final int RANGE_SS_RSRP_MAX	= -44;

	/** セルログ SS Rsrp 平均(端末) */
	public static final int DIGIT_SS_RSRP_AVE	= 6;

	/** セルログ SS Rsrq(端末) */
	public static final int DIGIT_SS_RSRQ	= 3;
	public static final int RANGE_SS_RSRQ_MIN	= -43;
	public static final int RANGE_SS_RSRQ_MAX	= 20;

	/** セルログ SS Rsrq 平均(端末) */
	public static final int DIGIT_SS_RSRQ_AVE	= 6;

	/** セルログ SS Sinr 平均(端末) */
	public static final int DIGIT_SS_SINR_AVE	= 6;
	public static final double RANGE_SS_SINR_AVE_MIN	= -23.0;
	public static final double RANGE_SS_SINR_AVE_MAX	= 40.0;

	/** NR ARFCN */
	public static final int DIGIT_NR_ARFCN		= 10;
	public static final int RANGE_NR_ARFCN_MIN	= 0;

	/** NR モード切替 */
	public static final int DIGIT_NR_MODE_SWITCH		= 2;
	public static final int RANGE_NR_MODE_SWITCH_MIN	= 0;

	/** NR NCI */
	public static final int DIGIT_NR_NCI		= 11;
	public static final long RANGE_NR_NCI_MIN	= 0L;
	/**
	 * This maximum does not fit in an int, so NR NCI values must go through the long overload. Its
	 * 11 characters match DIGIT_NR_NCI.
	 */
	public static final long RANGE_NR_NCI_MAX	= 68719476735L;

	/** NR PCI */
	public static final int DIGIT_NR_PCI		= 4;
	public static final int RANGE_NR_PCI_MIN	= 0;
	public static final int RANGE_NR_PCI_MAX	= 1007;

	/** NR TAC */
	public static final int DIGIT_NR_TAC		= 8;
	public static final int RANGE_NR_TAC_MIN	= 0;

	/** セルログ MCC範囲1 */
	public static final int RANGE_MCC1_MIN = 200;
	/**
	 * MCC has two separate allowed bands, 200..799 and 900..999. A caller has to run the range
	 * check once per band and accept if either passes.
	 */
	public static final int RANGE_MCC1_MAX = 799;

	/** セルログ MCC範囲2 */
	public static final int RANGE_MCC2_MIN = 900;
	public static final int RANGE_MCC2_MAX = 999;

	/** セルログ MNC */
	public static final int RANGE_MNC_MIN = 0;
	public static final int RANGE_MNC_MAX = 999;
	public static final int DIGIT_MNC     = 10;

	/** セルログ TAC */
	public static final int DIGIT_TAC	= 6;
	public static final int RANGE_TAC_MIN = 0;
	public static final int RANGE_TAC_MAX = 999999;

	/** セルログ LTE ENBID */
	public static final int DIGIT_LTE_ENBID		= 7;
	public static final int RANGE_LTE_ENBID_MIN = 0;
	public static final int RANGE_LTE_ENBID_MAX = 9999999;

	/** セルログ 端末情報(カタログバージョン) */
	public static final int DIGIT_CATALOG_VERSION	= 10;

	/** セルログ 端末情報(モデル名) */
	public static final int DIGIT_MODEL		= 20;

	/** セルログ 端末情報(MDN) */
	public static final int DIGIT_MDN		= 14;

	/** セルログ 端末情報(OSバージョン) */
	public static final int DIGIT_OS_VERSION	= 10;

	/** セルログ 端末情報(チェッカーSDKバージョン) */
	public static final int DIGIT_CHECKER_SDK_VERSION	= 10;
	public static final int RANGE_CHECKER_SDK_VERSION_MIN = 0;
	public static final int RANGE_CHECKER_SDK_VERSION_MAX = 999999;

	/** セルログ 端末情報(基幹アプリバージョン) */
	public static final int DIGIT_BASE_APP_VERSION	= 20;

	/** アプリパッケージ名 */
	public static final int DIGIT_APP_PACKAGE_NAME	= 20;

	/** セルログ 端末情報(SSID) */
	public static final int DIGIT_SSID	= 100;

	/** バックライト状態 */
	public static final int RANGE_BACKLIGHT_STATE_MIN = 0;
	public static final int DIGIT_BACKLIGHT_STATE    = 1;

	/** セルログ 端末情報(APN) */
	public static final int DIGIT_APN	= 30;

	/** セルログ 端末情報(ネットワークタイプ) */
	public static final int RANGE_OVERRIDE_NETWORK_TYPE_MIN = 0;
	public static final int RANGE_OVERRIDE_NETWORK_TYPE_MAX = 999;
	public static final int DIGIT_OVERRIDE_NETWORK_TYPE	= 3;

	/** セルログ 端末情報(CPU使用率) */
	public static final int RANGE_CPU_USAGE_MIN = 0;
	public static final int RANGE_CPU_USAGE_MAX = 100;
	public static final int DIGIT_CPU_USAGE		= 3;

	/** セルログ 端末情報(メモリ使用率) */
	public static final int RANGE_MEMORY_USAGE_MIN	= 0;
	public static final int RANGE_MEMORY_USAGE_MAX	= 100;
	public static final int DIGIT_MEMORY_USAGE		= 3;

	/** 下り帯域(kbps) */
	public static final int DIGIT_LINK_DOWNSTREAM_BANDWIDTH_KBPS		= 10;
	public static final int RANGE_LINK_DOWNSTREAM_BANDWIDTH_KBPS_MIN	= 0;

	/** 上り帯域(kbps) */
	public static final int DIGIT_LINK_UPSTREAM_BANDWIDTH_KBPS		= 7;
	public static final int RANGE_LINK_UPSTREAM_BANDWIDTH_KBPS_MIN	= 0;
	public static final int RANGE_LINK_UPSTREAM_BANDWIDTH_KBPS_MAX	= 9999999;

	/** 気圧 */
	public static final int DIGIT_PRESSURE			= 9;
	public static final double RANGE_PRESSURE_MIN	= 0.0;
	public static final double RANGE_PRESSURE_MAX	= 9999.9999;

	/** 気圧傾向 */
	public static final int DIGIT_PRESSURE_TREND			= 9;
	public static final double RANGE_PRESSURE_TREND_MIN	= 0.0;
	public static final double RANGE_PRESSURE_TREND_MAX	= 99.999999;

	/** 位置情報モード */
	public static final int DIGIT_LOCATION_MODE	= 15;

	/** 速度 */
	public static final int DIGIT_SPEED	        = 6;
	/**
	 * The float overload measures Float.toString, which prints 999.99f as "999.99". That is 6
	 * characters and matches DIGIT_SPEED.
	 */
	public static final float RANGE_SPEED_MIN	= 0.0f;
	public static final float RANGE_SPEED_MAX	= 999.99f;

	public static final int DIGIT_ACCURACY		= 7;
	public static final float RANGE_ACCURACY_MIN = 0.0f;
	public static final float RANGE_ACCURACY_MAX = 9999.99f;

	public static final int DIGIT_MCC			= 10;
	public static final int DIGIT_ALTITUDE		= 10;
	public static final long RANGE_ALTITUDE_MIN = 0;
	/**
	 * This bound exceeds the int range, so altitude must use the long overload. 9999999999 is 10
	 * characters and matches DIGIT_ALTITUDE.
	 */
	public static final long RANGE_ALTITUDE_MAX = 9999999999L;

	public static final int DIGIT_USER_ID				= 11;
	/**
	 * Four dot-separated parts of up to three digits give 3*4 + 3 = 15 characters, the length that
	 * checkCMLogParamsByIP compares against.
	 */
	public static final int DIGIT_IP					= 15;
	public static final int DIGIT_WIFI_RSSI				= 4;
	public static final int DIGIT_WIFI_TIME_MS			= 1;
	public static final int DIGIT_WIFI_TIME_S			= 3;
	public static final int DIGIT_WIFI_AP_BAND			= 8;
	/**
	 * Six two-digit hex parts with five colons give 12 + 5 = 17 characters, the total length that
	 * checkCMLogParamsByBSSID compares against.
	 */
	public static final int DIGIT_BSSID					= 17;
	public static final int DIGIT_WIFI_DISCONNECTED_COUNT	= 5;
	public static final int DIGIT_TOTAL_DATA_SIZE		= 6;

	public static final int DIGIT_LON_LAT = 12;
	/**
	 * Double.toString(-999.9999999) is "-999.9999999" and the max prints as "999.99999999". Both
	 * are 12 characters, matching DIGIT_LON_LAT.
	 */
	public static final double RANGE_LON_LAT_MIN = -999.9999999;
	public static final double RANGE_LON_LAT_MAX = 999.99999999;

	public static final int DIGIT_BEARING		= 6;
	public static final float RANGE_BEARING_MIN = 0.0f;
	/**
	 * 360.0f prints as "360.0", which is 5 characters and under DIGIT_BEARING = 6. The bound is
	 * inclusive, so 360 itself is accepted.
	 */
	public static final float RANGE_BEARING_MAX = 360.0f;

	/**
	 * The IP and BSSID ranges apply to each separated part, not to the whole string. Each part
	 * must lie in 0..255.
	 */
	public static final int RANGE_IP_MIN		= 0;
	public static final int RANGE_IP_MAX		= 255;
	public static final int RANGE_WIFI_RSSI_MIN	= -999;
	/**
	 * The most negative allowed RSSI, -999, prints as 4 characters, which equals DIGIT_WIFI_RSSI.
	 */
	public static final int RANGE_WIFI_RSSI_MAX	= -1;
	public static final int RANGE_WIFI_AP_BAND_MIN = 0;
	public static final int RANGE_WIFI_AP_BAND_MAX = 99999;
	public static final int RANGE_BSSID_MIN		= 0;
	public static final int RANGE_BSSID_MAX		= 255;
	public static final int RANGE_WIFI_DISCONNECTED_COUNT_MIN	= 0;
	public static final int RANGE_WIFI_DISCONNECTED_COUNT_MAX	= 99999;
	public static final int RANGE_TOTAL_DATA_SIZE_MIN	= 0;
	public static final int RANGE_TOTAL_DATA_SIZE_MAX	= 999999;

	/** RSRP */
	public static final int DIGIT_RSRP		= 4;
	public static final int RANGE_RSRP_MIN	= -140;
	public static final int RANGE_RSRP_MAX	= -50;

	public static final int DIGIT_RSRP_AVE		= 6;

	/** ステータスコード */
	public static final int DIGIT_STATUS_CODE	= 5;
	public static final int RANGE_STATUS_CODE_MIN	= 1;
	public static final int RANGE_STATUS_CODE_MAX	= 999;

	/** 自動ログプロトコル */
	public static final int DIGIT_AUTO_LOG_PROTOCOL	= 2;
	public static final int RANGE_AUTO_LOG_PROTOCOL_MIN = 0;
	public static final int RANGE_AUTO_LOG_PROTOCOL_MAX = 99;

	/** 測定ログ アクセスポイント数 */
	public static final int DIGIT_ACCESS_POINT_COUNT	= 5;
	public static final int RANGE_ACCESS_POINT_COUNT_MIN = 0;
	public static final int RANGE_ACCESS_POINT_COUNT_MAX = 99999;

	// 数値の範囲
	/** 年 */ private static final int YEAR_MIN	= 1970;
	private static final int YEAR_MAX			= 9999;
	/** 月 */ private static final int MONTH_MIN	= 1;
	private static final int MONTH_MAX			= 12;
	/** 日 */ private static final int DAY_MIN		= 1;
	private static final int DAY_MAX			= 31;
	/** 時 */ private static final int HOUR_MIN	= 0;
	private static final int HOUR_MAX			= 23;
	/** 分 */ private static final int MINUTE_MIN	= 0;
	private static final int MINUTE_MAX			= 59;
	/** 秒 */ private static final int SECOND_MIN	= 0;
	private static final int SECOND_MAX			= 59;
	/** ミリ秒 */ private static final int MILLISECOND_MIN	= 0;
	private static final int MILLISECOND_MAX			= 999;
	/** 100[ms]単位 */ private static final int HUNDRED_MILLISECOND_MIN	= 0;
	private static final int HUNDRED_MILLISECOND_MAX			= 9;

	// 数値の桁数
	/** 年 */ private static final int DIGIT_YEAR					= 4;
	/** 月 */ private static final int DIGIT_MONTH					= 2;
	/** 日 */ private static final int DIGIT_DAY						= 2;
	/** 時 */ private static final int DIGIT_HOUR					= 2;
	/** 分 */ private static final int DIGIT_MINUTE					= 2;
	/** 秒 */ private static final int DIGIT_SECOND					= 2;
	/** ミリ秒 */ private static final int DIGIT_MILLISECOND			= 3;
	/** 100[ms]単位 */ private static final int DIGIT_HUNDRED_MILLISECOND			= 1;
	/** 年月日時分秒ミリ秒 */ private static final int DIGIT_DATE_TIME_MILLISECOND 	= 17;
	/** 年月日時分秒 100[ms]単位 */ private static final int DIGIT_DATE_TIME_HUNDRED_MILLISECOND 	= 15;
	/** 接続SSID */ public static final int DIGIT_CONNECT_SSID 	= 20;

	//----------------------------------------------------------------------------
	// Methods
	//----------------------------------------------------------------------------
	/**
	 * int型のCMログパラメータのチェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit 有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(int param, int min, int max, int digit) {
		// Range is tested first and the length check runs only for in-range values. For example,
		// -140 with min -140, max -44 and digit 4 passes range, and "-140" has length 4, so the
		// result is true.
		boolean result = true;

		// Both bounds are inclusive. A value equal to min or max passes.
		if ((param < min) || (param > max)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Out of range.");
		} else if (Integer.toString(param).length() > digit) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Over digit count.");
		}
		return result;
	}

	/**
	 * long型のCMログパラメータのチェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit 有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(long param, long min, long max, int digit){
		// Same logic as the int overload, using Long.toString for the length. It is needed for
		// values above Integer.MAX_VALUE such as NR NCI and altitude.
		boolean result = true;

		if ((param < min) || (param > max)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Out of range.");
		} else if (Long.toString(param).length() > digit) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Over digit count.");
		}
		return result;
	}

	/**
	 * double型のCMログパラメータのチェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit 有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(double param, double min, double max, int digit) {
		// Length is taken from Double.toString, which includes the sign, the point and at least
		// one fractional digit. That method switches to scientific form below 1e-3 or from 1e7 up,
		// so 0.0005 becomes "5.0E-4" (6 characters). NaN fails neither comparison, so it reaches
		// the length check as "NaN" (3 characters).
		boolean result = true;

		if ((param < min) || (param > max)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Out of range.");
		} else if (Double.toString(param).length() > digit) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Over digit count.");
		}
		return result;
	}

	/**
	 * float型のCMログパラメータのチェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit 有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(float param, float min, float max, int digit) {
		// Float.toString gives the shortest digits that identify the float, so 999.99f counts as 6
		// characters rather than the longer double expansion of the same value.
		boolean result = true;

		if ((param < min) || (param > max)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Out of range.");
		} else if (Float.toString(param).length() > digit) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Over digit count.");
		}
		return result;
	}

	/**
	 * int型のCMログパラメータの範囲チェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(int param, int min, int max) {
		// Range-only variant with no length check, for fields whose int value cannot exceed their
		// width inside the range.
		boolean result = true;

		if ((param < min) || (param > max)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Out of range.");
		}
		return result;
	}

	/**
	 * double型のCMログパラメータの範囲チェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(double param, double min, double max) {
		// Range-only double variant. Unlike the four-argument double overload, it never measures
		// the printed length, so scientific notation cannot cause a rejection.
		boolean result = true;

		if ((param < min) || (param > max)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): Out of range.");
		}
		return result;
	}

	/**
	 * 文字列のCMログパラメータのチェック.
	 * @param param 確認対処のデータ
	 * @param maxLen 文字列の最大バイト数
	 * @param charSet 文字列のコードセット
	 * @return 文字列のサイズが最大値より小さい場合、または、同等の場合、true　空の場合、または最大値より大きい場合、falseを返す
	 */
	public static boolean checkCMLogParams(String param, int maxLen, String charSet) {
		// null and "" are rejected. Otherwise the limit applies to the encoded byte count, not the
		// character count. For example, a Japanese character is 3 bytes in UTF-8 but 2 in
		// Shift-JIS, so 20 such characters fill a 60-byte field in UTF-8 only.
		boolean result = true;

		if ((param == null) || param.equals("")) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): The check parameter is empty.");
		} else {
			try {
				// getBytes with a charset name throws UnsupportedEncodingException for an unknown
				// name. In that case the exception is only logged and result keeps its initial
				// true.
				if (param.getBytes(charSet).length > maxLen) {
					result = false;
					Log.d(TAG, "checkCMLogParams(): Over digit count.");
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "checkCMLogParams()", e);
			}
		}
		return result;
	}

	/**
	 * 10進数CMログパラメータのチェック
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit 有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParams(String param, int min, int max, int digit){
		// Parses a decimal string, then checks range on the parsed value and length on the
		// original text. For example, "007" with min 0, max 99 and digit 2 parses to 7, which is
		// in range, but fails because the text is 3 characters.
		boolean result = true;
		int num = 0;

		// TextUtils.isEmpty is true for both null and "", so neither reaches the parse.
		if (TextUtils.isEmpty(param)) {
			result = false;
			Log.d(TAG, "checkCMLogParams(): The check parameter is empty.");
		} else {
			try {
				// Integer.parseInt accepts a leading '+' or '-' and leading zeros, but rejects
				// spaces, decimals and values beyond the int range. Those throw and give false.
				num = Integer.parseInt(param);
			}
			catch(NumberFormatException e) {
				result = false;
				Log.d(TAG, "checkCMLogParams(): " + e);
				return result;
			}

			if ((num < min) || (num > max)) {
				result = false;
				Log.d(TAG, "checkCMLogParams(): Out of range.");
			} else if (param.length() > digit) {
				result = false;
				Log.d(TAG, "checkCMLogParams(): Over digit count.");
			}
		}
		return result;
	}

	/**
	 * 年月日ミリ秒のチェック
	 * @param param 確認対象の時刻(yyyyMMddHHmmssSSS)
	 * @return 有効な場合、true
	 */
	public static boolean checkDateMillisecond(String param) {
		// Expects exactly 17 characters in the order year(4) month(2) day(2) hour(2) minute(2)
		// second(2) millisecond(3). The checks run from cheapest to most specific and return on
		// the first failure, logging which field was bad.
		boolean result = true;

		// 値をチェックする
		if (TextUtils.isEmpty(param)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): The check parameter is empty.");
			return result;
		}
		// The length is checked before any substring call, so every slice offset below stays
		// inside the string.
		if (param.length() != DIGIT_DATE_TIME_MILLISECOND) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): It is not 17 digits.");
			return result;
		}
		try {
			// The whole 17-character string is parsed as a long only to reject non-digit
			// characters. 17 digits fit within the 19-digit long range. A sign is allowed only at
			// position 0, where it then fails the year range.
			Long.valueOf(param);
		}
		catch (NumberFormatException ex) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): " + ex);
			return result;
		}
		// Each slice goes to the decimal-string overload with its own width as the digit limit.
		// Because slices have a fixed width, the length check always holds and the range decides.
		// For example, month "00" parses to 0, which is below MONTH_MIN.
		if (!checkCMLogParams(param.substring(0, DIGIT_YEAR), YEAR_MIN, YEAR_MAX, DIGIT_YEAR)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [Year] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR, DIGIT_YEAR + DIGIT_MONTH), MONTH_MIN, MONTH_MAX, DIGIT_MONTH)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [Month] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY), DAY_MIN, DAY_MAX, DIGIT_DAY)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [Day] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR), HOUR_MIN, HOUR_MAX, DIGIT_HOUR)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [Hour] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE), MINUTE_MIN, MINUTE_MAX, DIGIT_MINUTE)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [Minute] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE + DIGIT_SECOND), SECOND_MIN, SECOND_MAX, DIGIT_SECOND)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [Second] invalid value");
			return result;
		}
		// The one-argument substring takes the rest of the string, which is exactly 3 characters
		// because the length was fixed at 17.
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE + DIGIT_SECOND), MILLISECOND_MIN, MILLISECOND_MAX, DIGIT_MILLISECOND)) {
			result = false;
			Log.d(TAG, "checkDateMillisecond(): [MilliSecond] invalid value.");
			return result;
		}
		return result;
	}

	/**
	 * 100[MilliSecond]単位のチェック
	 * @param param 確認対象の時刻(yyyyMMddHHmmssS)
	 * @return 有効な場合、true
	 */
	public static boolean checkDateHundredMillisecond(String param) {
		// Same flow as checkDateMillisecond, except the string is 15 characters and ends with a
		// single tenths-of-a-second digit instead of three millisecond digits.
		boolean result = true;

		// 値をチェックする
		if (TextUtils.isEmpty(param)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): The check parameter is empty.");
			return result;
		}
		// The fixed length guarantees that every later substring end offset, up to 14, is valid.
		if (param.length() != DIGIT_DATE_TIME_HUNDRED_MILLISECOND) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): It is not 15 digits.");
			return result;
		}
		try {
			Long.valueOf(param);
		}
		catch (NumberFormatException ex) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): " + ex);
			return result;
		}
		if (!checkCMLogParams(param.substring(0, DIGIT_YEAR), YEAR_MIN, YEAR_MAX, DIGIT_YEAR)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [Year] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR, DIGIT_YEAR + DIGIT_MONTH), MONTH_MIN, MONTH_MAX, DIGIT_MONTH)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [Month] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY), DAY_MIN, DAY_MAX, DIGIT_DAY)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [Day] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR), HOUR_MIN, HOUR_MAX, DIGIT_HOUR)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [Hour] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE), MINUTE_MIN, MINUTE_MAX, DIGIT_MINUTE)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [Minute] invalid value.");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE, DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE + DIGIT_SECOND), SECOND_MIN, SECOND_MAX, DIGIT_SECOND)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [Second] invalid value");
			return result;
		}
		if (!checkCMLogParams(param.substring(DIGIT_YEAR + DIGIT_MONTH + DIGIT_DAY + DIGIT_HOUR + DIGIT_MINUTE + DIGIT_SECOND),
				HUNDRED_MILLISECOND_MIN,
				HUNDRED_MILLISECOND_MAX,
				DIGIT_HUNDRED_MILLISECOND)) {
			result = false;
			Log.d(TAG, "checkDateHundredMillisecond(): [100 Millisecond] invalid value.");
		}
		return result;
	}

	/**
	 * 16進数CMログパラメータのチェック(BSSID用)
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit　有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParamsByBSSID(String param, int min, int max, int digit) {
		// Splits on ':' and parses each part as hex. Every part must lie in min..max, and then the
		// whole string length is compared with digit. For example, "0a:1B:ff:00:12:34" gives 10,
		// 27, 255, 0, 18 and 52, all within 0..255, and the string is 17 characters long. The
		// number of parts is not checked.
		boolean result = true;
		int num = 0;
		int[] bssids = null;

		if ((param == null) || param.equals("")) {
			result = false;
			Log.d(TAG, "checkCMLogParamsByBSSID(): The check parameter is empty.");
		} else {
			// String.split drops trailing empty pieces, so a trailing ':' is ignored. A leading or
			// doubled ':' yields an empty piece, which fails in parseInt.
			String[] elements = param.split(":");
			bssids = new int[elements.length];
			int i = 0;
			for (String str : elements) {
				try {
					// Radix 16 accepts upper- or lower-case hex digits and a leading '-'. A
					// negative part then fails the range check below.
					num = Integer.parseInt(str, 16);
					bssids[i] = num;
				}
				catch (NumberFormatException e) {
					Log.e(TAG, "checkCMLogParamsByBSSID()", e);
					result = false;
					return result;
				}

				if ((num < min) || (num > max)) {
					result = false;
					Log.d(TAG, "checkCMLogParamsByBSSID(): Out of range.");
					return result;
				}
				i++;
			}

			// The total length is checked only after every part has passed, so a string with
			// out-of-range parts is reported as out of range, not as over length.
			if (param.length() > digit) {
				result = false;
				Log.d(TAG, "checkCMLogParamsByBSSID(): Over digit count.");
			}
		}
		return result;
	}

	/**
	 * 10進数CMログパラメータのチェック(ネットワークアドレス用)
	 * @param param 確認対処のデータ
	 * @param min 最小値
	 * @param max 最大値
	 * @param digit　有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParamsByIP(String param, int min, int max, int digit) {
		// Same scheme as the BSSID check, but parts are separated by '.' and parsed as decimal.
		// Four parts of 0..255 fit within DIGIT_IP = 15 characters.
		boolean result = true;
		int num = 0;
		int[] ips = null;

		if ((param == null) || param.equals("")) {
			result = false;
			Log.d(TAG, "checkCMLogParamsByIP(): The check parameter is empty.");
		} else {
			// split takes a regular expression, so the dot must be escaped. An unescaped '.' would
			// match every character and leave no pieces to check.
			String[] elements = param.split("\\.");
			ips = new int[elements.length];
			int i = 0;
			for (String str : elements) {
				try {
					num = Integer.parseInt(str);
					ips[i] = num;
				}
				catch (NumberFormatException e) {
					Log.e(TAG, "checkCMLogParamsByIP()", e);
					result = false;
					return result;
				}

				if ((num < min) || (num > max)) {
					result = false;
					Log.d(TAG, "checkCMLogParamsByIP(): Out of range.");
					return result;
				}
				i++;
			}

			if (param.length() > digit) {
				result = false;
				Log.d(TAG, "checkCMLogParamsByIP(): Over digit count.");
			}
		}
		return result;
	}

	/**
	 * 10進秒.ミリ秒CMログパラメータのチェック
	 * @param param 確認対処のデータ
	 * @param digitSecond 秒の有効桁数
	 * @param digitMillisecond ミリ秒の有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParamsByTimeSSSM(String param, int digitSecond, int digitMillisecond) {
		// Checks only the lengths of the parts around '.'. The first part must have at most
		// digitSecond characters and every later part at most digitMillisecond. For example,
		// "12.345" with 5 and 3 passes and "12.3456" fails. The characters are not checked to be
		// digits.
		boolean result = true;

		if ((param == null) || param.equals("")) {
			result = false;
			Log.d(TAG, "checkCMLogParamsByTimeSSSM(): The check parameter is empty.");
		} else {
			String[] elements = param.split("\\.");
			int i = 0;
			// break leaves the loop with result already false, which is then returned. There is no
			// early return here, unlike the other split-based checks.
			for (String str : elements) {
				int len = str.length();
				if (i == 0) {
					if (len > digitSecond) {
						result = false;
						Log.d(TAG, "checkCMLogParamsByTimeSSSM(): Over digit count for second.");
						break;
					}
				} else {
					if (len > digitMillisecond) {
						result = false;
						Log.d(TAG, "checkCMLogParamsByTimeSSSM(): Over digit count for millisecond.");
						break;
					}
				}

				i++;
			}
		}

		return result;
	}

	/**
	 * 端末のカタログバージョンのチェック
	 * @param param 確認対象の文字列
	 * @param digit　有効桁数
	 * @return 有効な場合、true
	 */
	public static boolean checkCMLogParamsByCatalogVersion(String param, int digit) {
		// Splits on '_'. Each part must parse as an int and be exactly two characters long, and
		// the whole string must fit in digit. For example, "01_02_03" has 8 characters and passes
		// against 10, while "1_02" fails on "1".
		boolean result = true;

		if ((param == null) || param.equals("")) {
			result = false;
			Log.d(TAG, "checkCMLogParamsByCatalogVersion(): The check parameter is empty.");
		} else {
			String[] elements = param.split("_");
			for (String str : elements) {
				try {
					// Only used to reject non-numeric parts. The parsed value itself is discarded.
					Integer.valueOf(str);
				}
				catch (NumberFormatException e) {
					Log.e(TAG, "checkCMLogParamsByCatalogVersion()", e);
					result = false;
					return result;
				}

				// The two-character test is applied to the original text, so leading zeros count.
				// "05" passes and "5" fails, even though both parse to the same value.
				if (str.length() != 2) {
					result = false;
					Log.d(TAG, "checkCMLogParamsByCatalogVersion(): It is not 2 digits.");
					return result;
				}
			}

			// The total length is checked last, after every part has passed its format test.
			if (param.length() > digit) {
				result = false;
				Log.d(TAG, "checkCMLogParamsByCatalogVersion(): Over digit count.");
			}
		}
		return result;
	}
}
