/*
 * Turns one measurement record into a single CSV line and keeps the SharedPreferences counters
 * that track how many lines were written. createCheckerLog and createWifiLog build a key-to-string
 * map through createBodyLogData or createBodyWifiLogData, both seeded by createCommonLogData, and
 * leave out any value whose range or length check fails. sortCheckerLog lays that map out in a
 * fixed column order and blanks the columns that checkOutputColumn disables for mLogType;
 * sortDataWriting then joins the cells with commas. setLogCount updates the counters for one
 * instance, while the static methods compare those counters with CatalogParameter limits or reset
 * them. The static array mSortWifiApLogData is rewritten by createBodyWifiLogData and read
 * straight after by createWifiLog, so all instances share it.
 */
package com.lanretix.android.cheis.log_file;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogFormatCheck;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.GpsSatellite;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Each instance is tied to one Context, one log type and one CatalogParameter. mLogType is
 * assigned only in the constructor, and the instance methods read it to choose data sources,
 * counter keys, fixed labels and the columns that are enabled.
 */
public class LogFileUtil {

    private static final String TAG = "LogFileUtil";

    /**
     * Cell separator appended after every value by sortDataWriting, including the last one, so a
     * row always ends with a comma before the newline.
     */
    private static final String COMMA = ",";
    /**
     * convertStr replaces every comma in a value with the dot (convert type 1) or the underscore
     * (convert type 2), so a value cannot add an extra CSV cell.
     */
    private static final String CONVERT_BEFOR = ",";
    private static final String CONVERT_NUMERIC = ".";
    private static final String CONVERT_STRING = "_";
    /**
     * Sentinel throughput value: setTp compares tp to it with exact equality and writes an empty
     * cell instead of a number when they match.
     */
    private static final double DUMMY_TP = 989898.9;

    /**
     * Used for SharedPreferences counters, family policy, user and measurement IDs, the package
     * name and the phone number.
     */
    private Context mContext;
    /**
     * Defaults to LOG_TYPE_NONE. For that value getLogKey returns null and checkOutputColumn
     * returns false for every column, so a row built with it has only empty cells.
     */
    private int mLogType = LOG_TYPE_NONE;
    public static final String LOG_FILE_FORMAT_DATA_ALL_LOG = "commList-data";
    public static final String LOG_FILE_FROMAT_WIFI_ALL_LOG = "wifi";
    /**
     * Compared with LocationData.locationMode. Only an exact match adds the GPS time column in
     * createBodyLogData.
     */
    private static final String GPS_MODE = "GPS";

    /**
     * Log-type codes compared in setLogCount, createBodyLogData, createCommonLogData, getLogKey
     * and checkOutputColumn. LOG_TYPE_TP_LOG and LOG_WIFI_AP_MAX_NUM both equal 19, but one is a
     * log type and the other is a count, so they cannot be swapped for each other.
     */
    public static final int LOG_TYPE_PHONE_R = 0;
    public static final int LOG_TYPE_PHONE_S = 1;
    public static final int LOG_TYPE_WIFI_CONNECT = 5; // WiFi接続ログ
    public static final int LOG_TYPE_WIFI_DISCONNECT = 6; // WiFi切断ログ
    public static final int LOG_TYPE_WIFI_QUALITY = 7;
    public static final int LOG_TYPE_NONE = 1000; // ログ種別なし

    // 自動測定ログ
    public static final int LOG_TYPE_AUTO_LOG = 9;

    // 圏外ログ
    public static final int LOG_TYPE_OUT_OF_SERVICE_LOG = 12;

    // シェアログ
    public static final int LOG_TYPE_SHARED_LOG = 11;

    // 5Gブーストログ
    public static final int LOG_TYPE_NR_BOOST_LOG = 17;

    // 充電ブーストログ
    public static final int LOG_TYPE_CHARGE_BOOST_LOG = 18;

    // TPログ
    public static final int LOG_TYPE_TP_LOG = 19;

    // Wi-Fi AP表示個数
    public static final int LOG_WIFI_AP_MAX_NUM = 19;

    /**
     * Communication-system codes. Of these, only LOG_WIFI is read here, as both the start and end
     * system for the three Wi-Fi log types. The getHdFlag table works on the same integers, 0 to
     * 4, plus -1. LOG_WIFI_AP_VIEW_KIND and LOG_LTE share the value 4.
     */
    public static final int LOG_BLANK = -1;
    public static final int LOG_1X = 0;
    public static final int LOG_EVDO = 1;
    public static final int LOG_WIFI = 2;
    public static final int LOG_WIMAX = 3;
    public static final int LOG_WIFI_AP_VIEW_KIND = 4;
    public static final int LOG_LTE = 4;

    /**
     * Keys for the extended Wi-Fi columns, which createWifiLog appends after the AP block. Of
     * these, createBodyWifiLogData fills only LOG_WIFI_TP_TYPE, with "LargeFile" or "SmallFile".
     */
    static final String LOG_WIFI_TP_TYPE = "log_wi-fi_tp_type";
    static final String LOG_WIFI_PENDING_1 = "log_wi-fi_pending_1";
    static final String LOG_WIFI_PENDING_2 = "log_wi-fi_pending_2";
    static final String LOG_WIFI_PENDING_3 = "log_wi-fi_pending_3";

    /**
     * Each string here is both the HashMap key and the column name that checkOutputColumn and
     * convertStr look up in LogFormatList. Changing a value changes which LogFormat entry applies.
     * A key with no matching entry gets an empty cell and no conversion.
     */
    public static final String LOG_CHECKER_SDK_VERSION = "log_checker_sdk_version";
    public static final String LOG_CATALOG_VERSION = "log_catalog_version";
    public static final String LOG_BASEAPP_VERSION = "log_baseapp_version";
    public static final String LOG_IMSI = "log_imsi";
    public static final String LOG_OS_NAME = "log_os_name";
    public static final String LOG_OS_VERSION = "log_os_version";
    public static final String LOG_MODEL_NAME = "log_model_name";
    public static final String LOG_HTTP_STATUS_CODE = "log_http_status_code";
    public static final String LOG_CONNECTION_TIME = "log_connection_time";
    public static final String LOG_START_DATE_TIME = "log_start_date_time";
    public static final String LOG_END_DATE_TIME = "log_end_date_time";
    public static final String LOG_COMMUNICATION_TIME = "log_communication_time";
    public static final String LOG_DATE_TIME = "log_date_time";
    public static final String LOG_TIME_ZONE = "log_time_zone";
    public static final String LOG_NET_WORK_TYPE_START = "log_net_work_type_start";
    public static final String LOG_NET_WORK_TYPE_END = "log_net_work_type_end";
    public static final String LOG_TOTAL_DATA_SIZE = "log_total_data_size";
    public static final String LOG_TX_TOTAL_DATA_SIZE = "log_tx_total_data_size";
    public static final String LOG_T_PAVE = "log_t_pave";
    public static final String LOG_APN = "log_apn";
    public static final String LOG_TX_T_PAVE = "log_tx_t_pave";

    /**
     * Wi-Fi and location keys filled in createBodyLogData. The Wi-Fi ones are filled only when a
     * connected Wi-Fi is present, and the location ones only when a LocationData is passed in.
     */
    public static final String LOG_WIFI_SSID = "log_wifi_ssid";
    public static final String LOG_WIFI_BSSID = "log_wifi_bssid";
    public static final String LOG_WIFI_AP_IP_ADDRESS = "log_wifi_ap_ip_address";
    public static final String LOG_WIFI_FREQ_MAP = "log_wifi_freq_map";
    public static final String LOG_LOCATION_MODE = "log_location_mode";
    public static final String LOG_GPS_DATA_START_TIME = "log_gps_data_start_time";
    public static final String LOG_GPS_DATA_END_TIME = "log_gps_data_end_time";
    public static final String LOG_ENABLE_SATELLITE_COUNTCNT = "log_enable_satellite_countcnt";
    public static final String LOG_SATELLITE_MAX_SNR = "log_satellite_max_snr";
    public static final String LOG_GPS_DATA_ACCURACY = "log_accuracy";
    public static final String LOG_GPS_DATA_SPEED = "log_gps_data_speed";
    public static final String LOG_GPS_DATA_BEARING = "log_gps_data_bearing";
    public static final String LOG_GPS_DATA_LAT = "log_gps_data_lat";
    public static final String LOG_GPS_DATA_LON = "log_gps_data_lot";

    /**
     * LTE keys for the serving cell and the first three neighbour cells. N1, N2 and N3 refer to
     * entries 0, 1 and 2 of cellularData4G.neighborCellList, in list order.
     */
    public static final String LOG_RSRP = "log_rsrp";
    public static final String LOG_RSRQ = "log_rsrq";
    public static final String LOG_SINR = "log_sinr";
    public static final String LOG_N1_REGISTERED = "log_n1_registered";
    public static final String LOG_N1_PCI = "log_n1_pci";
    public static final String LOG_N2_REGISTERED = "log_n2_registered";
    public static final String LOG_N2_PCI = "log_n2_pci";

    public static final String LOG_RTT1_ERROR = "log_rtt1_error";
    public static final String LOG_TRACKING_AREA_CODE_START = "log_tracking_area_code_start";
    public static final String LOG_ENBID_START = "log_enbid_start";
    public static final String LOG_SECTORID_START = "log_sectorid_start ";
    public static final String LOG_PCI_START = "log_pci_start";
    public static final String LOG_TRACKING_AREA_CODE_END = "log_tracking_area_code_end";
    public static final String LOG_ENBID_END = "log_enbid_end";
    public static final String LOG_SECTORID_END = "log_sectorid_end";
    public static final String LOG_PCI_END = "log_pci_end";
    public static final String LOG_CPU_USAGE = "log_cpu_usage";
    public static final String LOG_MEMORY_USAGE = "log_memory_usage";
    public static final String LOG_LINK_UPSTREAM_BANDWIDTH_KBPS = "log_link_upstream_bandwidth_kbps";
    public static final String LOG_N1_RSRP = "log_n1_rsrp";
    public static final String LOG_N1_RSRQ = "log_n1_rsrq";
    public static final String LOG_APP_PACKAGE_NAME = "log_app_package_name";

    public static final String LOG_LTE_BAND_NUMBER_START = "log_lte_band_number_start";
    public static final String LOG_LTE_BAND_NUMBER_END = "log_lte_band_number_end";

    public static final String LOG_N2_RSRP = "log_n2_rsrp";
    public static final String LOG_N2_RSRQ = "log_n2_rsrq";

    public static final String LOG_MCC = "log_mcc";
    public static final String LOG_MNC = "log_mnc";
    public static final String LOG_SETTING_GPS = "log_setting_gps";
    public static final String LOG_SETTING_WIFI = "log_setting_wifi";
    public static final String LOG_HD_FLAG = "log_hd_flag";
    public static final String LOG_ANTENNA_PICT = "log_antenna_pict";
    public static final String LOG_DATA_ACTIVITY = "log_data_activity";
    public static final String LOG_PHONE_ACTIVITY = "log_phone_activity";
    public static final String LOG_PRESSURE = "log_pressure";
    public static final String LOG_PRESSURE_TREND = "log_pressure_trend";
    public static final String LOG_VOLTE_STATE = "log_volte_state";
    public static final String LOG_OUTOF_SERVICE_STATE = "log_outof_service_state";

    /**
     * Measurement ID and comment are written only when CommonUtils.isLqcAvailable returns true.
     * The ID must be exactly 20 characters long and the comment at most 60 UTF-8 bytes.
     */
    public static final String LOG_MEASUREMENT_ID = "log_measurement_id";
    public static final String LOG_MEASUREMENT_COMMENT = "log_measurement_comment";

    public static final String LOG_GPS_DATA_TIME = "log_gps_data_time";

    public static final String LOG_RECENT_OCCURRENCE_EVENT = "log_recent_occurrence_event";
    public static final String LOG_OCCURRENCE_EVENT_ELAPSED_TIME = "log_occurrence_event_elapsed_time";
    public static final String LOG_SERVICE_STATE_BEFORE_OUT_OF_SERVICE = "log_service_state_before_out_of_service";
    public static final String LOG_SERVICE_STATE_AFTER_OUT_OF_SERVICE = "log_service_state_after_out_of_service";
    public static final String LOG_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE = "log_network_system_before_out_of_service";
    public static final String LOG_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE = "log_network_system_after_out_of_service";
    public static final String LOG_L2_CONNECT_ELAPSED_TIME = "log_l2_connect_elapsed_time";
    public static final String LOG_L3_CONNECT_ELAPSED_TIME = "log_l3_connect_elapsed_time";
    public static final String LOG_CONNECTION_SSID = "log_connection_ssid";
    public static final String LOG_START_LTE_EARFCN = "log_start_lte_earfcn";
    public static final String LOG_END_LTE_EARFCN = "log_end_lte_earfcn";
    public static final String LOG_APP_RESET_FLAG = "log_app_reset_flag";
    public static final String LOG_DEBUG_COLUMN_1 = "log_debug_column_1";
    public static final String LOG_DEBUG_COLUMN_2 = "log_debug_column_2";
    public static final String LOG_DEBUG_COLUMN_3 = "log_debug_column_3";
    public static final String LOG_TLS_SESSION_ESTABLISHMENT_TIME = "log_tls_session_establishment_time";
    public static final String LOG_CONNECTION_ESTABLISHMENT_TIME = "log_connection_establishment_time";
    public static final String LOG_RTT = "log_rtt";
    public static final String LOG_AUTO_LOG_PROTOCOL = "log_auto_log_protocol";
    public static final String LOG_BATTERY_LEVEL = "log_battery_level";
    public static final String LOG_BATTERY_STATUS = "log_battery_status";
    public static final String LOG_BATTERY_PLUGGED = "log_battery_plugged";
    public static final String LOG_BATTERY_TEMPERATURE = "log_battery_temperature";
    public static final String LOG_NET_WORK_SYSTEM = "log_net_work_system";
    public static final String LOG_NET_WORK_DETERIORATION = "log_net_work_deterioration";
    public static final String LOG_IDLE_TIME = "log_idle_time";
    public static final String LOG_SS_RSRP_AVE = "log_ss_rsrp_ave";
    public static final String LOG_SS_RSRQ_AVE = "log_ss_rsrq_ave";
    public static final String LOG_SS_SINR_AVE = "log_ss_sinr_ave";
    public static final String LOG_CSI_RSRP_AVE = "log_csi_rsrp_ave";
    public static final String LOG_CSI_RSRQ_AVE = "log_csi_rsrq_ave";
    public static final String LOG_CSI_SINR_AVE = "log_csi_sinr_ave";

    public static final String LOG_NETWORK_MODE = "log_network_mode";

    public static final String LOG_NR_COMMUNICATION_TIME = "log_nr_communication_time";
    public static final String LOG_NR_NCI_START = "log_nr_nci_start";
    public static final String LOG_NR_PCI_START = "log_nr_pci_start";
    public static final String LOG_NR_NCI_END = "log_nr_nci_end";
    public static final String LOG_NR_PCI_END = "log_nr_pci_end";
    public static final String LOG_NR_ARFCN_START = "log_nr_arfcn_start";
    public static final String LOG_NR_ARFCN_END = "log_nr_arfcn_end";

    public static final String LOG_MDN = "log_mdn";

    public static final String LOG_USER_ID = "log_user_id";

    public static final String LOG_OVERRIDE_NETWORK_TYPE_START = "log_override_network_type_start";
    public static final String LOG_OVERRIDE_NETWORK_TYPE_END = "log_override_network_type_end";

    public static final String LOG_LINK_DOWNSTREAM_BANDWIDTH_KBPS_START = "log_link_downstream_bandwidth_kbps_start";
    public static final String LOG_LINK_DOWNSTREAM_BANDWIDTH_KBPS_END = "log_link_downstream_bandwidth_kbps_end";

    public static final String LOG_ALTITUDE = "log_altitude";

    public static final String LOG_NR_TAC = "log_nr_tac";
    public static final String LOG_NR_MODE_SWITCH = "log_nr_mode_setting";

    public static final String LOG_N3_REGISTERED = "log_n3_registered";
    public static final String LOG_N3_PCI = "log_n3_pci";
    public static final String LOG_N3_RSRP = "log_n3_rsrp";
    public static final String LOG_N3_RSRQ = "log_n3_rsrq";

    /**
     * NR neighbour keys. createBodyLogData picks them by index from the three-element arrays it
     * builds, so N1 to N3 match entries 0 to 2 of cellularData5G.neighborCellList.
     */
    public static final String LOG_NR_N1_REGISTERED = "log_nr_n1_registered";
    public static final String LOG_NR_N1_PCI = "log_nr_n1_pci";
    public static final String LOG_NR_N1_CSI_RSRP = "log_nr_n1_csi_rsrp";
    public static final String LOG_NR_N1_CSI_RSRQ = "log_nr_n1_csi_rsrq";
    public static final String LOG_NR_N1_SS_RSRP = "log_nr_n1_ss_rsrp";
    public static final String LOG_NR_N1_SS_RSRQ = "log_nr_n1_ss_rsrq";

    public static final String LOG_NR_N2_REGISTERED = "log_nr_n2_registered";
    public static final String LOG_NR_N2_PCI = "log_nr_n2_pci";
    public static final String LOG_NR_N2_CSI_RSRP = "log_nr_n2_csi_rsrp";
    public static final String LOG_NR_N2_CSI_RSRQ = "log_nr_n2_csi_rsrq";
    public static final String LOG_NR_N2_SS_RSRP = "log_nr_n2_ss_rsrp";
    public static final String LOG_NR_N2_SS_RSRQ = "log_nr_n2_ss_rsrq";

    public static final String LOG_NR_N3_REGISTERED = "log_nr_n3_registered";
    public static final String LOG_NR_N3_PCI = "log_nr_n3_pci";
    public static final String LOG_NR_N3_CSI_RSRP = "log_nr_n3_csi_rsrp";
    public static final String LOG_NR_N3_CSI_RSRQ = "log_nr_n3_csi_rsrq";
    public static final String LOG_NR_N3_SS_RSRP = "log_nr_n3_ss_rsrp";
    public static final String LOG_NR_N3_SS_RSRQ = "log_nr_n3_ss_rsrq";

    public static final String LOG_BACKLIGHT_STATE = "log_backlight_state";

    public static final String LOG_SEND_USE_TIME_SEC = "log_send_use_time_sec";
    public static final String LOG_RECEIVE_USE_TIME_SEC = "log_receice_use_time_sec";

    public static final String LOG_DOWNLOAD_TIME_SEC = "log_download_time_sec";
    public static final String LOG_DOWNLOAD_DATA_KB = "log_download_data_kb";

    public static final String LOG_WIFI_CONNECT_BSSID = "log_wifi_connect_bssid";
    public static final String LOG_WIFI_CONNECT_SSID = "log_wifi_connect_ssid";
    public static final String LOG_WIFI_CONNECT_RSSI = "log_wifi_connect_rssi";
    public static final String LOG_WIFI_CONNECT_BAND = "log_wifi_connect_band";
    public static final String LOG_L2_CONNECT_RESULT = "log_l2_connect_result";
    public static final String LOG_L2_CONNECT_TIME = "log_l2_connect_time";
    public static final String LOG_L2_CONNECT_RSSI = "log_l2_connect_rssi";
    public static final String LOG_DHCP_RESULT = "log_dhcp_result";
    public static final String LOG_DHCP_TIME = "log_dhcp_time";
    public static final String LOG_DHCP_RSSI = "log_dhcp_rssi";
    public static final String LOG_L3_CONNECT_RESULT = "log_l3_connect_result";
    public static final String LOG_L3_CONNECT_REASON = "log_l3_connect_reason";
    public static final String LOG_L3_CONNECT_TIME = "log_l3_connect_time";
    public static final String LOG_L3_CONNECT_RSSI = "log_l3_connect_rssi";
    public static final String LOG_WIFI_CONNECT_TIME = "log_wifi_connect_time";
    public static final String LOG_WIFI_DISCONNECT_RSSI = "log_wifi_disconnect_rssi";
    public static final String LOG_CNE_SETTING = "log_cne_setting";
    public static final String LOG_ACCESS_POINT_COUNT = "log_access_point_count";
    public static final String LOG_ISSCREEN_ON = "log_isscreen_on";
    public static final String LOG_WIFI_DISCONNECTED_COUNT = "log_wifi_disconnected_count";
    public static final String LOG_DOWNLOAD_FAILURE_RESULT = "log_download_failure_result";

    /**
     * Base names for the per-AP Wi-Fi columns. createBodyWifiLogData appends the index 0 to 18 to
     * each, for example the third AP's BSSID key is "log_wi-fi_ap_bssid2".
     */
    public static final String LOG_WIFI_AP_BSSID = "log_wi-fi_ap_bssid";
    public static final String LOG_WIFI_AP_SSID = "log_wi-fi_ap_ssid";
    public static final String LOG_WIFI_AP_RSSI = "log_wi-fi_ap_rssi";
    public static final String LOG_WIFI_AP_BAND = "log_wi-fi_ap_band";

    /**
     * Column order of the checker CSV. sortCheckerLog emits exactly one cell per entry, in this
     * order, whether or not the map has a value for it. Inserting, removing or moving an entry
     * shifts every later column for all non-Wi-Fi log types.
     */
    public static final String[] mSortCheckerLogData = {
            LOG_CHECKER_SDK_VERSION,
            LOG_CATALOG_VERSION,
            LOG_BASEAPP_VERSION,
            LOG_MODEL_NAME,
            LOG_IMSI,
            LOG_OS_NAME,
            LOG_OS_VERSION,
            LOG_NET_WORK_SYSTEM,
            LOG_NET_WORK_DETERIORATION,
            LOG_HTTP_STATUS_CODE,
            LOG_CONNECTION_TIME,
            LOG_START_DATE_TIME,
            LOG_END_DATE_TIME,
            LOG_COMMUNICATION_TIME,
            LOG_DATE_TIME,
            LOG_TIME_ZONE,
            LOG_NET_WORK_TYPE_START,
            LOG_NET_WORK_TYPE_END,
            LOG_TX_TOTAL_DATA_SIZE,
            LOG_TOTAL_DATA_SIZE,
            LOG_TX_T_PAVE,
            LOG_T_PAVE,
            LOG_WIFI_SSID,
            LOG_WIFI_BSSID,
            LOG_WIFI_AP_IP_ADDRESS,
            LOG_WIFI_FREQ_MAP,
            LOG_LOCATION_MODE,
            LOG_GPS_DATA_START_TIME,
            LOG_GPS_DATA_END_TIME,
            LOG_ENABLE_SATELLITE_COUNTCNT,
            LOG_SATELLITE_MAX_SNR,
            LOG_GPS_DATA_ACCURACY,
            LOG_GPS_DATA_SPEED,
            LOG_GPS_DATA_BEARING,
            LOG_GPS_DATA_LAT,
            LOG_GPS_DATA_LON,
            LOG_RSRP,
            LOG_RSRQ,
            LOG_SINR,
            LOG_N1_REGISTERED,
            LOG_N1_PCI,
            LOG_N2_REGISTERED,
            LOG_N2_PCI,
            LOG_RTT1_ERROR,
            LOG_TRACKING_AREA_CODE_START,
            LOG_ENBID_START,
            LOG_SECTORID_START,
            LOG_PCI_START,
            LOG_TRACKING_AREA_CODE_END,
            LOG_ENBID_END,
            LOG_SECTORID_END,
            LOG_PCI_END,
            LOG_CPU_USAGE,
            LOG_MEMORY_USAGE,
            LOG_LINK_UPSTREAM_BANDWIDTH_KBPS,
            LOG_N1_RSRP,
            LOG_N1_RSRQ,
            LOG_LTE_BAND_NUMBER_START,
            LOG_LTE_BAND_NUMBER_END,
            LOG_APP_PACKAGE_NAME,
            LOG_N2_RSRP,
            LOG_N2_RSRQ,
            LOG_MCC,
            LOG_MNC,
            LOG_HD_FLAG,
            LOG_SETTING_GPS,
            LOG_SETTING_WIFI,
            LOG_ANTENNA_PICT,
            LOG_DATA_ACTIVITY,
            LOG_PHONE_ACTIVITY,
            LOG_PRESSURE,
            LOG_PRESSURE_TREND,
            LOG_VOLTE_STATE,
            LOG_OUTOF_SERVICE_STATE,
            LOG_APN,
            LOG_MEASUREMENT_ID,
            LOG_MEASUREMENT_COMMENT,
            LOG_GPS_DATA_TIME,
            LOG_RECENT_OCCURRENCE_EVENT,
            LOG_OCCURRENCE_EVENT_ELAPSED_TIME,
            LOG_SERVICE_STATE_BEFORE_OUT_OF_SERVICE,
            LOG_SERVICE_STATE_AFTER_OUT_OF_SERVICE,
            LOG_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE,
            LOG_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE,
            LOG_L2_CONNECT_ELAPSED_TIME,
            LOG_L3_CONNECT_ELAPSED_TIME,
            LOG_CONNECTION_SSID,
            LOG_START_LTE_EARFCN,
            LOG_END_LTE_EARFCN,
            LOG_APP_RESET_FLAG,
            LOG_DEBUG_COLUMN_1,
            LOG_DEBUG_COLUMN_2,
            LOG_DEBUG_COLUMN_3,
            LOG_TLS_SESSION_ESTABLISHMENT_TIME,
            LOG_CONNECTION_ESTABLISHMENT_TIME,
            LOG_RTT,
            LOG_AUTO_LOG_PROTOCOL,
            LOG_BATTERY_LEVEL,
            LOG_BATTERY_STATUS,
            LOG_BATTERY_PLUGGED,
            LOG_BATTERY_TEMPERATURE,
            LOG_IDLE_TIME,
            LOG_SS_RSRP_AVE,
            LOG_SS_RSRQ_AVE,
            LOG_SS_SINR_AVE,
            LOG_CSI_RSRP_AVE,
            LOG_CSI_RSRQ_AVE,
            LOG_CSI_SINR_AVE,
            LOG_NETWORK_MODE,
            LOG_NR_COMMUNICATION_TIME,
            LOG_NR_NCI_START,
            LOG_NR_PCI_START,
            LOG_NR_NCI_END,
            LOG_NR_PCI_END,
            LOG_NR_ARFCN_START,
            LOG_NR_ARFCN_END,
            LOG_MDN,
            LOG_USER_ID,
            LOG_OVERRIDE_NETWORK_TYPE_START,
            LOG_OVERRIDE_NETWORK_TYPE_END,
            LOG_LINK_DOWNSTREAM_BANDWIDTH_KBPS_START,
            LOG_LINK_DOWNSTREAM_BANDWIDTH_KBPS_END,
            LOG_ALTITUDE,
            LOG_NR_TAC,
            LOG_NR_MODE_SWITCH,
            LOG_N3_REGISTERED,
            LOG_N3_PCI,
            LOG_N3_RSRP,
            LOG_N3_RSRQ,
            LOG_NR_N1_REGISTERED,
            LOG_NR_N1_PCI,
            LOG_NR_N1_CSI_RSRP,
            LOG_NR_N1_CSI_RSRQ,
            LOG_NR_N1_SS_RSRP,
            LOG_NR_N1_SS_RSRQ,
            LOG_NR_N2_REGISTERED,
            LOG_NR_N2_PCI,
            LOG_NR_N2_CSI_RSRP,
            LOG_NR_N2_CSI_RSRQ,
            LOG_NR_N2_SS_RSRP,
            LOG_NR_N2_SS_RSRQ,
            LOG_NR_N3_REGISTERED,
            LOG_NR_N3_PCI,
            LOG_NR_N3_CSI_RSRP,
            LOG_NR_N3_CSI_RSRQ,
            LOG_NR_N3_SS_RSRP,
            LOG_NR_N3_SS_RSRQ,
            LOG_BACKLIGHT_STATE,
            LOG_SEND_USE_TIME_SEC,
            LOG_RECEIVE_USE_TIME_SEC,
            LOG_DOWNLOAD_TIME_SEC,
            LOG_DOWNLOAD_DATA_KB,
    };

    /**
     * First 33 columns of the Wi-Fi CSV. createWifiLog follows them with the 76 AP columns and
     * then mSortWifiExtendedLogData. Keys that the body builders do not put in the map give empty
     * cells, so the column count stays the same.
     */
    public static final String[] mSortWifiLogData = {
            LOG_CHECKER_SDK_VERSION,
            LOG_CATALOG_VERSION,
            LOG_BASEAPP_VERSION,
            LOG_MODEL_NAME,
            LOG_IMSI,
            LOG_TX_TOTAL_DATA_SIZE,
            LOG_TOTAL_DATA_SIZE,
            LOG_START_DATE_TIME,
            LOG_END_DATE_TIME,
            LOG_T_PAVE,
            LOG_DATE_TIME,
            LOG_TIME_ZONE,
            LOG_WIFI_CONNECT_BSSID,
            LOG_WIFI_CONNECT_SSID,
            LOG_WIFI_CONNECT_RSSI,
            LOG_WIFI_CONNECT_BAND,
            LOG_L2_CONNECT_RESULT,
            LOG_L2_CONNECT_TIME,
            LOG_L2_CONNECT_RSSI,
            LOG_DHCP_RESULT,
            LOG_DHCP_TIME,
            LOG_DHCP_RSSI,
            LOG_L3_CONNECT_RESULT,
            LOG_L3_CONNECT_REASON,
            LOG_L3_CONNECT_TIME,
            LOG_L3_CONNECT_RSSI,
            LOG_WIFI_CONNECT_TIME,
            LOG_WIFI_DISCONNECT_RSSI,
            LOG_CNE_SETTING,
            LOG_ACCESS_POINT_COUNT,
            LOG_ISSCREEN_ON,
            LOG_WIFI_DISCONNECTED_COUNT,
            LOG_DOWNLOAD_FAILURE_RESULT,
    };

    /**
     * Starts as 76 null slots (19 APs times 4 fields). createBodyWifiLogData replaces it with the
     * named per-AP keys in BSSID, SSID, RSSI, band order for each index. It is public, static and
     * mutable, so every instance and caller sees the latest assignment.
     */
    public static String[] mSortWifiApLogData = new String[LOG_WIFI_AP_MAX_NUM * 4];

    /**
     * Appended last in the Wi-Fi row, after the AP block.
     */
    private static final String[] mSortWifiExtendedLogData = {
            LOG_WIFI_TP_TYPE,
            LOG_WIFI_PENDING_1,
            LOG_WIFI_PENDING_2,
            LOG_WIFI_PENDING_3,
            LOG_USER_ID,
    };

    /**
     * Read for paramAutoLogProtocol, catalogVersion and nothing else in the instance code.
     * createCommonLogData dereferences it for every row, so it must not be null when a create
     * method is called.
     */
    private CatalogParameter mCatalogParameter;

    /**
     * コンストラクタ
     *
     * @param context          Context
     * @param log_type         ログ種別
     * @param catalogParameter カタログパラメータ
     */
    public LogFileUtil(Context context, int log_type, CatalogParameter catalogParameter) {
        Log.d(TAG, "LogFileUtil()");

        // The constructor only stores references. No counter or preference is touched until
        // setLogCount or a create method runs.
        mContext = context;
        mLogType = log_type;
        mCatalogParameter = catalogParameter;
    }

    /**
     * ログファイル出力回数インクリメント
     *
     * @return true：成功 false：失敗
     */
    public boolean setLogCount() {
        Log.d(TAG, "setLogCount()");
        // Phone and measurement log types share the data-ID counter and also bump one
        // type-specific daily counter. Wi-Fi connect and disconnect bump the Wi-Fi intent counter
        // instead. LOG_TYPE_WIFI_QUALITY skips both blocks and only reaches the per-key counter
        // below.
        if (mLogType == LogFileUtil.LOG_TYPE_PHONE_R
                || mLogType == LogFileUtil.LOG_TYPE_PHONE_S
                || mLogType == LOG_TYPE_AUTO_LOG
                || mLogType == LOG_TYPE_NR_BOOST_LOG
                || mLogType == LOG_TYPE_CHARGE_BOOST_LOG
                || mLogType == LOG_TYPE_SHARED_LOG
                || mLogType == LOG_TYPE_OUT_OF_SERVICE_LOG
                || mLogType == LOG_TYPE_TP_LOG) {

            // Read-modify-write of the data ID. If saving it fails, the method returns false
            // before any other counter changes.
            int number = SharedPreferencesUtils.getLogDataId(mContext);
            if (!SharedPreferencesUtils.setLogDataId(mContext, ++number)) {
                Log.d(TAG, "end2 - setLogCount(boolean)");
                return false;
            }

            // Picks the daily counter that the matching is...ReachedMax method checks.
            // LOG_TYPE_PHONE_R and LOG_TYPE_PHONE_S reach the final else and count toward
            // "log_count_1day_home". The results of these setters, and of the incrementLogCount
            // calls in this chain, do not affect the return value.
            if (mLogType == LOG_TYPE_AUTO_LOG) {
                int count = SharedPreferencesUtils.getLogCount1DayAutoLogPeriodic(mContext);
                SharedPreferencesUtils.setLogCount1DayAutoLogPeriodic(mContext, ++count);
            } else if (mLogType == LOG_TYPE_NR_BOOST_LOG) {
                int count = SharedPreferencesUtils.getLogCount1DayNrBoostLog(mContext);
                SharedPreferencesUtils.setLogCount1DayNrBoostLog(mContext, ++count);
            } else if (mLogType == LOG_TYPE_CHARGE_BOOST_LOG) {
                int count = SharedPreferencesUtils.getLogCount1DayChargeBoostLog(mContext);
                SharedPreferencesUtils.setLogCount1DayChargeBoostLog(mContext, ++count);
            } else if (mLogType == LOG_TYPE_SHARED_LOG) {
                incrementLogCount(mContext, "log_count_shared_log");
            } else if (mLogType == LOG_TYPE_OUT_OF_SERVICE_LOG) {
                // An out-of-service log counts toward two daily limits: the home count read by
                // isUserLogCountReachedMax and the out-of-service count read by
                // isOutOfServiceLogCountReachedMax.
                incrementLogCount(mContext, "log_count_1day_home");
                incrementLogCount(mContext, "log_count_out_of_service");
            } else if (mLogType == LOG_TYPE_TP_LOG) {
                int count = SharedPreferencesUtils.getLogCount1DayTPLog(mContext);
                SharedPreferencesUtils.setLogCount1DayTPLog(mContext, ++count);
            } else {
                // 1日のログ件数をカウントアップ
                incrementLogCount(mContext, "log_count_1day_home");
            }
        } else if (mLogType == LogFileUtil.LOG_TYPE_WIFI_CONNECT ||
                mLogType == LogFileUtil.LOG_TYPE_WIFI_DISCONNECT) {
            // The Wi-Fi intent counter is a separate SharedPreferencesUtils value. A failed save
            // returns false before the per-key count is touched.
            int count = SharedPreferencesUtils.getWiFiIntentCount(mContext);
            if (!SharedPreferencesUtils.setWiFiIntentCount(mContext, ++count)) {
                Log.d(TAG, "end4 - setLogCount(boolean)");
                return false;
            }
        }

        // All phone and measurement types map to "log_count_data", so for example an NR boost log
        // increments the data ID, the NR boost daily count and log_count_data. A false result here
        // leaves the earlier increments in place, because nothing is rolled back.
        String log_type = getLogKey(mLogType);
        if (!incrementLogCount(mContext, log_type)) {
            Log.d(TAG, "end5 - setLogCount(boolean)");
            return false;
        }

        // デバッグログ用に保存回数をインクリメントする。
        int count = SharedPreferencesUtils.getDebugLogSaveCount(mContext);
        // Reached only when every checked increment succeeded, so the debug save count tracks rows
        // whose counters were fully updated.
        SharedPreferencesUtils.setDebugLogSaveCount(mContext, ++count);

        Log.d(TAG, "end1 - setLogCount(boolean)");
        return true;
    }

    /**
     * ログ回数インクリメント
     *
     * @param log_type ログカウントのキー
     * @return true：成功 false：失敗
     */
    private boolean incrementLogCount(Context context, String log_type) {
        Log.d(TAG, "start - incrementLogCount(Context, int)");

        // Adds one to the stored count under the given key, for example 4 becomes 5. Returns false
        // only when the SharedPreferencesUtils setter reports failure.
        int number = SharedPreferencesUtils.getLogCount(context, log_type);
        if (!SharedPreferencesUtils.setLogCount(context, log_type, ++number)) {
            Log.d(TAG, "end1 - incrementLogCount(Context, int)");
            return false;
        }

        Log.d(TAG, "end - incrementLogCount(Context, int)");
        return true;
    }

    /**
     * ログファイル名取得
     *
     * @return ログファイル名
     */
    public String getFileName(String param) {
        Log.d(TAG, "getFileName()");
        String fileName;
        // Appends the CSV extension to the given base name, so "wifi" becomes "wifi.csv". No path
        // or validation is added.
        fileName = param + ".csv";
        return fileName;
    }

    /**
     * ログデータ作成
     *
     * @return ログデータ
     */
    private HashMap<String, String> createBodyLogData(LocationData location,
                                                     CMLogData logData, MgrService.WiFiLogInfo wifiLogInfo) {
        Log.d(TAG, "createBodyLogData()");

        // The map starts with the shared columns from createCommonLogData. Each block below adds
        // its key only when the check passes, so a failed check leaves the key absent and
        // sortCheckerLog writes an empty cell there.
        String network_system_str = null;
        int start_comm_system;
        int end_comm_system;
        int hd_flag;

        // 共通の部分は事前に作成
        HashMap<String, String> body_data = createCommonLogData(logData, wifiLogInfo);

        /* OS種別 */
        Log.d(TAG, "createBodyLogData(): OS = Android");
        body_data.put(LOG_OS_NAME, convertStr(LOG_OS_NAME, "Android"));

        /* OSバージョン */
        String osVersion = Build.VERSION.RELEASE;
        Log.d(TAG, "createBodyLogData(): OS version = " + osVersion);
        // The release string from Build.VERSION is checked by CMLogFormatCheck with limit 10 and
        // charset UTF-8. If the check fails, the column is left out and only a warning is logged.
        boolean paramCheckOsVersion = CMLogFormatCheck.checkCMLogParams(osVersion, 10, "UTF-8");
        if (paramCheckOsVersion) {
            body_data.put(LOG_OS_VERSION, convertStr(LOG_OS_VERSION, osVersion));
        } else {
            Log.w(TAG, "createBodyLogData(): OS version is invalid.");
        }

        /* 通信区分 */
        if (mLogType == LOG_TYPE_PHONE_R || mLogType == LOG_TYPE_PHONE_S || mLogType == LOG_TYPE_OUT_OF_SERVICE_LOG) {
            // Phone and out-of-service rows use the result's output name. The measurement types
            // use fixed labels: automatic logs pick one of two labels by
            // CommonUtils.isLqcAvailable, and boost, shared and automatic labels gain an "S"
            // suffix when paramAutoLogProtocol is not 0. Wi-Fi types leave the label null.
            network_system_str = logData.result.mOutputName;
        } else if (mLogType == LOG_TYPE_AUTO_LOG) {
            if (mCatalogParameter.paramAutoLogProtocol == 0) {
                if (CommonUtils.isLqcAvailable()) {
                    network_system_str = "現地自動測定";
                } else {
                    network_system_str = "自動測定";
                }
            } else {
                if (CommonUtils.isLqcAvailable()) {
                    network_system_str = "現地自動測定S";
                } else {
                    network_system_str = "自動測定S";
                }
            }
        } else if (mLogType == LOG_TYPE_NR_BOOST_LOG) {
            if (mCatalogParameter.paramAutoLogProtocol == 0) {
                network_system_str = "5Gブースト測定";
            } else {
                network_system_str = "5Gブースト測定S";
            }
        } else if (mLogType == LOG_TYPE_CHARGE_BOOST_LOG) {
            if (mCatalogParameter.paramAutoLogProtocol == 0) {
                network_system_str = "充電ブースト測定";
            } else {
                network_system_str = "充電ブースト測定S";
            }
        } else if (mLogType == LOG_TYPE_SHARED_LOG) {
            if (mCatalogParameter.paramAutoLogProtocol == 0) {
                network_system_str = "他アプリ測位";
            } else {
                network_system_str = "他アプリ測位S";
            }
        } else if (mLogType == LOG_TYPE_TP_LOG) {
            network_system_str = "TP測定";
        }

        Log.d(TAG, "createBodyLogData(): 通信区分 = " + network_system_str);
        // The label is checked with limit 20 under Shift-JIS rather than UTF-8, because the fixed
        // labels are Japanese text.
        if (CMLogFormatCheck.checkCMLogParams(network_system_str, 20, "Shift-JIS")) {
            body_data.put(LOG_NET_WORK_SYSTEM, convertStr(LOG_NET_WORK_SYSTEM, network_system_str));
        } else {
            Log.w(TAG, "createBodyLogData(): 通信区分 is invalid.");
        }

        /* 通信結果 */
        Log.d(TAG, "createBodyLogData(): 通信結果");
        // setNetworkDeterioration returns an empty string for values outside 0 to 99. That empty
        // string is still stored, which gives the same empty cell as a missing key.
        body_data.put(LOG_NET_WORK_DETERIORATION, convertStr(LOG_NET_WORK_DETERIORATION, setNetworkDeterioration(logData)));

        /* HTTP status code */
        Log.d(TAG, "createBodyLogData(): HTTP status code = " + logData.result.mStatusCode);
        // The status code is written only when CMLogFormatCheck accepts it in 1 to 999.
        boolean paramCheckStatusCode = CMLogFormatCheck.checkCMLogParams(logData.result.mStatusCode, 1, 999, 5);
        if (paramCheckStatusCode) {
            body_data.put(LOG_HTTP_STATUS_CODE, convertStr(LOG_HTTP_STATUS_CODE, logData.result.mStatusCode));
        } else {
            Log.w(TAG, "createBodyLogData(): HTTP status code is invalid.");
        }

        /* 接続時間 */
        Log.d(TAG, "createBodyLogData(): 接続時間 = " + logData.result.mConnectTime);
        boolean paramCheckConnectTime = CMLogFormatCheck.checkCMLogParams(logData.result.mConnectTime, 0, 99999999, 9);
        if (paramCheckConnectTime) {
            // The stored connect time is divided by 1000 and printed with three decimals, for
            // example 1234 becomes "1.234". Values outside 0 to 99999999 leave the column empty.
            body_data.put(LOG_CONNECTION_TIME, convertStr(LOG_CONNECTION_TIME, String.format(Locale.JAPAN, "%.03f", logData.result.mConnectTime / 1000.0F)));
        } else {
            Log.w(TAG, "createBodyLogData(): 接続時間 is invalid.");
        }

        Log.d(TAG, "通信システム(開始)");
        // Wi-Fi types are fixed to LOG_WIFI. All other types go through checkForeignCommSystem,
        // which maps 100 to 103 to -1; -1 fails the 0 to 99 check, so the start column stays empty
        // for those codes.
        if (mLogType == LOG_TYPE_WIFI_CONNECT || mLogType == LOG_TYPE_WIFI_DISCONNECT || mLogType == LOG_TYPE_WIFI_QUALITY) {
            start_comm_system = LOG_WIFI;
        } else {
            start_comm_system = checkForeignCommSystem(logData.commSystem);
        }
        boolean paramCheckStartCommSystem = CMLogFormatCheck.checkCMLogParams(start_comm_system, 0, 99, 2);
        if (paramCheckStartCommSystem) {
            body_data.put(LOG_NET_WORK_TYPE_START, convertStr(LOG_NET_WORK_TYPE_START, start_comm_system));
        }
        Log.d(TAG, "StartCommSystem : " + start_comm_system + " paramCheck:" + paramCheckStartCommSystem);

        Log.d(TAG, "通信システム(終了)");
        if (mLogType == LOG_TYPE_WIFI_CONNECT || mLogType == LOG_TYPE_WIFI_DISCONNECT || mLogType == LOG_TYPE_WIFI_QUALITY) {
            end_comm_system = LOG_WIFI;
        } else {
            // A deterioration code of 10 forces the end system to -1. That leaves the end column
            // empty, but the -1 still goes to getHdFlag, where it selects flags 21 to 25.
            if (logData.result.mNetworkDeterioration == 10) {
                end_comm_system = -1;
            } else {
                end_comm_system = checkForeignCommSystem(logData.commSystem);
            }
        }
        boolean paramCheckEndCommSystem = CMLogFormatCheck.checkCMLogParams(end_comm_system, 0, 99, 2);
        if (paramCheckEndCommSystem) {
            body_data.put(LOG_NET_WORK_TYPE_END, convertStr(LOG_NET_WORK_TYPE_END, end_comm_system));
        }
        Log.d(TAG, "EndCommSystem : " + end_comm_system + " paramCheck:" + paramCheckEndCommSystem);

        /* 上りTP(ave) */
        Log.d(TAG, "上りTP(ave)");
        // setTp returns an empty string for the sentinel or for an out-of-range value, and that
        // empty string is stored under LOG_TX_T_PAVE.
        body_data.put(LOG_TX_T_PAVE, convertStr(LOG_TX_T_PAVE, setTp(logData.result.mTxTPave, "logData.result.mTxTPave")));
        Log.d(TAG, "logData.result.mTxTPave : " + logData.result.mTxTPave);

        // SSID and BSSID are written only when getFamilyPolicy does not return 2. The IP address
        // and frequency of the connected Wi-Fi are written whatever the policy.
        if (logData.areaQualityInfo.connectedWifiInfo != null) {
            if (SharedPreferencesUtils.getFamilyPolicy(mContext) != 2) {
                String ssid = logData.areaQualityInfo.connectedWifiInfo.ssid;
                Log.d(TAG, "createBodyLogData(): Wi-Fi SSID = " + ssid);
                if (CMLogFormatCheck.checkCMLogParams(ssid, 100, "UTF-8")) {
                    body_data.put(LOG_WIFI_SSID, convertStr(LOG_WIFI_SSID, ssid));
                } else {
                    Log.w(TAG, "createBodyLogData(): Wi-Fi SSID is invalid.");
                }

                String bssid = logData.areaQualityInfo.connectedWifiInfo.bssid;
                Log.d(TAG, "createBodyLogData(): Wi-Fi BSSID = " + bssid);
                if (CMLogFormatCheck.checkCMLogParamsByBSSID(bssid, 0, 255, 17)) {
                    body_data.put(LOG_WIFI_BSSID, convertStr(LOG_WIFI_BSSID, bssid));
                } else {
                    Log.w(TAG, "createBodyLogData(): Wi-Fi BSSID is invalid.");
                }
            }

            String ipaddr = logData.areaQualityInfo.connectedWifiInfo.ipAddress;
            Log.d(TAG, "createBodyLogData(): Wi-Fi IP Address = " + ipaddr);
            if (CMLogFormatCheck.checkCMLogParamsByIP(ipaddr, 0, 255, 15)) {
                body_data.put(LOG_WIFI_AP_IP_ADDRESS, convertStr(LOG_WIFI_AP_IP_ADDRESS, ipaddr));
            } else {
                Log.w(TAG, "createBodyLogData(): Wi-Fi IP Address is invalid.");
            }

            int freq = logData.areaQualityInfo.connectedWifiInfo.frequency;
            Log.d(TAG, "createBodyLogData(): Wi-Fi Frequency = " + freq);
            if (CMLogFormatCheck.checkCMLogParams(freq, 0, 99999, 8)) {
                body_data.put(LOG_WIFI_FREQ_MAP, convertStr(LOG_WIFI_FREQ_MAP, freq));
            } else {
                Log.w(TAG, "createBodyLogData(): Wi-Fi Frequency is invalid.");
            }
        }

        // Every location column depends on the LocationData passed in. With a null location all of
        // them are empty, and so are the GPS time and altitude columns further down.
        if (location != null) {
            Log.d(TAG, "createBodyLogData(): 測位モード = " + location.locationMode);
            if (CMLogFormatCheck.checkCMLogParams(location.locationMode, 15, "UTF-8")) {
                body_data.put(LOG_LOCATION_MODE, convertStr(LOG_LOCATION_MODE, location.locationMode));
            } else {
                Log.w(TAG, "createBodyLogData(): locationMode is invalid.");
            }

            Log.d(TAG, "createBodyLogData(): 測位開始時刻 = " + location.startTime);
            if (CMLogFormatCheck.checkDateHundredMillisecond(location.startTime)) {
                body_data.put(LOG_GPS_DATA_START_TIME, convertStr(LOG_GPS_DATA_START_TIME, location.startTime));
            } else {
                Log.w(TAG, "createBodyLogData(): location startTime is invalid.");
            }

            Log.d(TAG, "createBodyLogData(): 測位終了時刻 = " + location.endTime);
            if (CMLogFormatCheck.checkDateHundredMillisecond(location.endTime)) {
                body_data.put(LOG_GPS_DATA_END_TIME, convertStr(LOG_GPS_DATA_END_TIME, location.endTime));
            } else {
                Log.w(TAG, "createBodyLogData(): location endTime is invalid.");
            }

            // 捕捉衛星の最大S/N値と、S/N値1以上の衛星数を求める
            float Max = -100;
            // Finds the highest S/N among satellites whose value is within ±99.9 and formats to at
            // most 5 characters. It separately counts satellites with S/N of 1 or more, with no
            // upper bound. For S/N values 35.24, 41.06 and 0.5, the maximum cell is "41.1" and the
            // count is 2. A null or empty list leaves the maximum unset and the count at 0.
            String formatMax = null;
            int countSnr = 0;
            if (logData.areaQualityInfo.gpsSatelliteList != null) {
                for (GpsSatellite s : logData.areaQualityInfo.gpsSatelliteList) {
                    String empty = String.format(Locale.US, "%.1f", s.snr);
                    if (s.snr >= -99.9 && s.snr <= 99.9) {
                        if ((empty.length() <= 5) && (s.snr > Max)) {
                            Max = s.snr;
                            formatMax = empty;
                        }
                    }
                    if (1 <= s.snr) {
                        ++countSnr;
                    }
                }
            }
            Log.d(TAG, "createBodyLogData(): 捕捉衛星最大S/N値 = " + formatMax);
            // TextUtils.isEmpty is true for null, so the max S/N column is skipped when no
            // satellite qualified.
            if (!TextUtils.isEmpty(formatMax)) {
                body_data.put(LOG_SATELLITE_MAX_SNR, formatMax);
            }

            Log.d(TAG, "createBodyLogData(): 捕捉衛星数 = " + countSnr);
            if (CMLogFormatCheck.checkCMLogParams(countSnr, 0, 99, 2)) {
                body_data.put(LOG_ENABLE_SATELLITE_COUNTCNT, convertStr(LOG_ENABLE_SATELLITE_COUNTCNT, countSnr));
            }

            Log.d(TAG, "createBodyLogData(): ACCURACY(H) = " + location.accuracy);
            // BigDecimal takes the exact binary value of the float and FLOOR truncates it to 2
            // decimals. For example, an accuracy of 12.349 becomes 12.34, and 3.0 becomes "3.00".
            // The accepted range is 0 to 9999.99.
            BigDecimal bd = new BigDecimal(location.accuracy);
            float accuracy;
            bd = bd.setScale(2, RoundingMode.FLOOR);
            accuracy = bd.floatValue();
            if (CMLogFormatCheck.checkCMLogParams(accuracy, 0.0F, 9999.99F, 7)) {
                body_data.put(LOG_GPS_DATA_ACCURACY, convertStr(LOG_GPS_DATA_ACCURACY, String.format(Locale.JAPAN, "%.02f", accuracy)));
            }

            Log.d(TAG, "createBodyLogData(): 速度 = " + location.speed);
            BigDecimal bd2 = new BigDecimal(location.speed);
            float speed;
            bd2 = bd2.setScale(2, RoundingMode.FLOOR);
            speed = bd2.floatValue();
            if (CMLogFormatCheck.checkCMLogParams(speed, 0.0F, 999.99F, 6)) {
                body_data.put(LOG_GPS_DATA_SPEED, convertStr(LOG_GPS_DATA_SPEED, String.format(Locale.JAPAN, "%.02f", speed)));
            }

            // Bearing is written only when the location reports one, truncated the same way and
            // accepted from 0 to 360 inclusive.
            if (location.hasBearing) {
                Log.d(TAG, "createBodyLogData(): 方位 = " + location.bearing);
                BigDecimal bd3 = new BigDecimal(location.bearing);
                float bearing;
                bd3 = bd3.setScale(2, RoundingMode.FLOOR);
                bearing = bd3.floatValue();
                boolean paramCheckBearing = CMLogFormatCheck.checkCMLogParams(bearing, 0.0F, 360.0F, 6);
                if (paramCheckBearing) {
                    body_data.put(LOG_GPS_DATA_BEARING, convertStr(LOG_GPS_DATA_BEARING, String.format(Locale.JAPAN, "%.02f", bearing)));
                }
                Log.d(TAG, "locationData.bearing : " + bearing + " paramCheck:" + paramCheckBearing);
            }

            // Positive latitudes keep 8 decimals and negative ones 7, so the minus sign fits the
            // same 12-character limit. FLOOR moves negative values away from zero, so -33.86881975
            // becomes -33.8688198.
            BigDecimal bd4 = new BigDecimal(location.latitude);
            double latsub = 0;
            String latsubdsp = null;
            if (location.latitude >= 0) {
                latsub = bd4.setScale(8, RoundingMode.FLOOR).doubleValue();
                latsubdsp = String.format(Locale.JAPAN, "%.08f", latsub);
            } else {
                latsub = bd4.setScale(7, RoundingMode.FLOOR).doubleValue();
                latsubdsp = String.format(Locale.JAPAN, "%.07f", latsub);
            }
            Log.d(TAG, "createBodyLogData(): Latitude = " + latsub);
            // The 12-character limit is what the sign-dependent scale protects. For example,
            // -122.4194155 is exactly 12 characters long.
            if (latsub >= -999.9999999
                    && latsub <= 999.99999999
                    && latsubdsp.length() <= 12) {
                body_data.put(LOG_GPS_DATA_LAT, latsubdsp);
            } else {
                Log.d(TAG, "createBodyLogData(): Latitude is invalid.");
            }

            // Longitude uses the same scheme. 139.69170639 is 12 characters with 8 decimals, and a
            // negative three-digit value is 12 characters with 7 decimals.
            BigDecimal bd5 = new BigDecimal(location.longitude);
            double lotsub = 0;
            String lotsubdsp;
            if (location.longitude >= 0) {
                lotsub = bd5.setScale(8, RoundingMode.FLOOR).doubleValue();
                lotsubdsp = String.format(Locale.JAPAN, "%.08f", lotsub);
            } else {
                lotsub = bd5.setScale(7, RoundingMode.FLOOR).doubleValue();
                lotsubdsp = String.format(Locale.JAPAN, "%.07f", lotsub);
            }
            Log.d(TAG, "createBodyLogData(): Longitude = " + lotsub);
            if (lotsub >= -999.9999999
                    && lotsub <= 999.99999999
                    && lotsubdsp.length() <= 12) {
                body_data.put(LOG_GPS_DATA_LON, lotsubdsp);
            } else {
                Log.d(TAG, "createBodyLogData(): Longitude is invalid.");
            }
        }

        // Serving-cell LTE averages are rounded HALF_UP to one decimal, so a value of -95.25 would
        // become -95.3. RSRP must be within -140 to -50, RSRQ within -32 to 0, and SINR within
        // ±99.9.
        if (logData.areaQualityInfo.cellularData4G != null) {
            /* RSRP(ave) */
            Log.d(TAG, "RSRP(ave)");
            BigDecimal bdRsrp = new BigDecimal(logData.areaQualityInfo.cellularData4G.rsrp);
            double rsrpAve = bdRsrp.setScale(1, RoundingMode.HALF_UP).doubleValue();
            boolean paramCheckRsrp = CMLogFormatCheck.checkCMLogParams(rsrpAve, -140.0, -50.0, 6);
            if (paramCheckRsrp) {
                body_data.put(LOG_RSRP, convertStr(LOG_RSRP, String.format(Locale.JAPAN, "%.01f", rsrpAve)));
            }
            Log.d(TAG, "rsrp : " + rsrpAve + " paramCheck:" + paramCheckRsrp);

            /* RSRQ(ave) */
            Log.d(TAG, "RSRQ(ave)");
            BigDecimal bdRsrq = new BigDecimal(logData.areaQualityInfo.cellularData4G.rsrq);
            double rsrqAve = bdRsrq.setScale(1, RoundingMode.HALF_UP).doubleValue();
            boolean paramCheckRsrq = CMLogFormatCheck.checkCMLogParams(rsrqAve, -32.0, 0.0, 6);
            if (paramCheckRsrq) {
                body_data.put(LOG_RSRQ, convertStr(LOG_RSRQ, String.format(Locale.JAPAN, "%.01f", rsrqAve)));
            }
            Log.d(TAG, "rsrq : " + rsrqAve + " paramCheck:" + paramCheckRsrq);

            /* SINR(ave) */
            Log.d(TAG, "SINR(ave)");
            BigDecimal bdSinr = new BigDecimal(logData.areaQualityInfo.cellularData4G.sinr);
            double sinrAve = bdSinr.setScale(1, RoundingMode.HALF_UP).doubleValue();
            boolean paramCheckSinr = CMLogFormatCheck.checkCMLogParams(sinrAve, -99.9, 99.9, 6);
            if (paramCheckSinr) {
                body_data.put(LOG_SINR, convertStr(LOG_SINR, String.format(Locale.JAPAN, "%.01f", sinrAve)));
            }
            Log.d(TAG, "sinr : " + sinrAve + " paramCheck:" + paramCheckSinr);

            if (logData.areaQualityInfo.cellularData4G.neighborCellList != null) {
                // The first two neighbour entries fill the N1 and N2 registered and PCI columns.
                // Their RSRP and RSRQ are added in later blocks, and the order of put calls does
                // not matter because column order comes only from mSortCheckerLogData.
                if (logData.areaQualityInfo.cellularData4G.neighborCellList.size() >= 1) {
                    /* N1-Registered */
                    int n1_registered = logData.areaQualityInfo.cellularData4G.neighborCellList.get(0).isRegistered ? 1 : 0;
                    Log.d(TAG, "createBodyLogData(): N1-Registered = " + n1_registered);
                    body_data.put(LOG_N1_REGISTERED, String.valueOf(n1_registered));

                    /* N1-PCI */
                    int n1_pci = logData.areaQualityInfo.cellularData4G.neighborCellList.get(0).pci;
                    String strN1_pci = String.valueOf(n1_pci);
                    Log.d(TAG, "createBodyLogData(): N1-PCI = " + n1_pci);
                    if (n1_pci >= 0 &&
                            n1_pci <= 999 &&
                            strN1_pci.length() <= 3) {
                        body_data.put(LOG_N1_PCI, strN1_pci);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N1-PCI is invalid.");
                    }
                }
                if (logData.areaQualityInfo.cellularData4G.neighborCellList.size() >= 2) {
                    /* N2-Registered */
                    int n2_registered = logData.areaQualityInfo.cellularData4G.neighborCellList.get(1).isRegistered ? 1 : 0;
                    Log.d(TAG, "createBodyLogData(): N2-Registered = " + n2_registered);
                    body_data.put(LOG_N2_REGISTERED, String.valueOf(n2_registered));

                    /* N2-PCI */
                    int n2_pci = logData.areaQualityInfo.cellularData4G.neighborCellList.get(1).pci;
                    String strN2_pci = String.valueOf(n2_pci);
                    Log.d(TAG, "createBodyLogData(): N2-PCI = " + n2_pci);
                    if (n2_pci >= 0 &&
                            n2_pci <= 999 &&
                            strN2_pci.length() <= 3) {
                        body_data.put(LOG_N2_PCI, strN2_pci);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N2-PCI is invalid.");
                    }
                }
            }

            /* TAC（開始） */
            Log.d(TAG, "TAC（開始）");
            // Start-of-session cell identifiers use the ranges TAC 0 to 999999, eNB ID 0 to
            // 9999999, sector 0 to 255 and PCI 0 to 999. Each value that fails is left out on its
            // own.
            boolean paramCheckTac = CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.cellularData4G.tac, 0, 999999, 6);
            if (paramCheckTac) {
                body_data.put(LOG_TRACKING_AREA_CODE_START, convertStr(LOG_TRACKING_AREA_CODE_START, logData.areaQualityInfo.cellularData4G.tac));
            }
            Log.d(TAG, "tac : " + logData.areaQualityInfo.cellularData4G.tac + " paramCheck:" + paramCheckTac);

            /* eNBID（開始） */
            Log.d(TAG, "eNBID（開始）");
            boolean paramCheckEnbID = CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.cellularData4G.enbId, 0, 9999999, 7);
            if (paramCheckEnbID) {
                body_data.put(LOG_ENBID_START, convertStr(LOG_ENBID_START, logData.areaQualityInfo.cellularData4G.enbId));
            }
            Log.d(TAG, "enbId : " + logData.areaQualityInfo.cellularData4G.enbId + " paramCheck:" + paramCheckEnbID);

            /* SectorID（開始） */
            Log.d(TAG, "SectorID（開始）");
            boolean paramCheckSectorID = CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.cellularData4G.sectorId, 0, 255, 3);
            if (paramCheckSectorID) {
                body_data.put(LOG_SECTORID_START, convertStr(LOG_SECTORID_START, logData.areaQualityInfo.cellularData4G.sectorId));
            }
            Log.d(TAG, "sectorId : " + logData.areaQualityInfo.cellularData4G.sectorId + " paramCheck:" + paramCheckSectorID);

            /* PCI（開始） */
            Log.d(TAG, "PCI（開始）");
            boolean paramCheckPciID = CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.cellularData4G.pci, 0, 999, 3);
            if (paramCheckPciID) {
                body_data.put(LOG_PCI_START, convertStr(LOG_PCI_START, logData.areaQualityInfo.cellularData4G.pci));
            }
            Log.d(TAG, "pci : " + logData.areaQualityInfo.cellularData4G.pci + " paramCheck:" + paramCheckPciID);
        }

        String rtt1_error = String.valueOf(logData.result.rttErrorCode);
        Log.d(TAG, "createBodyLogData(): RTT ErrorCode = " + logData.result.rttErrorCode);
        // Only a single-digit error code from 0 to 9 is written. Any other value leaves the cell
        // empty.
        if (logData.result.rttErrorCode >= 0L &&
                logData.result.rttErrorCode <= 9L &&
                rtt1_error.length() <= 1) {
            body_data.put(LOG_RTT1_ERROR, rtt1_error);
        } else {
            Log.d(TAG, "createBodyLogData(): RTT1エラー is invalid.");
        }

        /* CPU使用率 */
        String cpu_usage = String.valueOf(logData.result.cpuUsage);
        Log.d(TAG, "createBodyLogData(): cpuUsage = " + logData.result.cpuUsage);
        // CPU and memory usage are written as whole-number percentages from 0 to 100. The length
        // check repeats the range limit.
        if (logData.result.cpuUsage >= 0 &&
                logData.result.cpuUsage <= 100 &&
                cpu_usage.length() <= 3) {
            body_data.put(LOG_CPU_USAGE, cpu_usage);
        } else {
            Log.d(TAG, "createBodyLogData(): CPU is invalid.");
        }

        /* Mem使用率 */
        String memory_usage = String.valueOf(logData.result.memoryUsage);
        Log.d(TAG, "createBodyLogData(): memoryUsage = " + logData.result.memoryUsage);
        if (logData.result.memoryUsage >= 0 &&
                logData.result.memoryUsage <= 100 &&
                memory_usage.length() <= 3) {
            body_data.put(LOG_MEMORY_USAGE, memory_usage);
        } else {
            Log.d(TAG, "createBodyLogData(): Mem is invalid.");
        }

        /* link_upstream_bandwidth_kbps */
        Log.d(TAG, "createBodyLogData(): linkUpstreamBandwidthKbps = " + logData.result.linkUpstreamBandwidthKbps);
        String link_upstream_bandwidth_kbps = String.valueOf(logData.result.linkUpstreamBandwidthKbps);
        // Upstream bandwidth is accepted from 0 to 9999999, at most seven digits.
        if (logData.result.linkUpstreamBandwidthKbps >= 0 &&
                logData.result.linkUpstreamBandwidthKbps <= 9999999 &&
                link_upstream_bandwidth_kbps.length() <= 7) {
            body_data.put(LOG_LINK_UPSTREAM_BANDWIDTH_KBPS, link_upstream_bandwidth_kbps);
        } else {
            Log.d(TAG, "createBodyLogData(): linkUpstreamBandwidthKbps is invalid.");
        }
        // N1 RSRP and RSRQ are integers, unlike the serving-cell averages, and are written as
        // plain String.valueOf text with no rounding. The accepted ranges are -140 to -50 and -32
        // to 0.
        if (logData.areaQualityInfo.cellularData4G != null) {
            if (logData.areaQualityInfo.cellularData4G.neighborCellList != null) {
                if (logData.areaQualityInfo.cellularData4G.neighborCellList.size() >= 1) {
                    /* N1-RSRP */
                    int n1_rsrp = logData.areaQualityInfo.cellularData4G.neighborCellList.get(0).rsrp;
                    String strN1_rsrp = String.valueOf(n1_rsrp);
                    Log.d(TAG, "createBodyLogData(): N1-RSRP = " + n1_rsrp);
                    if (n1_rsrp >= -140 &&
                            n1_rsrp <= -50 &&
                            strN1_rsrp.length() <= 4) {
                        body_data.put(LOG_N1_RSRP, strN1_rsrp);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N1-RSRP is invalid.");
                    }

                    /* N1-RSRQ */
                    int rsrq = logData.areaQualityInfo.cellularData4G.neighborCellList.get(0).rsrq;
                    String strN1_rsrq = String.valueOf(rsrq);
                    Log.d(TAG, "createBodyLogData(): N1-RSRQ = " + rsrq);
                    if (rsrq >= -32 &&
                            rsrq <= 0 &&
                            strN1_rsrq.length() <= 3) {
                        body_data.put(LOG_N1_RSRQ, strN1_rsrq);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N1-RSRQ is invalid.");
                    }
                }
            }

            /* LTE bandNum（開始）*/
            int lte_band = logData.areaQualityInfo.cellularData4G.bandNum;
            String strlte_band = String.valueOf(lte_band);
            Log.d(TAG, "createBodyLogData(): LTE bandNum = " + lte_band);

            // The LTE band is accepted from 1 to 99. A band of 0 leaves the column empty.
            if (lte_band >= 1 &&
                    lte_band <= 99 &&
                    strlte_band.length() <= 2) {
                body_data.put(LOG_LTE_BAND_NUMBER_START, strlte_band);
            } else {
                Log.d(TAG, "createBodyLogData(): LTE bandNum is invalid.");
            }
        }

        String appName = CommonUtils.getAppPackageName(mContext);
        // When CommonUtils.isLqcAvailable returns true, the package name is replaced by a fixed
        // name. A null package name is otherwise left out.
        if (CommonUtils.isLqcAvailable()) {
            appName = "AMASE";
        }
        Log.d(TAG, "createBodyLogData(): appPackageName = " + appName);
        if (appName != null) {
            body_data.put(LOG_APP_PACKAGE_NAME, appName);
        }
        if (logData.areaQualityInfo.cellularData4G != null) {
            if (logData.areaQualityInfo.cellularData4G.neighborCellList != null) {
                if (logData.areaQualityInfo.cellularData4G.neighborCellList.size() >= 2) {
                    /* N2-RSRP */
                    int n2_rsrp = logData.areaQualityInfo.cellularData4G.neighborCellList.get(1).rsrp;
                    String strN2_rsrp = String.valueOf(n2_rsrp);
                    Log.d(TAG, "createBodyLogData(): N2-RSRP = " + n2_rsrp);
                    if (n2_rsrp >= -140 &&
                            n2_rsrp <= -50 &&
                            strN2_rsrp.length() <= 4) {
                        body_data.put(LOG_N2_RSRP, strN2_rsrp);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N2-RSRP is invalid.");
                    }

                    /* N2-RSRQ */
                    int n2_rsrq = logData.areaQualityInfo.cellularData4G.neighborCellList.get(1).rsrq;
                    String strN2_rsrq = String.valueOf(n2_rsrq);
                    Log.d(TAG, "createBodyLogData(): N2-RSRQ = " + n2_rsrq);
                    if (n2_rsrq >= -32 &&
                            n2_rsrq <= 0 &&
                            strN2_rsrq.length() <= 3) {
                        body_data.put(LOG_N2_RSRQ, strN2_rsrq);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N2-RSRQ is invalid.");
                    }
                }
            }
        }

        /* 国コード */
        Log.d(TAG, "国コード");
        // The MCC is accepted in either of two ranges, 200 to 799 or 900 to 999. So 440 is written
        // and 850 is dropped.
        if (CMLogFormatCheck.checkCMLogParams(logData.result.mMCC, 200, 799, 10) ||
                CMLogFormatCheck.checkCMLogParams(logData.result.mMCC, 900, 999, 10)) {
            body_data.put(LOG_MCC, convertStr(LOG_MCC, logData.result.mMCC));
        }
        Log.d(TAG, "mcc_code : " + logData.result.mMCC);
        /* 事業者コード */
        Log.d(TAG, "事業者コード");
        if (CMLogFormatCheck.checkCMLogParams(logData.result.mMNC, 0, 999, 10)) {
            body_data.put(LOG_MNC, convertStr(LOG_MNC, logData.result.mMNC));
        }
        Log.d(TAG, "logData.result.mMNC : " + logData.result.mMNC);

        Log.d(TAG, "HDフラグ");
        // Uses the start and end systems already computed above, after the foreign-code mapping
        // and the deterioration-10 override. This block has to stay after those two.
        hd_flag = getHdFlag(start_comm_system, end_comm_system);
        if (CMLogFormatCheck.checkCMLogParams(hd_flag, 0, 99, 2)) {
            body_data.put(LOG_HD_FLAG, convertStr(LOG_HD_FLAG, String.valueOf(hd_flag)));
        }
        Log.d(TAG, "HD_FLAG: " + hd_flag);

        Log.d(TAG, "GPS測位設定");
        // The GPS and Wi-Fi settings are written as 1 or 0 with no check, so these two columns are
        // filled for every row that has the columns enabled.
        int setting_gps = logData.result.mGPSEnable ? 1 : 0;
        body_data.put(LOG_SETTING_GPS, convertStr(LOG_SETTING_GPS, setting_gps));
        Log.d(TAG, "setting_gps : " + setting_gps);
        Log.d(TAG, "Wi-Fi設定");

        int mWiFiSetting = logData.result.mWiFiSetting ? 1 : 0;
        body_data.put(LOG_SETTING_WIFI, convertStr(LOG_SETTING_WIFI, mWiFiSetting));
        Log.d(TAG, "mWiFiSetting : " + mWiFiSetting);

        Log.d(TAG, "AntennaPict");
        // The antenna level is computed from the result's raw mStartCommSystem, not from the
        // mapped start_comm_system above. It is accepted from 0 to 4.
        int antennaPict = SystemServices.getAntennaPict(logData.result.mStartCommSystem, logData.areaQualityInfo);
        boolean paramCheckPict = CMLogFormatCheck.checkCMLogParams(antennaPict, 0, 4, 1);
        if (paramCheckPict) {
            body_data.put(LOG_ANTENNA_PICT, convertStr(LOG_ANTENNA_PICT, antennaPict));
        }
        Log.d(TAG, "createBodyLogData(): antennaPict = " + antennaPict + " paramCheck=" + paramCheckPict);

        Log.d(TAG, "無線リンク確立情報");
        // Radio-link activity is accepted from 0 to 4 and phone activity from 0 to 3.
        boolean paramCheckDataActivity = CMLogFormatCheck.checkCMLogParams(logData.result.mDataActivity, 0, 4, 1);
        if (paramCheckDataActivity) {
            body_data.put(LOG_DATA_ACTIVITY, convertStr(LOG_DATA_ACTIVITY, logData.result.mDataActivity));
        }
        Log.d(TAG, "logData.result.mDataActivity : " + logData.result.mDataActivity + " paramCheck:" + paramCheckDataActivity);

        Log.d(TAG, "音声通話状態");
        boolean paramCheckPhonActivity = CMLogFormatCheck.checkCMLogParams(logData.result.mPhoneActivity, 0, 3, 1);
        if (paramCheckPhonActivity) {
            body_data.put(LOG_PHONE_ACTIVITY, convertStr(LOG_PHONE_ACTIVITY, logData.result.mPhoneActivity));
        }
        Log.d(TAG, "logData.result.mPhoneActivity : " + logData.result.mPhoneActivity + " paramCheck:" + paramCheckPhonActivity);

        if (logData.areaQualityInfo.pressureData != null) {

            BigDecimal bd_pressure = new BigDecimal(logData.areaQualityInfo.pressureData.pressure);
            // FLOOR keeps 4 decimals, so 1013.25678 becomes 1013.2567. toPlainString keeps an
            // exponent out of the cell.
            bd_pressure = bd_pressure.setScale(4, RoundingMode.FLOOR);
            double pressure = bd_pressure.doubleValue();

            /* Pressure */
            Log.d(TAG, "createBodyLogData(): Pressure = " + pressure);
            if (CMLogFormatCheck.checkCMLogParams(pressure, 0.0, 9999.9999, 9)) {
                body_data.put(LOG_PRESSURE, bd_pressure.toPlainString());
            } else {
                Log.d(TAG, "createBodyLogData(): Pressure is invalid.");
            }

            BigDecimal bd_trend = new BigDecimal(logData.areaQualityInfo.pressureData.trend);
            // The trend keeps 6 decimals and must be from 0 to 99.999999. Negative trends are left
            // out.
            bd_trend = bd_trend.setScale(6, RoundingMode.FLOOR);
            double trend = bd_trend.doubleValue();

            /* PressureTrend */
            Log.d(TAG, "createBodyLogData(): PressureTrend = " + trend);
            if (CMLogFormatCheck.checkCMLogParams(trend, 0.0, 99.999999, 9)) {
                body_data.put(LOG_PRESSURE_TREND, bd_trend.toPlainString());
            } else {
                Log.d(TAG, "createBodyLogData(): Pressure Trend is invalid.");
            }
        }

        Log.d(TAG, "APN");
        boolean paramCheckApn = CMLogFormatCheck.checkCMLogParams(logData.result.mAPN, 30, "UTF-8");
        if (paramCheckApn) {
            body_data.put(LOG_APN, convertStr(LOG_APN, logData.result.mAPN));
        }
        Log.d(TAG, "logData.result.mAPN : " + logData.result.mAPN + " paramCheck:" + paramCheckApn);

        if (CommonUtils.isLqcAvailable()) {
            String measurementId = SharedPreferencesUtils.getLqcMeasurementId(mContext);
            // The measurement ID is accepted only at exactly 20 characters. The comment is
            // accepted only when it is non-empty and at most 60 bytes once encoded as UTF-8.
            if (TextUtils.isEmpty(measurementId) || measurementId.length() != 20) {
                Log.d(TAG, "createBodyLogData(): Measurement ID is invalid.");
            } else {
                body_data.put(LOG_MEASUREMENT_ID, convertStr(LOG_MEASUREMENT_ID, measurementId));
            }

            String comment = SharedPreferencesUtils.getLqcMeasurementComment(mContext);
            if (TextUtils.isEmpty(comment)
                    || comment.getBytes(StandardCharsets.UTF_8).length > 60) {
                Log.d(TAG, "createBodyLogData(): Measurement comment is invalid.");
            } else {
                body_data.put(LOG_MEASUREMENT_COMMENT, convertStr(LOG_MEASUREMENT_COMMENT, comment));
            }
        }

        if (location != null && GPS_MODE.equals(location.locationMode)) {
            Log.d(TAG, "GPS時刻");
            // The location time is written only when the mode is exactly "GPS". TimeUtils formats
            // the timestamp and checkDateHundredMillisecond validates it.
            String timeStamp = TimeUtils.getTimeStringFlatHundredMillis(location.time);
            boolean paramCheckGnssTimeCurrent = CMLogFormatCheck.checkDateHundredMillisecond(timeStamp);
            if (paramCheckGnssTimeCurrent) {
                body_data.put(LOG_GPS_DATA_TIME, convertStr(LOG_GPS_DATA_TIME, timeStamp));
            }
            Log.d(TAG, "locationData.time : " + timeStamp + " paramCheck:" + paramCheckGnssTimeCurrent);
        }

        Log.d(TAG, "直近発生イベント");
        if (logData.result.recentOccurrenceEvent != null) {
            // Integer.parseInt throws NumberFormatException out of this method for non-numeric
            // text. Nothing here catches it, so the event must be a decimal string.
            boolean paramCheckRecentOccurrenceEvent = CMLogFormatCheck.checkCMLogParams(Integer.parseInt(logData.result.recentOccurrenceEvent), 0, 999, 3);
            Log.d(TAG, "logData.result.recentOccurrenceEvent : " + logData.result.recentOccurrenceEvent + " paramCheck:" + paramCheckRecentOccurrenceEvent);
            if (paramCheckRecentOccurrenceEvent) {
                body_data.put(LOG_RECENT_OCCURRENCE_EVENT, convertStr(LOG_RECENT_OCCURRENCE_EVENT, logData.result.recentOccurrenceEvent));
                Log.d(TAG, "イベント発生後経過時間");
                if (logData.result.occurrenceEventElapsedTime != null) {

                    // An elapsed time in range is truncated to one decimal, so 12.38 becomes
                    // "12.3". Any value outside 0 to 99999.9, negative ones included, is written
                    // as "99999.9". The elapsed time is written only when the event itself passed
                    // its check.
                    boolean paramCheckOccurEventTime = CMLogFormatCheck.checkCMLogParams(logData.result.occurrenceEventElapsedTime.doubleValue(), 0.0, 99999.9);
                    if (paramCheckOccurEventTime) {
                        body_data.put(LOG_OCCURRENCE_EVENT_ELAPSED_TIME, convertStr(LOG_OCCURRENCE_EVENT_ELAPSED_TIME, new BigDecimal(logData.result.occurrenceEventElapsedTime.doubleValue()).setScale(1, RoundingMode.DOWN).toPlainString()));
                    } else {
                        Log.d(TAG, "error - Out of range.");
                        body_data.put(LOG_OCCURRENCE_EVENT_ELAPSED_TIME, convertStr(LOG_OCCURRENCE_EVENT_ELAPSED_TIME, String.valueOf(99999.9)));
                    }
                    Log.d(TAG, "logData.result.occurrenceEventElapsedTime : " + logData.result.occurrenceEventElapsedTime + " paramCheck:" + paramCheckOccurEventTime);

                } else {
                    Log.d(TAG, "error - logData.result.occurrenceEventElapsedTime is null.");
                }
            }
        } else {
            Log.d(TAG, "error - logData.result.recentOccurrenceEvent is null.");
        }

        Log.d(TAG, "ServiceState（検出前）");
        // The before and after service states and network systems are each accepted from 0 to 99.
        // The after state is read from areaQualityInfo.serviceState.
        boolean parmCheckServiceStateBefor = CMLogFormatCheck.checkCMLogParams(logData.result.serviceStateBeforeOutOfService, 0, 99, 2);
        if (parmCheckServiceStateBefor) {
            body_data.put(LOG_SERVICE_STATE_BEFORE_OUT_OF_SERVICE, convertStr(LOG_SERVICE_STATE_BEFORE_OUT_OF_SERVICE, logData.result.serviceStateBeforeOutOfService));
        }
        Log.d(TAG, "logData.result.serviceStateBeforeOutOfService : " + logData.result.serviceStateBeforeOutOfService + " paramCheck:" + parmCheckServiceStateBefor);

        if (logData.areaQualityInfo != null) {
            Log.d(TAG, "ServiceState（検出後）");
            boolean paramCheckServiceStateAfter = CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.serviceState, 0, 99, 2);
            if (paramCheckServiceStateAfter) {
                body_data.put(LOG_SERVICE_STATE_AFTER_OUT_OF_SERVICE, convertStr(LOG_SERVICE_STATE_AFTER_OUT_OF_SERVICE, logData.areaQualityInfo.serviceState));
            }
            Log.d(TAG, "createBodyLogData():logData.areaQualityInfo.serviceState = " + logData.result.serviceStateAfterOutOfService + " paramCheck=" + paramCheckServiceStateAfter);
        }

        Log.d(TAG, "通信システム（検出前）");
        boolean paramCheckNetworkBefor = CMLogFormatCheck.checkCMLogParams(logData.result.networkSystemBeforeOutOfService, 0, 99, 2);
        if (paramCheckNetworkBefor) {
            body_data.put(LOG_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE, convertStr(LOG_NETWORK_SYSTEM_BEFORE_OUT_OF_SERVICE, logData.result.networkSystemBeforeOutOfService));
        }
        Log.d(TAG, "logData.result.networkSystemBeforeOutOfService : " + logData.result.networkSystemBeforeOutOfService + " paramCheck:" + paramCheckNetworkBefor);

        Log.d(TAG, "通信システム（検出後）");
        boolean paramCheckNetworkAfter = CMLogFormatCheck.checkCMLogParams(logData.result.networkSystemAfterOutOfService, 0, 99, 2);
        if (paramCheckNetworkAfter) {
            body_data.put(LOG_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE, convertStr(LOG_NETWORK_SYSTEM_AFTER_OUT_OF_SERVICE, logData.result.networkSystemAfterOutOfService));
        }
        Log.d(TAG, "logData.result.networkSystemAfterOutOfService : " + logData.result.networkSystemAfterOutOfService + " paramCheck:" + paramCheckNetworkAfter);

        if (logData.areaQualityInfo.cellularData4G != null) {
            Log.d(TAG, "LTE_EARFCN(start) : " + logData.areaQualityInfo.cellularData4G.earfcn);
            // The start and end EARFCN columns both take the same single earfcn value, accepted
            // from 1 to 262143.
            if (CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.cellularData4G.earfcn, 1, 262143, 7)) {
                body_data.put(LOG_START_LTE_EARFCN, convertStr(LOG_START_LTE_EARFCN, logData.areaQualityInfo.cellularData4G.earfcn));
            } else {
                Log.d(TAG, "error - Invalid value.");
            }
            Log.d(TAG, "LTE_EARFCN(end) : " + logData.areaQualityInfo.cellularData4G.earfcn);
            if (CMLogFormatCheck.checkCMLogParams(logData.areaQualityInfo.cellularData4G.earfcn, 1, 262143, 7)) {
                body_data.put(LOG_END_LTE_EARFCN, convertStr(LOG_END_LTE_EARFCN, logData.areaQualityInfo.cellularData4G.earfcn));
            } else {
                Log.d(TAG, "error - Invalid value.");
            }
        }

        String tlsSessionEstime = TimeUtils.getTimeStringFlatMillis(logData.result.tlsSessionEstablishmentTime);
        Log.d(TAG, "createBodyLogData(): TLS session establishment time = " + tlsSessionEstime);
        // TimeUtils.getTimeStringFlatMillis formats the TLS time, and checkDateMillisecond must
        // accept it, so a millisecond-precision timestamp is expected here.
        if (CMLogFormatCheck.checkDateMillisecond(tlsSessionEstime)) {
            body_data.put(LOG_TLS_SESSION_ESTABLISHMENT_TIME, tlsSessionEstime);
        } else {
            Log.d(TAG, "createBodyLogData(): TLS session establishment time is invalid.");
        }

        // The value is divided by 1000 and written with String.valueOf, with no fixed decimals. So
        // 1500 becomes "1.5", 250 becomes "0.25", and 99999999 becomes "99999.999", which is the
        // largest accepted.
        double connectionEstablishTime = logData.result.connectionEstablishmentTime / 1000.0;
        String connectionEstablishTimeStr = String.valueOf(connectionEstablishTime);
        Log.d(TAG, "createBodyLogData(): Connection establishment time = " + connectionEstablishTimeStr);
        if (connectionEstablishTime >= 0.0
                && connectionEstablishTime <= 99999.999
                && connectionEstablishTimeStr.length() <= 9) {
            body_data.put(LOG_CONNECTION_ESTABLISHMENT_TIME, connectionEstablishTimeStr);
        } else {
            Log.d(TAG, "createBodyLogData(): Connection establishment time is invalid.");
        }

        // RTT uses the same conversion and limits as the connection establishment time.
        double rtt = logData.result.rtt / 1000.0;
        String rttStr = String.valueOf(rtt);
        Log.d(TAG, "createBodyLogData(): RTT = " + rttStr);
        if (rtt >= 0.0
                && rtt <= 99999.999
                && rttStr.length() <= 9) {
            body_data.put(LOG_RTT, rttStr);
        } else {
            Log.d(TAG, "createBodyLogData(): RTT is invalid.");
        }

        // ステータスコード4の場合はプロトコル99を出力する
        int autoLogProtocol = 0;
        // Status code 4 forces protocol 99. Otherwise the protocol comes from
        // paramAutoLogProtocol, which is written only when it is from 0 to 99.
        if (logData.result.mStatusCode == 4) {
            autoLogProtocol = 99;
        } else {
            autoLogProtocol = mCatalogParameter.paramAutoLogProtocol;
        }
        String autoLogProtocolStr = String.valueOf(autoLogProtocol);
        Log.d(TAG, "createBodyLogData(): Auto log protocol = " + autoLogProtocolStr);
        if (autoLogProtocol >= 0
                && autoLogProtocol <= 99
                && autoLogProtocolStr.length() <= 2) {
            body_data.put(LOG_AUTO_LOG_PROTOCOL, autoLogProtocolStr);
        } else {
            Log.d(TAG, "createBodyLogData(): Auto log protocol is invalid.");
        }

        if (logData.result.batteryInfo != null) {
            int batteryLevel = logData.result.batteryInfo.getBatteryLevel();
            String batteryLevelStr = String.valueOf(batteryLevel);
            Log.d(TAG, "createBodyLogData(): Battery level = " + batteryLevel);
            // Battery level is accepted from 0 to 100. Status and plugged state are accepted from
            // 0 to 99 each.
            if (batteryLevel >= 0 &&
                    batteryLevel <= 100 &&
                    batteryLevelStr.length() <= 3) {
                body_data.put(LOG_BATTERY_LEVEL, batteryLevelStr);
            } else {
                Log.d(TAG, "createBodyLogData(): Battery level is invalid.");
            }

            int batteryStatus = logData.result.batteryInfo.getBatteryStatus();
            String batteryStatusStr = String.valueOf(batteryStatus);
            Log.d(TAG, "createBodyLogData(): Battery status = " + batteryStatus);
            if (batteryStatus >= 0 &&
                    batteryStatus <= 99 &&
                    batteryStatusStr.length() <= 2) {
                body_data.put(LOG_BATTERY_STATUS, batteryStatusStr);
            } else {
                Log.d(TAG, "createBodyLogData(): Battery status is invalid.");
            }

            int batteryPlugged = logData.result.batteryInfo.getBatteryPlugged();
            String batteryPluggedStr = String.valueOf(batteryPlugged);
            Log.d(TAG, "createBodyLogData(): Battery plugged = " + batteryPlugged);
            if (batteryPlugged >= 0 &&
                    batteryPlugged <= 99 &&
                    batteryPluggedStr.length() <= 2) {
                body_data.put(LOG_BATTERY_PLUGGED, batteryPluggedStr);
            } else {
                Log.d(TAG, "createBodyLogData(): Battery plugged is invalid.");
            }

            int batteryTemperature = logData.result.batteryInfo.getBatteryTemperature();
            Log.d(TAG, "createBodyLogData(): Battery temperature = " + batteryTemperature);
            // Integer.MIN_VALUE marks a missing temperature. Other values are tenths divided by 10
            // and truncated, so 325 becomes "32.5" and -55 becomes "-5.5"; only -30.0 to 70.0 is
            // written.
            if (batteryTemperature != Integer.MIN_VALUE) {
                String batteryTemperatureStr = BigDecimal.valueOf(batteryTemperature).divide(BigDecimal.valueOf(10L), 1, RoundingMode.DOWN).toPlainString();
                double temperature = Double.parseDouble(batteryTemperatureStr);
                if (temperature >= -30.0 &&
                        temperature <= 70.0 &&
                        batteryTemperatureStr.length() <= 5) {
                    body_data.put(LOG_BATTERY_TEMPERATURE, batteryTemperatureStr);
                } else {
                    Log.d(TAG, "createBodyLogData(): Battery temperature is invalid.");
                }
            } else {
                Log.d(TAG, "createBodyLogData(): Battery temperature is invalid.");
            }
        } else {
            Log.d(TAG, "createBodyLogData(): BatteryInfo is null.");
        }

        if (logData.areaQualityInfo.cellularData5G != null) {
            /* SS-RSRP */
            String ssRsrpAveStr = new BigDecimal(logData.areaQualityInfo.cellularData5G.ssRsrp).setScale(1, RoundingMode.HALF_UP).toPlainString();
            double ssRsrpAve = Double.parseDouble(ssRsrpAveStr);
            Log.d(TAG, "createBodyLogData(): SS_RSRP(ave) = " + ssRsrpAve);
            if (ssRsrpAve >= -140.0 &&
                    ssRsrpAve <= -44.0 &&
                    ssRsrpAveStr.length() <= 6) {
                body_data.put(LOG_SS_RSRP_AVE, ssRsrpAveStr);
            } else {
                Log.d(TAG, "createBodyLogData(): SS_RSRP(ave) is invalid.");
            }

            /* SS-RSRQ */
            String ssRsrqAvestr = new BigDecimal(logData.areaQualityInfo.cellularData5G.ssRsrq).setScale(1, RoundingMode.HALF_UP).toPlainString();
            double ssRsrqAve = Double.parseDouble(ssRsrqAvestr);
            Log.d(TAG, "createBodyLogData(): SS_RSRQ(ave) = " + ssRsrqAve);
            if (ssRsrqAve >= -43.0 &&
                    ssRsrqAve <= 20.0 &&
                    ssRsrqAvestr.length() <= 6) {
                body_data.put(LOG_SS_RSRQ_AVE, ssRsrqAvestr);
            } else {
                Log.d(TAG, "createBodyLogData(): SS_RSRQ(ave) is invalid.");
            }

            /* SS-SINR */
            String ssSinrAveStr = new BigDecimal(logData.areaQualityInfo.cellularData5G.ssSinr).setScale(1, RoundingMode.HALF_UP).toPlainString();
            double ssSinrAve = Double.parseDouble(ssSinrAveStr);
            Log.d(TAG, "createBodyLogData(): SS_SINR(ave) = " + ssSinrAve);
            if (ssSinrAve >= -23.0 &&
                    ssSinrAve <= 40.0 &&
                    ssSinrAveStr.length() <= 6) {
                body_data.put(LOG_SS_SINR_AVE, ssSinrAveStr);
            } else {
                Log.d(TAG, "createBodyLogData(): SS_SINR(ave) is invalid.");
            }

            /* CSI_RSRP */
            int csiRsrp = logData.areaQualityInfo.cellularData5G.csiRsrp;
            String csiRsrpstr = String.valueOf(csiRsrp);
            Log.d(TAG, "createBodyLogData(): CSI_RSRP(ave) = " + csiRsrp);
            // The CSI values are integers written as-is. Their ranges are -140 to -44, -20 to -3
            // and -23 to 23, and the 6-character limit is looser than the ranges.
            if (csiRsrp >= -140 &&
                    csiRsrp <= -44 &&
                    csiRsrpstr.length() <= 6) {
                body_data.put(LOG_CSI_RSRP_AVE, csiRsrpstr);
            } else {
                Log.d(TAG, "createBodyLogData(): CSI_RSRP(ave) is invalid.");
            }

            /* CSI_RSRQ */
            int csiRsrq = logData.areaQualityInfo.cellularData5G.csiRsrq;
            String csiRsrqstr = String.valueOf(csiRsrq);
            Log.d(TAG, "createBodyLogData(): CSI_RSRQ(ave) = " + csiRsrq);
            if (csiRsrq >= -20 &&
                    csiRsrq <= -3 &&
                    csiRsrqstr.length() <= 6) {
                body_data.put(LOG_CSI_RSRQ_AVE, csiRsrqstr);
            } else {
                Log.d(TAG, "createBodyLogData(): CSI_RSRQ(ave) is invalid.");
            }
            /* CSI_SINR */
            int csiSinr = logData.areaQualityInfo.cellularData5G.csiSinr;
            String csiSinrstr = String.valueOf(csiSinr);
            Log.d(TAG, "createBodyLogData(): CSI_SINR(ave) = " + csiSinr);
            if (csiSinr >= -23 &&
                    csiSinr <= 23 &&
                    csiSinrstr.length() <= 6) {
                body_data.put(LOG_CSI_SINR_AVE, csiSinrstr);
            } else {
                Log.d(TAG, "createBodyLogData(): CSI_SINR(ave) is invalid.");
            }
        }

        // The network mode is written only on API levels up to Build.VERSION_CODES.R.
        // TelephonyUtils converts it first, and the result is accepted from 0 to 99.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            int networkMode = TelephonyUtils.convertPreferredNetworkModeForCheckerLog(logData.result.networkMode);
            Log.d(TAG, "createBodyLogData(): Network Mode = " + networkMode);
            String networkModeStr = String.valueOf(networkMode);
            if (networkMode >= 0 &&
                    networkMode <= 99 &&
                    networkModeStr.length() <= 2) {
                body_data.put(LOG_NETWORK_MODE, networkModeStr);
            } else {
                Log.d(TAG, "createBodyLogData(): Network Mode is invalid.");
            }
        }

        if (logData.areaQualityInfo.cellularData5G != null) {
            /* nrNciStart */
            long nrNciStart = logData.areaQualityInfo.cellularData5G.nci;
            Log.d(TAG, "createBodyLogData(): nrNciStart = " + nrNciStart);
            String nrNciStartStr = String.valueOf(nrNciStart);
            // The NCI must fit 36 bits (0 to 68719476735) and the NR PCI must be 0 to 1007. The
            // ARFCN only has to be non-negative and at most 10 digits.
            if (nrNciStart >= 0L &&
                    nrNciStart <= 68719476735L &&
                    nrNciStartStr.length() <= 11) {
                body_data.put(LOG_NR_NCI_START, nrNciStartStr);
            } else {
                Log.d(TAG, "createBodyLogData(): nrNciStart is invalid.");
            }

            /* nrPciStart */
            long nrPciStart = logData.areaQualityInfo.cellularData5G.pci;
            Log.d(TAG, "createBodyLogData(): nrPciStart = " + nrPciStart);
            String nrPciStartStr = String.valueOf(nrPciStart);
            if (nrPciStart >= 0L &&
                    nrPciStart <= 1007L &&
                    nrPciStartStr.length() <= 4) {
                body_data.put(LOG_NR_PCI_START, nrPciStartStr);
            } else {
                Log.d(TAG, "createBodyLogData(): nrPciStart is invalid.");
            }

            /* nrarfcnStart */
            long nrarfcnStart = logData.areaQualityInfo.cellularData5G.nrarfcn;
            Log.d(TAG, "createBodyLogData(): nrarfcnStart = " + nrarfcnStart);
            String nrarfcnStartStr = String.valueOf(nrarfcnStart);
            if (nrarfcnStart >= 0L &&
                    nrarfcnStartStr.length() <= 10) {
                body_data.put(LOG_NR_ARFCN_START, nrarfcnStartStr);
            } else {
                Log.d(TAG, "createBodyLogData(): nrarfcnStart is invalid.");
            }
        }

        String phoneNumber = TelephonyUtils.getPhoneNumber(mContext);
        Log.d(TAG, "createBodyLogData(): MDN = " + phoneNumber);
        // The phone number from TelephonyUtils is written only when it is non-empty and at most 14
        // characters long.
        if (TextUtils.isEmpty(phoneNumber)
                || phoneNumber.length() > 14) {
            Log.d(TAG, "createBodyLogData(): MDN is invalid.");
        } else {
            body_data.put(LOG_MDN, phoneNumber);
        }

        /* OverrideNetworkTypeStart */
        Log.d(TAG, "createBodyLogData(): overrideNetworkTypeStart = " + logData.result.overrideNetworkTypeStart);
        String overrideNetworkTypeStartStr = String.valueOf(logData.result.overrideNetworkTypeStart);
        // The override network types at start and end are accepted from 0 to 999.
        if (logData.result.overrideNetworkTypeStart >= 0 &&
                logData.result.overrideNetworkTypeStart <= 999 &&
                overrideNetworkTypeStartStr.length() <= 3) {
            body_data.put(LOG_OVERRIDE_NETWORK_TYPE_START, overrideNetworkTypeStartStr);
        } else {
            Log.d(TAG, "createBodyLogData(): overrideNetworkTypeStart is invalid.");
        }

        /* OverrideNetworkTypeEnd */
        Log.d(TAG, "createBodyLogData(): overrideNetworkTypeEnd = " + logData.result.overrideNetworkTypeEnd);
        String overrideNetworkTypeEndStr = String.valueOf(logData.result.overrideNetworkTypeEnd);
        if (logData.result.overrideNetworkTypeEnd >= 0 &&
                logData.result.overrideNetworkTypeEnd <= 999 &&
                overrideNetworkTypeEndStr.length() <= 3) {
            body_data.put(LOG_OVERRIDE_NETWORK_TYPE_END, overrideNetworkTypeEndStr);
        } else {
            Log.d(TAG, "createBodyLogData(): overrideNetworkTypeEnd is invalid.");
        }

        /* linkDownstreamBandwidthKbpsStart */
        Log.d(TAG, "createBodyLogData(): linkDownstreamBandwidthKbpsStart = " + logData.result.linkDownstreamBandwidthKbpsStart);
        String linkDownstreamBandwidthKbpsStartStr = String.valueOf(logData.result.linkDownstreamBandwidthKbpsStart);
        // Downstream bandwidth has no upper value check, only non-negative and at most 10
        // characters.
        if (logData.result.linkDownstreamBandwidthKbpsStart >= 0 &&
                linkDownstreamBandwidthKbpsStartStr.length() <= 10) {
            body_data.put(LOG_LINK_DOWNSTREAM_BANDWIDTH_KBPS_START, linkDownstreamBandwidthKbpsStartStr);
        } else {
            Log.d(TAG, "createBodyLogData(): linkDownstreamBandwidthKbpsStart is invalid.");
        }

        /* linkDownstreamBandwidthKbpsEnd */
        Log.d(TAG, "createBodyLogData(): linkDownstreamBandwidthKbpsEnd = " + logData.result.linkDownstreamBandwidthKbpsEnd);
        String linkDownstreamBandwidthKbpsEndStr = String.valueOf(logData.result.linkDownstreamBandwidthKbpsEnd);
        if (logData.result.linkDownstreamBandwidthKbpsEnd >= 0 &&
                linkDownstreamBandwidthKbpsEndStr.length() <= 10) {
            body_data.put(LOG_LINK_DOWNSTREAM_BANDWIDTH_KBPS_END, linkDownstreamBandwidthKbpsEndStr);
        } else {
            Log.d(TAG, "createBodyLogData(): linkDownstreamBandwidthKbpsEnd is invalid.");
        }

        /* altitude */
        if (location != null && location.hasAltitude) {
            // The cast drops the fraction, so 35.9 becomes 35. Negative altitudes fail the check
            // and leave the column empty.
            long altitude = (long) location.altitude;
            String altitudeStr = String.valueOf(altitude);
            Log.d(TAG, "createBodyLogData(): Altitude = " + altitude);
            if (altitude >= 0L &&
                    altitude <= 9999999999L &&
                    altitudeStr.length() <= 10) {
                body_data.put(LOG_ALTITUDE, altitudeStr);
            } else {
                Log.d(TAG, "createBodyLogData(): Altitude is invalid.");
            }
        }

        if (logData.areaQualityInfo.cellularData5G != null) {
            int nrTac = logData.areaQualityInfo.cellularData5G.tac;
            Log.d(TAG, "createBodyLogData(): nrTac = " + nrTac);
            String nrTacStr = String.valueOf(nrTac);
            // The NR TAC must be non-negative and at most 8 characters long.
            if (nrTac >= 0 &&
                    nrTacStr.length() <= 8) {
                body_data.put(LOG_NR_TAC, nrTacStr);
            } else {
                Log.d(TAG, "createBodyLogData(): nrTac is invalid.");
            }
        }

        Log.d(TAG, "createBodyLogData(): NR Mode Switch = " + logData.result.nrModeSwitch);
        String nrModeSwitchStr = String.valueOf(logData.result.nrModeSwitch);
        // The mode switch value is accepted from 0 to 99, because the length limit of 2 caps it.
        if (logData.result.nrModeSwitch >= 0 &&
                nrModeSwitchStr.length() <= 2) {
            body_data.put(LOG_NR_MODE_SWITCH, nrModeSwitchStr);
        } else {
            Log.d(TAG, "createBodyLogData(): NR Mode Switch is invalid.");
        }

        if (logData.areaQualityInfo.cellularData4G != null) {
            if (logData.areaQualityInfo.cellularData4G.neighborCellList != null) {
                // N3 fills its registered, PCI, RSRP and RSRQ columns only when the LTE neighbour
                // list has at least three entries. The limits are the same as for N1 and N2.
                if (logData.areaQualityInfo.cellularData4G.neighborCellList.size() >= 3) {
                    /* N3-Registered */
                    int n3_registered = logData.areaQualityInfo.cellularData4G.neighborCellList.get(2).isRegistered ? 1 : 0;
                    Log.d(TAG, "createBodyLogData(): N3-Registered = " + n3_registered);
                    body_data.put(LOG_N3_REGISTERED, String.valueOf(n3_registered));

                    /* N3-PCI */
                    int n3_pci = logData.areaQualityInfo.cellularData4G.neighborCellList.get(2).pci;
                    String strN3_pci = String.valueOf(n3_pci);
                    Log.d(TAG, "createBodyLogData(): N3-PCI = " + n3_pci);
                    if (n3_pci >= 0 &&
                            n3_pci <= 999 &&
                            strN3_pci.length() <= 3) {
                        body_data.put(LOG_N3_PCI, strN3_pci);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N3-PCI is invalid.");
                    }

                    /* N3-RSRP */
                    int n3_rsrp = logData.areaQualityInfo.cellularData4G.neighborCellList.get(2).rsrp;
                    String strN3_rsrp = String.valueOf(n3_rsrp);
                    Log.d(TAG, "createBodyLogData(): N3-RSRP = " + n3_rsrp);
                    if (n3_rsrp >= -140 &&
                            n3_rsrp <= -50 &&
                            strN3_rsrp.length() <= 4) {
                        body_data.put(LOG_N3_RSRP, strN3_rsrp);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N3-RSRP is invalid.");
                    }

                    /* N3-RSRQ */
                    int n3_rsrq = logData.areaQualityInfo.cellularData4G.neighborCellList.get(2).rsrq;
                    String strN3_rsrq = String.valueOf(n3_rsrq);
                    Log.d(TAG, "createBodyLogData(): N3-RSRQ = " + n3_rsrq);
                    if (n3_rsrq >= -32 &&
                            n3_rsrq <= 0 &&
                            strN3_rsrq.length() <= 3) {
                        body_data.put(LOG_N3_RSRQ, strN3_rsrq);
                    } else {
                        Log.d(TAG, "createBodyLogData(): N3-RSRQ is invalid.");
                    }
                }
            }
        }

        // Parallel key arrays let one loop fill up to three NR neighbours. Index i picks both the
        // list entry and the key, so a list of two entries fills N1 and N2 and leaves N3 empty.
        if (logData.areaQualityInfo.cellularData5G != null && logData.areaQualityInfo.cellularData5G.neighborCellList != null) {
            String nrRegistered[] = {LOG_NR_N1_REGISTERED, LOG_NR_N2_REGISTERED, LOG_NR_N3_REGISTERED};
            String nrPCI[] = {LOG_NR_N1_PCI, LOG_NR_N2_PCI, LOG_NR_N3_PCI};
            String nrCSIRsrp[] = {LOG_NR_N1_CSI_RSRP, LOG_NR_N2_CSI_RSRP, LOG_NR_N3_CSI_RSRP};
            String nrCSIRsrq[] = {LOG_NR_N1_CSI_RSRQ, LOG_NR_N2_CSI_RSRQ, LOG_NR_N3_CSI_RSRQ};
            String nrSSRsrp[] = {LOG_NR_N1_SS_RSRP, LOG_NR_N2_SS_RSRP, LOG_NR_N3_SS_RSRP};
            String nrSSRsrq[] = {LOG_NR_N1_SS_RSRQ, LOG_NR_N2_SS_RSRQ, LOG_NR_N3_SS_RSRQ};

            for (int i = 0; i < 3; i++) {
                if (logData.areaQualityInfo.cellularData5G.neighborCellList.size() > i) {
                    /* Registered */
                    int nregistered = logData.areaQualityInfo.cellularData5G.neighborCellList.get(i).isRegistered ? 1 : 0;
                    Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-Registered = " + nregistered);
                    body_data.put(nrRegistered[i], String.valueOf(nregistered));
                    /* PCI */
                    int nrpci = logData.areaQualityInfo.cellularData5G.neighborCellList.get(i).pci;
                    String strNpci = String.valueOf(nrpci);
                    Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-PCI = " + nrpci);
                    if (nrpci >= 0 &&
                            nrpci <= 1007 &&
                            strNpci.length() <= 4) {
                        body_data.put(nrPCI[i], strNpci);
                    } else {
                        Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-PCI is invalid.");
                    }

                    /* csi-rsrp */
                    int nrcsii = logData.areaQualityInfo.cellularData5G.neighborCellList.get(i).csiRsrp;
                    String strNcsii = String.valueOf(nrcsii);
                    Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-CSI_RSRP = " + nrcsii);
                    if (nrcsii >= -140 &&
                            nrcsii <= -44 &&
                            strNcsii.length() <= 4) {
                        body_data.put(nrCSIRsrp[i], strNcsii);
                    } else {
                        Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-CSI_RSRP is invalid.");
                    }

                    /* csi-rsrq */
                    int nrcsiq = logData.areaQualityInfo.cellularData5G.neighborCellList.get(i).csiRsrq;
                    String strNcsiq = String.valueOf(nrcsiq);
                    Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-CSI_RSRQ = " + nrcsiq);
                    if (nrcsiq >= -20 &&
                            nrcsiq <= -3 &&
                            strNcsiq.length() <= 3) {
                        body_data.put(nrCSIRsrq[i], strNcsiq);
                    } else {
                        Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-CSI_RSRQ is invalid.");
                    }

                    /* ss-rsrp */
                    int nrssrp = logData.areaQualityInfo.cellularData5G.neighborCellList.get(i).ssRsrp;
                    String strssrp = String.valueOf(nrssrp);
                    Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-SS_RSRP = " + nrssrp);
                    if (nrssrp >= -140 &&
                            nrssrp <= -44 &&
                            strssrp.length() <= 4) {
                        body_data.put(nrSSRsrp[i], strssrp);
                    } else {
                        Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-SS_RSRP is invalid.");
                    }

                    /* ss-rsrq */
                    int nrssrq = logData.areaQualityInfo.cellularData5G.neighborCellList.get(i).ssRsrq;
                    String strssrq = String.valueOf(nrssrq);
                    Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-SS_RSRQ= " + nrssrq);
                    if (nrssrq >= -43 &&
                            nrssrq <= 20 &&
                            strssrq.length() <= 3) {
                        body_data.put(nrSSRsrq[i], strssrq);
                    } else {
                        Log.d(TAG, "createBodyLogData(): NR_N" + (i + 1) + "-SS_RSRQ is invalid.");
                    }
                }
            }
        }

        String backlightStr = String.valueOf(logData.result.backlightState);
        Log.d(TAG, "createBodyLogData(): backlightState = " + logData.result.backlightState);
        // Backlight state is accepted as a single digit from 0 to 9.
        if (logData.result.backlightState >= 0 &&
                backlightStr.length() <= 1) {
            body_data.put(LOG_BACKLIGHT_STATE, backlightStr);
        } else {
            Log.d(TAG, "createBodyLogData(): Backlight state is invalid.");
        }

        // Send and receive times are rounded HALF_UP to one decimal, so 3.25 becomes "3.3". They
        // are accepted from 0 to 99999.9.
        String sendUseTimeSec = new BigDecimal(logData.result.sendUseTimeSec).setScale(1, RoundingMode.HALF_UP).toPlainString();
        double sendUseTimeD = Double.parseDouble(sendUseTimeSec);
        Log.d(TAG, "createBodyLogData(): sendUseTimeSec = " + sendUseTimeD);
        if (sendUseTimeD >= 0.0 &&
                sendUseTimeD <= 99999.9 &&
                sendUseTimeSec.length() <= 9) {
            body_data.put(LOG_SEND_USE_TIME_SEC, sendUseTimeSec);
        } else {
            Log.d(TAG, "createBodyLogData(): Send use time sec is invalid.");
        }

        String receiveUseTimeSec = new BigDecimal(logData.result.receiveUseTimeSec).setScale(1, RoundingMode.HALF_UP).toPlainString();
        double receiveUseTimeD = Double.parseDouble(receiveUseTimeSec);
        Log.d(TAG, "createBodyLogData(): receiveUseTimeSec = " + receiveUseTimeD);
        if (receiveUseTimeD >= 0.0 &&
                receiveUseTimeD <= 99999.9 &&
                receiveUseTimeSec.length() <= 9) {
            body_data.put(LOG_RECEIVE_USE_TIME_SEC, receiveUseTimeSec);
        } else {
            Log.d(TAG, "createBodyLogData(): Receive use time sec is invalid.");
        }

        double downloadTimeD = logData.result.downloadTimeMsec / 1000.0;
        // Milliseconds become seconds rounded HALF_UP to three decimals, keeping trailing zeros,
        // so 2500 becomes "2.500". The accepted range is 0 to 99999.999.
        String downloadTimeSecStr = new BigDecimal(downloadTimeD).setScale(3, RoundingMode.HALF_UP).toPlainString();
        double downloadTimeSec = Double.parseDouble(downloadTimeSecStr);
        Log.d(TAG, "createBodyLogData(): downloadTimeSec = " + downloadTimeSecStr);
        if (downloadTimeSec >= 0.0 &&
                downloadTimeSec <= 99999.999 &&
                downloadTimeSecStr.length() <= 9) {
            body_data.put(LOG_DOWNLOAD_TIME_SEC, downloadTimeSecStr);
        } else {
            Log.d(TAG, "createBodyLogData(): downloadTimeSec is invalid.");
        }

        long downloadDataKb = logData.result.downloadDataKb;
        Log.d(TAG, "createBodyLogData(): downloadDataKb = " + downloadDataKb);
        String downloadDataKbStr = String.valueOf(downloadDataKb);
        // Downloaded data is accepted from 0 to 999999, six digits at most.
        if (downloadDataKb >= 0L &&
                downloadDataKb <= 999999L &&
                downloadDataKbStr.length() <= 6) {
            body_data.put(LOG_DOWNLOAD_DATA_KB, downloadDataKbStr);
        } else {
            Log.d(TAG, "createBodyLogData(): downloadDataKb is invalid.");
        }

        return body_data;
    }


    /**
     * ログデータ作成(Wi-Fiログ)
     *
     * @return ログデータ
     */
    private HashMap<String, String> createBodyWifiLogData(CMLogData logData, MgrService.WiFiLogInfo wifiLogInfo) {
        // Builds the Wi-Fi row map from the common columns, intent extras in wifiLogInfo and the
        // result's AP lists. It also rebuilds the static AP column list that createWifiLog reads
        // right after this returns.
        Log.d(TAG, "---------- start - createBodyWifiLogData(GpsData, CMLogData, HashMap, WiFiLogInfo) ----------");

        // 共通の部分は事前に作成
        HashMap<String, String> body_data = createCommonLogData(logData, wifiLogInfo);

        if (wifiLogInfo != null) {
            // The connected BSSID and SSID come from the intent's string extras and are withheld
            // when getFamilyPolicy returns 2. The SSID here is checked with limit 20 under
            // Shift-JIS.
            if (SharedPreferencesUtils.getFamilyPolicy(mContext) != 2) {
                Log.d(TAG, "捕捉Wi-Fi_AP_BSSID");
                String wifi_connect_bssid = wifiLogInfo.intent.getStringExtra("wifi_connect_bssid");
                boolean paramCheckWifiConnectBssid = CMLogFormatCheck.checkCMLogParamsByBSSID(wifi_connect_bssid, 0, 255, 17);
                if (paramCheckWifiConnectBssid) {
                    body_data.put(LOG_WIFI_CONNECT_BSSID, convertStr(LOG_WIFI_CONNECT_BSSID, wifi_connect_bssid));
                }
                Log.d(TAG, "wifi_connect_bssid : " + wifi_connect_bssid + " paramCheck:" + paramCheckWifiConnectBssid);

                Log.d(TAG, "捕捉Wi-Fi_AP_SSID");
                String wifi_connect_ssid = wifiLogInfo.intent.getStringExtra("wifi_connect_ssid");
                boolean paramCheckWifiConnectSsid = CMLogFormatCheck.checkCMLogParams(wifi_connect_ssid, 20, "Shift-JIS");
                if (paramCheckWifiConnectSsid) {
                    body_data.put(LOG_WIFI_CONNECT_SSID, convertStr(LOG_WIFI_CONNECT_SSID, wifi_connect_ssid));
                }
                Log.d(TAG, "wifi_connect_ssid : " + wifi_connect_ssid + " paramCheck:" + paramCheckWifiConnectSsid);
            }
        } else {
            Log.d(TAG, "createBodyWifiLogData(): wifiLogInfo = null");
        }

        if (logData.result.wifiInfo != null) {
            Log.d(TAG, "捕捉Wi-Fi_AP_RSSI");
            int wifi_ap_rssi = logData.result.wifiInfo.getRssi();
            Log.d(TAG, "createBodyWifiLogData(): Capture Wi-Fi Ap Rssi = " + wifi_ap_rssi);

            // Wi-Fi RSSI is accepted from -999 to -1, so an RSSI of 0 is left out. Frequency is
            // accepted from 0 to 99999.
            if (CMLogFormatCheck.checkCMLogParams(wifi_ap_rssi, -999, -1, 4)) {
                body_data.put(LOG_WIFI_CONNECT_RSSI, convertStr(LOG_WIFI_CONNECT_RSSI, wifi_ap_rssi));
            } else {
                Log.w(TAG, "createBodyWifiLogData(): Capture Wi-Fi Ap Rssi is invalid.");
            }

            int wifi_ap_band = logData.result.wifiInfo.getFrequency();
            Log.d(TAG, "createBodyWifiLogData(): Capture Wi-Fi Ap Band = " + wifi_ap_band);
            if (CMLogFormatCheck.checkCMLogParams(wifi_ap_band, 0, 99999, 8)) {
                body_data.put(LOG_WIFI_CONNECT_BAND, convertStr(LOG_WIFI_CONNECT_BAND, wifi_ap_band));
            } else {
                Log.w(TAG, "createBodyWifiLogData(): Capture Wi-Fi Ap Band is invalid.");
            }
        }

        Log.d(TAG, "Wifi接続時間");
        if (wifiLogInfo != null) {
            String wifi_connect_time = wifiLogInfo.intent.getStringExtra("wifi_connect_time");
            // The connect-time extra is a text value. CMLogFormatCheck validates it with arguments
            // 3 and 1, and getStartDateTime_Other parses the same extra.
            boolean paramCheckWifiConnectTime = CMLogFormatCheck.checkCMLogParamsByTimeSSSM(wifi_connect_time, 3, 1);
            if (paramCheckWifiConnectTime) {
                body_data.put(LOG_WIFI_CONNECT_TIME, convertStr(LOG_WIFI_CONNECT_TIME, wifi_connect_time));
            }
            Log.d(TAG, "wifi_connect_time : " + wifi_connect_time + " paramCheck:" + paramCheckWifiConnectTime);
        } else {
            Log.d(TAG, "createBodyWifiLogData(): wifiLogInfo = null");
        }

        Log.d(TAG, "RSSI(Wifi切断)");
        if (wifiLogInfo != null) {
            // A missing extra yields Integer.MIN_VALUE, which fails the -999 to -1 check and
            // leaves the disconnect RSSI empty.
            int wifi_disconnect_rssi = wifiLogInfo.intent.getIntExtra("wifi_disconnect_rssi", Integer.MIN_VALUE);
            boolean paramCheckDiscRssi = CMLogFormatCheck.checkCMLogParams(wifi_disconnect_rssi, -999, -1, 4);
            if (paramCheckDiscRssi) {
                body_data.put(LOG_WIFI_DISCONNECT_RSSI, convertStr(LOG_WIFI_DISCONNECT_RSSI, wifi_disconnect_rssi));
            }
            Log.d(TAG, "wifi_disconnect_rssi : " + wifi_disconnect_rssi + " paramCheck:" + paramCheckDiscRssi);
        } else {
            Log.d(TAG, "createBodyWifiLogData(): wifiLogInfo = null");
        }

        Log.d(TAG, "干渉量(接続APの前後20MHz以内のAP数)");
        int mAccessPointCount = logData.result.mAccessPointCount;
        // The access-point count and disconnection count are each accepted from 0 to 99999.
        boolean paramCheckAccessPointCount = CMLogFormatCheck.checkCMLogParams(mAccessPointCount, 0, 99999, 5);
        if (paramCheckAccessPointCount) {
            body_data.put(LOG_ACCESS_POINT_COUNT, convertStr(LOG_ACCESS_POINT_COUNT, mAccessPointCount));
        }
        Log.d(TAG, "mAccessPointCount : " + mAccessPointCount + " paramCheck:" + paramCheckAccessPointCount);

        Log.d(TAG, "WIFI回線切断の有無・回数");
        int mWiFiDisconnectedCount = logData.result.mWiFiDisconnectedCount;
        boolean paramCheckmWiFiDisconnectedCount = CMLogFormatCheck.checkCMLogParams(mWiFiDisconnectedCount, 0, 99999, 5);
        if (paramCheckmWiFiDisconnectedCount) {
            body_data.put(LOG_WIFI_DISCONNECTED_COUNT, convertStr(LOG_WIFI_DISCONNECTED_COUNT, mWiFiDisconnectedCount));
        }
        Log.d(TAG, "mWiFiDisconnectedCount : " + mWiFiDisconnectedCount + " paramCheck:" + paramCheckmWiFiDisconnectedCount);

        Log.d(TAG, "ダウンロード失敗理由");
        int mDownloadFailureResult;
        // An enhanced-throughput result takes its failure code from the enhanced field. Either
        // code is accepted from 0 to 99.
        if (logData.result.isEnhanceThroughput) {
            mDownloadFailureResult = logData.result.enhanceDownloadFailureResult;
        } else {
            mDownloadFailureResult = logData.result.mDownloadFailureResult;
        }
        boolean paramCheckDownloadFailureResult = CMLogFormatCheck.checkCMLogParams(mDownloadFailureResult, 0, 99, 2);
        if (paramCheckDownloadFailureResult) {
            body_data.put(LOG_DOWNLOAD_FAILURE_RESULT, convertStr(LOG_DOWNLOAD_FAILURE_RESULT, mDownloadFailureResult));
        }
        Log.d(TAG, "mDownloadFailureResult : " + mDownloadFailureResult + " paramCheck:" + paramCheckDownloadFailureResult);

        Log.d(TAG, "アクセスポイント表示 19件");
        List<String> wifiList = new ArrayList<String>();

        if (SharedPreferencesUtils.getFamilyPolicy(mContext) != 2) {
            Log.d(TAG, "Wi-Fi_AP_BSSID");
            // At most LOG_WIFI_AP_MAX_NUM (19) APs are written. Keys get the list index as suffix,
            // and BSSID and SSID are skipped when getFamilyPolicy returns 2. AP SSIDs are checked
            // with limit 20 under UTF-8, unlike the connected SSID.
            int bssidNum = logData.result.mWiFiApBSSID.size() < LOG_WIFI_AP_MAX_NUM ? logData.result.mWiFiApBSSID.size() : LOG_WIFI_AP_MAX_NUM;
            for (int i = 0; i < bssidNum; i++) {
                String wiFiApBssid = logData.result.mWiFiApBSSID.get(i);
                boolean paramCheckWifiApBssid = CMLogFormatCheck.checkCMLogParamsByBSSID(wiFiApBssid, 0, 255, 17);
                if (paramCheckWifiApBssid) {
                    body_data.put(LOG_WIFI_AP_BSSID + i, convertStr(LOG_WIFI_AP_BSSID + i, wiFiApBssid));
                }
                Log.d(TAG, "index = " + i + "mWiFiApBSSID : " + wiFiApBssid + " paramCheck:" + paramCheckWifiApBssid);
            }

            Log.d(TAG, "Wi-Fi_AP_SSID");
            int ssidNum = logData.result.mWiFiApSSID.size() < LOG_WIFI_AP_MAX_NUM ? logData.result.mWiFiApSSID.size() : LOG_WIFI_AP_MAX_NUM;
            for (int i = 0; i < ssidNum; i++) {
                String wiFiApSsid = logData.result.mWiFiApSSID.get(i);
                boolean paramCheckWifiApSsid = CMLogFormatCheck.checkCMLogParams(wiFiApSsid, 20, "UTF-8");
                if (paramCheckWifiApSsid) {
                    body_data.put(LOG_WIFI_AP_SSID + i, convertStr(LOG_WIFI_AP_SSID + i, wiFiApSsid));
                }
                Log.d(TAG, "index = " + i + "mWiFiApSSID : " + wiFiApSsid + " paramCheck:" + paramCheckWifiApSsid);
            }
        }

        Log.d(TAG, "Wi-Fi_AP_RSSI");
        int rssiNum;
        // RSSI and band lists are capped separately, so lists of different lengths fill different
        // numbers of AP slots. RSSI is accepted from -999 to -1 and band from 0 to 99999.
        if (logData.result.mWiFiApRSSI.size() < LOG_WIFI_AP_MAX_NUM) {
            rssiNum = logData.result.mWiFiApRSSI.size();
        } else {
            rssiNum = LOG_WIFI_AP_MAX_NUM;
        }
        for (int i = 0; i < rssiNum; i++) {
            boolean paramCheckWifiApRssi = CMLogFormatCheck.checkCMLogParams(logData.result.mWiFiApRSSI.get(i).intValue(), -999, -1, 4);
            if (paramCheckWifiApRssi) {
                body_data.put(LOG_WIFI_AP_RSSI + i, convertStr(LOG_WIFI_AP_RSSI + i, String.format(Locale.JAPAN, "%d", logData.result.mWiFiApRSSI.get(i))));
            }
            Log.d(TAG, "index = " + i + "mWiFiApRSSI : " + String.valueOf(logData.result.mWiFiApRSSI.get(i)) + " paramCheck:" + paramCheckWifiApRssi);
        }

        Log.d(TAG, "Wi-Fi_AP_BAND");
        int bandNum = logData.result.mWiFiApBAND.size() < LOG_WIFI_AP_MAX_NUM ? logData.result.mWiFiApBAND.size() : LOG_WIFI_AP_MAX_NUM;
        for (int i = 0; i < bandNum; i++) {
            boolean paramCheckWifiApBand = CMLogFormatCheck.checkCMLogParams(logData.result.mWiFiApBAND.get(i).intValue(), 0, 99999, 8);
            if (paramCheckWifiApBand) {
                body_data.put(LOG_WIFI_AP_BAND + i, convertStr(LOG_WIFI_AP_BAND + i, logData.result.mWiFiApBAND.get(i).intValue()));
            }
            Log.d(TAG, "mWiFiApBAND : " + String.valueOf(logData.result.mWiFiApBAND.get(i)) + " paramCheck:" + paramCheckWifiApBand);
        }

        // Always builds all 76 keys, 19 indexes times 4, whatever the list sizes or policy. So the
        // Wi-Fi row keeps its width, and missing APs give empty cells.
        for (int i = 0; i < LOG_WIFI_AP_MAX_NUM; i++) {
            wifiList.add(LOG_WIFI_AP_BSSID + i);
            wifiList.add(LOG_WIFI_AP_SSID + i);
            wifiList.add(LOG_WIFI_AP_RSSI + i);
            wifiList.add(LOG_WIFI_AP_BAND + i);
        }

        // Rewrites the shared static column list. createWifiLog copies it immediately after this
        // method returns.
        mSortWifiApLogData = wifiList.toArray(new String[0]);

        String tpType;
        // The throughput type is stored under LOG_WIFI_TP_TYPE with no check: "LargeFile" for
        // enhanced throughput, otherwise "SmallFile".
        if (logData.result.isEnhanceThroughput) {
            tpType = "LargeFile";
        } else {
            tpType = "SmallFile";
        }
        body_data.put(LOG_WIFI_TP_TYPE, tpType);
        Log.d(TAG, "wi-fi_tp_type : " + tpType);

        Log.d(TAG, "---------- end - createBodyWifiLogData(GpsData, CMLogData, HashMap, WiFiLogInfo) ----------");
        return body_data;
    }

    /**
     * 共通ログデータ作成
     *
     * @param logData     ログデータ
     * @param wifiLogInfo Wi-Fi情報
     * @return ログデータ
     */
    private HashMap<String, String> createCommonLogData(CMLogData logData, MgrService.WiFiLogInfo wifiLogInfo) {
        Log.d(TAG, "---------- start - createCommonLogData() ----------");
        HashMap<String, String> body_data = new HashMap<String, String>();

        Log.d(TAG, "createCommonLogData(): checkerSdkVersion = 550410");
        // The SDK version is a constant, so its check always gives the same answer. convertStr
        // still applies the column's conversion type.
        boolean paramCheckCheckerSdkVersion = CMLogFormatCheck.checkCMLogParams(550410, 0, 999999, 10);
        if (paramCheckCheckerSdkVersion) {
            body_data.put(LOG_CHECKER_SDK_VERSION, convertStr(LOG_CHECKER_SDK_VERSION, 550410));
        } else {
            Log.d(TAG, "createCommonLogData(): checkerSdkVersion is invalid.");
        }

        Log.d(TAG, "カタログバージョン");
        // The catalog version is wrapped in a fixed prefix and suffix, so a catalogVersion of 12
        // becomes "55_12_00", which is then checked with limit 10.
        String catalogVersion = "55_" + mCatalogParameter.catalogVersion + "_00";
        boolean paramCheckCatalogVer = CMLogFormatCheck.checkCMLogParamsByCatalogVersion(catalogVersion, 10);
        if (paramCheckCatalogVer) {
            body_data.put(LOG_CATALOG_VERSION, convertStr(LOG_CATALOG_VERSION, catalogVersion));
        }
        Log.d(TAG, "createCommonLogData(): catalogVersion = " + catalogVersion + " paramCheck:" + paramCheckCatalogVer);

        Log.d(TAG, "ベースアプリバージョン");
        String strPackageInfo = CommonUtils.getBaseAppVersion(mContext);
        // The base app version and model name are stored without checks whenever they are not
        // null.
        if (strPackageInfo != null) {
            body_data.put(LOG_BASEAPP_VERSION, strPackageInfo);
        }
        Log.d(TAG, "createCommonLogData(): BaseAppVersion = " + strPackageInfo);
        Log.d(TAG, "機種名");
        String model = CommonUtils.getModelName();
        if (model != null) {
            body_data.put(LOG_MODEL_NAME, model);
        }
        Log.d(TAG, "createCommonLogData(): model = " + model);

        Log.d(TAG, "総データサイズ（上り）");
        // Upload and download totals are each accepted from 0 to 999999.
        boolean paramCheckTxTotalDataSize = CMLogFormatCheck.checkCMLogParams(logData.result.mTxTotalDataSize, 0L, 999999L, 6);
        if (paramCheckTxTotalDataSize) {
            body_data.put(LOG_TX_TOTAL_DATA_SIZE, convertStr(LOG_TX_TOTAL_DATA_SIZE, logData.result.mTxTotalDataSize));
        }
        Log.d(TAG, "createCommonLogData(): TxTotalDataSize = " + logData.result.mTxTotalDataSize + " paramCheck:" + paramCheckTxTotalDataSize);

        Log.d(TAG, "総データサイズ（下り）");
        boolean paramCheckTotalDataSize = CMLogFormatCheck.checkCMLogParams(logData.result.mTotalDataSize, 0L, 999999L, 6);
        if (paramCheckTotalDataSize) {
            body_data.put(LOG_TOTAL_DATA_SIZE, convertStr(LOG_TOTAL_DATA_SIZE, logData.result.mTotalDataSize));
        }
        Log.d(TAG, "createCommonLogData(): TotalDataSize = " + logData.result.mTotalDataSize + " paramCheck:" + paramCheckTotalDataSize);

        Log.d(TAG, "通信開始時刻");
        String startDateTime = null;
        try {
            // Phone and measurement types take the result's start time. Wi-Fi quality takes the
            // enhanced time when enhanced throughput was used. Wi-Fi connect and disconnect
            // compute it in getStartDateTime_Other, whose NumberFormatException is caught here and
            // leaves the start column empty.
            if (mLogType == LOG_TYPE_PHONE_R || mLogType == LOG_TYPE_PHONE_S || mLogType == LOG_TYPE_AUTO_LOG || mLogType == LOG_TYPE_NR_BOOST_LOG || mLogType == LOG_TYPE_CHARGE_BOOST_LOG || mLogType == LOG_TYPE_SHARED_LOG || mLogType == LOG_TYPE_OUT_OF_SERVICE_LOG || mLogType == LOG_TYPE_TP_LOG) {
                startDateTime = logData.result.mStartDateTime;
            } else if (mLogType == LOG_TYPE_WIFI_QUALITY) {
                if (logData.result.isEnhanceThroughput) {
                    startDateTime = logData.result.enhanceStartDateTime;
                } else {
                    startDateTime = logData.result.mStartDateTime;
                }
            } else {
                if (wifiLogInfo != null) {
                    startDateTime = getStartDateTime_Other(wifiLogInfo);
                } else {
                    Log.d(TAG, "createCommonLogData(): wifiLogInfo = null");
                }
            }
            Log.d(TAG, "createCommonLogData(): Start date time = " + startDateTime);
            if (CMLogFormatCheck.checkDateHundredMillisecond(startDateTime)) {
                body_data.put(LOG_START_DATE_TIME, startDateTime);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "NumberFormatException2", e);
        }

        Log.d(TAG, "通信終了時刻");
        String endDateTime;
        // The end time is picked the same way as the start time. For Wi-Fi connect and disconnect
        // it is the capture time string from wifiLogInfo.
        if (mLogType == LOG_TYPE_PHONE_R || mLogType == LOG_TYPE_PHONE_S || mLogType == LOG_TYPE_AUTO_LOG || mLogType == LOG_TYPE_NR_BOOST_LOG || mLogType == LOG_TYPE_CHARGE_BOOST_LOG || mLogType == LOG_TYPE_SHARED_LOG || mLogType == LOG_TYPE_OUT_OF_SERVICE_LOG || mLogType == LOG_TYPE_TP_LOG) {
            endDateTime = logData.result.mEndDateTime;
        } else if (mLogType == LOG_TYPE_WIFI_QUALITY) {
            if (logData.result.isEnhanceThroughput) {
                endDateTime = logData.result.enhanceEndDateTime;
            } else {
                endDateTime = logData.result.mEndDateTime;
            }
        } else {
            if (wifiLogInfo != null) {
                endDateTime = getEndDateTime_Other(wifiLogInfo);
            } else {
                Log.d(TAG, "createCommonLogData(): wifiLogInfo = null");
                endDateTime = null;
            }
        }
        Log.d(TAG, "Chk endDateTime" + endDateTime);
        boolean paramCheckEndDateTime = CMLogFormatCheck.checkDateHundredMillisecond(endDateTime);
        if (paramCheckEndDateTime) {
            body_data.put(LOG_END_DATE_TIME, convertStr(LOG_END_DATE_TIME, endDateTime));

            // After validation, the first eight characters become the date column and the next two
            // the time-zone column. Both are read only when checkDateHundredMillisecond accepted
            // endDateTime.
            String yearMonthDay = endDateTime.substring(0, 4) + endDateTime.substring(4, 6) + endDateTime.substring(6, 8);
            String timeZone = endDateTime.substring(8, 10);
            body_data.put(LOG_DATE_TIME, convertStr(LOG_DATE_TIME, yearMonthDay));
            body_data.put(LOG_TIME_ZONE, convertStr(LOG_TIME_ZONE, timeZone));
        }
        Log.d(TAG, "createCommonLogData(): endDateTime = " + endDateTime + " paramCheck:" + paramCheckEndDateTime);

        Log.d(TAG, "通信時間");
        double startStr = 0, endStr = 0;
        startStr = CMLog.getStringTime(startDateTime);
        endStr = CMLog.getStringTime(endDateTime);
        // Both times are turned into numbers by CMLog.getStringTime, subtracted, divided by 1000
        // and printed with one decimal, so a difference of 12345 gives "12.3". Negative or
        // overlong results leave the column empty.
        double times = ((endStr - startStr) / 1000);
        boolean paramCheckTimes = CMLogFormatCheck.checkCMLogParams(times, 0.0, 99999.9, 9);
        if (paramCheckTimes) {
            body_data.put(LOG_COMMUNICATION_TIME, convertStr(LOG_COMMUNICATION_TIME, String.format(Locale.JAPAN, "%.1f", times)));
        }
        Log.d(TAG, "createCommonLogData(): communicationTime = " + String.format(Locale.JAPAN, "%.1f", times) + " paramCheck:" + paramCheckTimes);

        double mTP_Ave;
        // Wi-Fi quality logs with enhanced throughput use the enhanced average. Every other case
        // uses mTPave, passed through setTp like the upload average.
        if (mLogType == LOG_TYPE_WIFI_QUALITY) {
            if (logData.result.isEnhanceThroughput) {
                mTP_Ave = logData.result.enhanceTPave;
            } else {
                mTP_Ave = logData.result.mTPave;
            }
        } else {
            mTP_Ave = logData.result.mTPave;
        }
        body_data.put(LOG_T_PAVE, convertStr(LOG_T_PAVE, setTp(mTP_Ave, "logData.result.mTPave")));
        Log.d(TAG, "createCommonLogData(): TP Ave = " + mTP_Ave);

        String userId = SharedPreferencesUtils.getUserId(mContext);
        Log.d(TAG, "createCommonLogData(): userId = " + userId);
        // The user ID is written only when it is non-empty and at most 11 characters. It fills
        // both the checker column and the last extended Wi-Fi column.
        if (TextUtils.isEmpty(userId)
                || userId.length() > 11) {
            Log.d(TAG, "createCommonLogData(): User ID is invalid.");
        } else {
            body_data.put(LOG_USER_ID, userId);
        }

        Log.d(TAG, "---------- end - createCommonLogData() ----------");

        return body_data;
    }

    /**
     * Wi-Fi接続・切断ログの開始時刻取得
     * 現在時刻からWi-Fi接続時間を差し引いて算出する
     *
     * @param wifiLogInfo Wi-Fi情報
     * @return 開始時刻
     */
    private String getStartDateTime_Other(MgrService.WiFiLogInfo wifiLogInfo) {
        String startTime = null;
        String result = null;
        Calendar ca;

        // Starts from the capture time string. If the connect-time extra is present, it subtracts
        // that duration from the capture time in milliseconds and formats the result as
        // yyyyMMddHHmmss plus one tenths digit. A null or empty extra leaves the capture time
        // string unchanged.
        startTime = wifiLogInfo.curTimeStr;
        result = wifiLogInfo.intent.getStringExtra("wifi_connect_time");
        int tmpSS = 0;
        int tmpSM = 0;
        if (result != null && 0 < result.length()) {
            int timeLength = result.length();
            // Everything before the last two characters is whole seconds and the last character is
            // tenths, so "125.4" gives 125 s and 400 ms. Non-digit text throws
            // NumberFormatException, which createCommonLogData catches.
            tmpSS = Integer.valueOf(result.substring(0, timeLength - 2));
            tmpSM = Integer.valueOf(result.substring(timeLength - 1)) * 100;

            ca = Calendar.getInstance();
            ca.setTimeInMillis(wifiLogInfo.curTime);

            // Subtracting seconds and then milliseconds from the capture instant gives the
            // connection start. Calendar carries any borrow across fields.
            ca.add(Calendar.SECOND, -tmpSS);
            ca.add(Calendar.MILLISECOND, -tmpSM);
            long tempID = ca.getTimeInMillis();
            Date tempDate = new Date(tempID);
            ca.setTimeInMillis(tempID);
            int tmpMS = ca.get(Calendar.MILLISECOND);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            // Only the first digit of the millisecond field is kept as tenths. So 650 ms appends
            // "6", and 87 ms, which has no hundreds digit, appends "0".
            if (tmpMS < 100) {
                startTime = sdf.format(tempDate) + "0";
            } else {
                startTime = sdf.format(tempDate) + Integer.toString(tmpMS).substring(0, 1);
            }
        }
        return startTime;
    }

    /**
     * Wi-Fi接続・切断ログの終了時刻取得
     *
     * @param wifiLogInfo Wi-Fi情報
     * @return 終了時刻
     */
    private String getEndDateTime_Other(MgrService.WiFiLogInfo wifiLogInfo) {
        String endDateTime;

        // For Wi-Fi connect and disconnect logs the end time is exactly the capture time string,
        // with no adjustment.
        endDateTime = wifiLogInfo.curTimeStr;

        return endDateTime;
    }

    /**
     * チェッカーログ作成
     *
     * @param location    位置情報
     * @param logData     ログデータ
     * @param wifiLogInfo Wi-Fi情報
     * @return ログStringBuffer
     */
    public StringBuffer createCheckerLog(LocationData location, CMLogData logData, MgrService.WiFiLogInfo wifiLogInfo) {
        // The checker pipeline builds the map, lays it out in mSortCheckerLogData order with
        // disabled columns blanked, and joins the cells as one comma-terminated CSV line.
        Log.d(TAG, "createCheckerLog()");

        // 出力順序に従って出力ログデータを作成する
        return sortDataWriting(sortCheckerLog(createBodyLogData(location, logData, wifiLogInfo), mSortCheckerLogData));
    }


    /**
     * Wi-Fiログ作成
     *
     * @param logData     ログデータ
     * @param wifiLogInfo Wi-Fi情報
     * @return ログStringBuffer
     */
    public StringBuffer createWifiLog(CMLogData logData, MgrService.WiFiLogInfo wifiLogInfo) {
        Log.d(TAG, "start - createWifiLog(CMLogData, WiFiLogInfo");
        // The body must be built first, because it replaces mSortWifiApLogData. Copying earlier
        // would use the old or null AP keys.
        HashMap<String, String> dt = createBodyWifiLogData(logData, wifiLogInfo);
        // Column order is the 33 fixed Wi-Fi columns, then the 76 AP columns, then the 5 extended
        // columns, which gives 114 cells per Wi-Fi row.
        String[] mSortWifiPutinCsvData = new String[mSortWifiLogData.length + mSortWifiApLogData.length + mSortWifiExtendedLogData.length];
        System.arraycopy(mSortWifiLogData, 0, mSortWifiPutinCsvData, 0, mSortWifiLogData.length);
        System.arraycopy(mSortWifiApLogData, 0, mSortWifiPutinCsvData, mSortWifiLogData.length, mSortWifiApLogData.length);
        System.arraycopy(mSortWifiExtendedLogData, 0, mSortWifiPutinCsvData, mSortWifiLogData.length + mSortWifiApLogData.length, mSortWifiExtendedLogData.length);
        StringBuffer sb = sortDataWriting(sortCheckerLog(dt, mSortWifiPutinCsvData));
        Log.d(TAG, "end - createWifiLog(CMLogData, WiFiLogInfo");
        return sb;
    }

    /**
     * Joins the cells into one CSV record. A null or empty cell still gets its comma, so ["a",
     * null, "b"] becomes "a,,b,\n", and the column count always matches the input list size.
     */
    private StringBuffer sortDataWriting(ArrayList<String> data) {
        Log.d(TAG, "start - sortDataWriting(ArrayList<String>");
        // CSV形式で出力
        StringBuffer sbBuffer = new StringBuffer("");

        for (String aData : data) {
            if (aData != null && aData.length() > 0) {
                sbBuffer.append(aData);
            }
            sbBuffer.append(COMMA);
        }
        sbBuffer.append("\n");

        Log.d(TAG, "end - sortDataWriting(ArrayList<String>");
        return sbBuffer;
    }

    /**
     * ログデータの並べ替え
     *
     * @param dt                データ
     * @param logDataDictionary 出力順の項目名
     * @return 並べ替え後のログデータ
     */
    private ArrayList<String> sortCheckerLog(HashMap<String, String> dt, String[] logDataDictionary) {
        Log.d(TAG, "start - sortCheckerLog(HashMap<String,String>, String[])");
        ArrayList<String> test = new ArrayList<String>();

        // Adds exactly one entry per column name. A disabled column becomes "", and an enabled
        // column missing from the map becomes null, which sortDataWriting also writes as an empty
        // cell.
        for (String aLogDataDictionary : logDataDictionary) {
            if (checkOutputColumn(aLogDataDictionary, mLogType)) {
                test.add(dt.get(aLogDataDictionary));
            } else {
                test.add("");
            }
        }

        Log.d(TAG, "end - sortCheckerLog(HashMap<String,String>, String[])");
        return test;
    }

    /**
     * TPフォーマット設定
     *
     * @param tp   TP値
     * @param info ログ出力用の名称
     * @return 整形後の文字列
     */
    private String setTp(double tp, String info) {
        // Returns the throughput with one decimal, or an empty string for the sentinel or
        // out-of-range values. The range test uses HALF_UP to one decimal, so 999999.96 rounds to
        // 1000000.0 and is rejected, while 12.34 gives "12.3".
        Log.d(TAG, "start - setTp(double, String, String)");

        String dataStr = "";
        if (tp != DUMMY_TP) {
            boolean paramCheck = CMLogFormatCheck.checkCMLogParams(new BigDecimal(tp).setScale(1, RoundingMode.HALF_UP).doubleValue(), 0.0, 999999.9, 8);
            if (paramCheck) {
                dataStr = String.format(Locale.JAPAN, "%.01f", tp);
            }
        }

        Log.d(TAG, info + tp + " -> " + dataStr);
        Log.d(TAG, "end1 - setTp(double, String, String)");

        return dataStr;
    }

    /**
     * 通信結果設定
     *
     * @param logData ログデータ
     * @return 通信結果の文字列
     */
    private String setNetworkDeterioration(CMLogData logData) {
        Log.d(TAG, "start - setNetworkDeterioration(CMLogData)");
        int networkDeterioration = -1;

        // Phone logs map code 10 to 1 and keep other codes. Measurement types convert through
        // CommonUtils. Out-of-service logs are forced to 100, and Wi-Fi types keep -1; both fall
        // outside 0 to 99, so the cell becomes an empty string.
        if (mLogType == LOG_TYPE_PHONE_R || mLogType == LOG_TYPE_PHONE_S) {
            if (logData.result.mNetworkDeterioration == 10) {
                networkDeterioration = 1;
            } else {
                networkDeterioration = logData.result.mNetworkDeterioration;
            }
        } else if (mLogType == LOG_TYPE_AUTO_LOG || mLogType == LOG_TYPE_NR_BOOST_LOG || mLogType == LOG_TYPE_CHARGE_BOOST_LOG || mLogType == LOG_TYPE_SHARED_LOG || mLogType == LOG_TYPE_TP_LOG) {
            networkDeterioration = CommonUtils.networkDeteriorationToResult(logData.result.mNetworkDeterioration);
        } else if (mLogType == LOG_TYPE_OUT_OF_SERVICE_LOG) {
            Log.d(TAG, "★圏外検出、圏内復帰、簡易圏外時は通信結果を出力しない");
            networkDeterioration = 100;
        }

        String dataStr = "";
        boolean paramCheck = CMLogFormatCheck.checkCMLogParams(networkDeterioration, 0, 99, 2);
        if (paramCheck) {
            dataStr = String.format(Locale.JAPAN, "%d", networkDeterioration);
        }

        Log.d(TAG, "logData.result.mNetworkDeterioration=" + logData.result.mNetworkDeterioration + " -> " + dataStr);
        Log.d(TAG, "end1 - setNetworkDeterioration(CMLogData)");

        return dataStr;
    }


    /**
     * ログ書き出しチェック
     *
     * @param key     キー
     * @param logType ログ種別
     * @return true：出力する　false:無視する
     */
    private boolean checkOutputColumn(String key, int logType) {
        // Finds the first LogFormat entry with the same column name by linear search on each call,
        // then returns that entry's flag for the log type. A key with no entry, or a log type
        // without a case such as LOG_TYPE_NONE, returns false.
        ArrayList<LogFormat> logFormatLst = LogFormatList.getLogFormat();
        int index = -1;
        boolean bRet = false;

        for (int i = 0; i < logFormatLst.size(); i++) {
            if (logFormatLst.get(i).mColumnName.equals(key)) {
                // indexを取得
                index = i;
                break;
            }
        }

        // 項目名ヒットした場合
        if (index != -1) {
            switch (logType) {
                case LOG_TYPE_PHONE_R:
                case LOG_TYPE_PHONE_S:
                    bRet = logFormatLst.get(index).mPhone;
                    break;
                case LOG_TYPE_WIFI_CONNECT:
                    bRet = logFormatLst.get(index).mWiFiConnect;
                    break;
                case LOG_TYPE_WIFI_DISCONNECT:
                    bRet = logFormatLst.get(index).mWiFiDisConnect;
                    break;
                case LOG_TYPE_WIFI_QUALITY:
                    bRet = logFormatLst.get(index).mWiFiQuality;
                    break;
                case LOG_TYPE_AUTO_LOG:
                // Automatic, NR boost and charge boost logs share the mAutoLog flag, so they get
                // the same column set and differ only in their values.
                case LOG_TYPE_NR_BOOST_LOG:
                case LOG_TYPE_CHARGE_BOOST_LOG:
                    bRet = logFormatLst.get(index).mAutoLog;
                    break;

                case LOG_TYPE_TP_LOG:
                    bRet = logFormatLst.get(index).mTPLog;
                    break;

                case LOG_TYPE_OUT_OF_SERVICE_LOG:
                    bRet = logFormatLst.get(index).mOutOfServiceLog;
                    break;

                case LOG_TYPE_SHARED_LOG:
                    bRet = logFormatLst.get(index).mSharedLog;
                    break;
            }
        }

        Log.d(TAG, "checkOutputColumn(): key = " + key + ", logType = " + logType + ", bRet = " + bRet);

        return bRet;
    }

    /**
     * ユーザーログ記録上限チェック
     *
     * @param context Context
     * @return bLimitOver true なら記録上限超えている
     */
    public static boolean isUserLogCountReachedMax(Context context, CatalogParameter catalogParameter) {
        Log.d(TAG, "isUserLogCountReachedMax()");

        boolean bLimitOver;

        // Compares the home daily count, which phone and out-of-service logs increment, with the
        // catalog's daily limit. Reaching the limit exactly counts as over.
        if (SharedPreferencesUtils.getLogCount(context, "log_count_1day_home") >= catalogParameter.paramLogKeepDayCountHome) {
            bLimitOver = true;
            Log.d(TAG, "isUserLogCountReachedMax(): User log Count is reached max.");
        } else {
            bLimitOver = false;
        }

        return bLimitOver;
    }

    /**
     * 自動測定ログ記録上限チェック
     *
     * @param context Context
     * @return bLimitOver true なら記録上限超えている
     */
    public static boolean isAutoLogCountReachedMax(Context context, int target, CatalogParameter catalogParameter) {
        Log.d(TAG, "isAutoLogCountReachedMax()");

        boolean bLimitOver = false;

        // Both comparisons read the same periodic counter. So an LOG_TYPE_AUTO_LOG target is over
        // at the smaller of the two limits, and any other target only at paramAutoLogKeepDayCount.
        if (SharedPreferencesUtils.getLogCount1DayAutoLogPeriodic(context) >= catalogParameter.paramAutoLogKeepDayCount) {
            bLimitOver = true;
            Log.d(TAG, "isAutoLogCountReachedMax(): Auto log count sum is reached max.");
        } else {
            if (target == LOG_TYPE_AUTO_LOG) {
                if ((SharedPreferencesUtils.getLogCount1DayAutoLogPeriodic(context) >= catalogParameter.paramAutoLogPeriodicKeepDayCount)) {
                    bLimitOver = true;
                    Log.d(TAG, "isAutoLogCountReachedMax(): Auto log periodic count is reached max.");
                }
            }
        }

        return bLimitOver;
    }

    /**
     * 5Gブーストログ記録上限チェック
     *
     * @param context Context
     * @return bLimitOver true なら記録上限超えている
     */
    public static boolean isNrBoostLogCountReachedMax(Context context, CatalogParameter catalogParameter) {

        boolean bLimitOver = false;

        // True once the NR boost daily count reaches the catalog limit. setLogCount increments
        // this count and clearLogCount1Day resets it.
        if (SharedPreferencesUtils.getLogCount1DayNrBoostLog(context) >= catalogParameter.paramNrBoostLogKeepDayCount) {
            bLimitOver = true;
            Log.d(TAG, "isNrBoostLogCountReachedMax(): reached max!");
        } else {
            Log.d(TAG, "isNrBoostLogCountReachedMax(): not reached max.");
        }
        return bLimitOver;
    }

    /**
     * 充電ブーストログ記録上限チェック
     *
     * @param context Context
     * @return bLimitOver true なら記録上限超えている
     */
    public static boolean isChargeBoostLogCountReachedMax(Context context, CatalogParameter catalogParameter) {

        boolean bLimitOver = false;

        // True once the charge boost daily count reaches the catalog limit. The same increment and
        // reset apply as for the NR boost count.
        if (SharedPreferencesUtils.getLogCount1DayChargeBoostLog(context) >= catalogParameter.paramChargeBoostLogKeepDayCount) {
            bLimitOver = true;
            Log.d(TAG, "isChargeBoostLogCountReachedMax(): reached max!");
        } else {
            Log.d(TAG, "isChargeBoostLogCountReachedMax(): not reached max.");
        }

        return bLimitOver;
    }

    /**
     * 圏外ログ記録上限チェック
     *
     * @param context Context
     * @return bLimitOver true なら記録上限超えている
     */
    public static boolean isOutOfServiceLogCountReachedMax(Context context, int target, CatalogParameter catalogParameter) {
        Log.d(TAG, "isOutOfServiceLogCountReachedMax()");

        boolean bLimitOver = false;

        // Only an out-of-service target is checked. Every other target returns false whatever the
        // count.
        if (target == LOG_TYPE_OUT_OF_SERVICE_LOG) {
            if ((SharedPreferencesUtils.getLogCount(context, "log_count_out_of_service") >= catalogParameter.paramDailyLogCountOutOfService)) {
                bLimitOver = true;
                Log.d(TAG, "isOutOfServiceLogCountReachedMax(): Out of Service log NR count is reached max.");
            }
        }

        return bLimitOver;
    }

    /**
     * TPログ記録上限チェック
     *
     * @param context Context
     * @return bLimitOver true なら記録上限超えている
     */
    public static boolean isTPLogCountReachedMax(Context context, CatalogParameter catalogParameter) {

        boolean bLimitOver = false;

        // True once the TP daily count reaches paramTPLogKeepDayCount.
        if (SharedPreferencesUtils.getLogCount1DayTPLog(context) >= catalogParameter.paramTPLogKeepDayCount) {
            bLimitOver = true;
            Log.d(TAG, "isTPLogCountReachedMax(): reached max!");
        } else {
            Log.d(TAG, "isTPLogCountReachedMax(): not reached max.");
        }

        return bLimitOver;
    }


    /**
     * ログ記録回数チェック
     *
     * @param context  Context
     * @param target   ログ種別
     * @param maxCount 記録回数の上限
     * @return true:ログ記録回数を超えていない false:ログ記録回数を超えている
     */
    public static boolean checkLogCount(Context context, int target, int maxCount) {
        boolean result = false;
        String logKind = getLogKey(target);

        // True while the per-key count is below maxCount, so with a limit of 5, a count of 4
        // passes and 5 fails. The key comes from getLogKey, so all phone and measurement types
        // share one count.
        if (SharedPreferencesUtils.getLogCount(context, logKind) < maxCount) {
            result = true;
        }

        Log.d(TAG, "checkLogCount(): " + result);
        return result;
    }

    /**
     * ログ回数(1日)リセット
     *
     * @param context Context
     */
    public static void clearLogCount1Day(Context context) {
        Log.d(TAG, "clearLogCount1Day()");
        // Resets every daily counter and the three start-alarm times. The cumulative counters and
        // the data ID cleared by clearLogCount are not touched.
        SharedPreferencesUtils.setLogCount(context, "log_count_1day_home", 0);
        SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0L);
        SharedPreferencesUtils.setNrBoostLogStartAlarmTime(context, 0L);
        SharedPreferencesUtils.setChargeBoostLogStartAlarmTime(context, 0L);
        SharedPreferencesUtils.setLogCount1DayAutoLogPeriodic(context, 0);
        SharedPreferencesUtils.setLogCount1DayNrBoostLog(context, 0);
        SharedPreferencesUtils.setLogCount1DayChargeBoostLog(context, 0);
        SharedPreferencesUtils.setLogCount(context, "log_count_out_of_service", 0);
        SharedPreferencesUtils.setLogCount(context, "log_count_shared_log", 0);
        SharedPreferencesUtils.setLogCount1DayTPLog(context, 0);
    }

    /**
     * ログ回数リセット
     *
     * @param context Context
     */
    public static void clearLogCount(Context context) {
        Log.d(TAG, "clearLogCount()");

        // Resets the cumulative per-key counts and the data ID. The daily counters are kept.
        SharedPreferencesUtils.setLogCount(context, "log_count_data", 0);
        SharedPreferencesUtils.setLogCount(context, "log_count_wifi_quality", 0);
        SharedPreferencesUtils.setLogCount(context, "log_count_wifi_intent", 0);
        SharedPreferencesUtils.setLogCount(context, "log_count_wifi_connect", 0);
        SharedPreferencesUtils.setLogCount(context, "log_count_disconnect", 0);
        SharedPreferencesUtils.setLogDataId(context, 0);
    }

    /**
     * 無制限ログ記録回数リセット
     *
     * @param context Context
     */
    public static void clearUnrestrictLogCount(Context context) {
        Log.d(TAG, "clearUnrestrictLogCount()");
        // Clears only the restrict-span home count, which no other method here reads or writes.
        SharedPreferencesUtils.setLogRestrictSpanCountHome(context, 0);
    }

    /**
     * 蓄積ログカウント確認
     *
     * @param context Context
     * @return true:蓄積ログあり false:蓄積ログなし
     */
    public static boolean existsKeepLogCount(Context context) {
        boolean result = false;

        // True when any of the three cumulative counts is positive. The Wi-Fi connect and
        // disconnect keys are not part of the sum.
        int logCountTotal = SharedPreferencesUtils.getLogCount(context, "log_count_data")
                + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_quality")
                + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_intent");

        if (logCountTotal > 0) {
            result = true;
        }

        Log.d(TAG, "existsKeepLogCount(): logCount = " + logCountTotal + ", ret = " + result);
        return result;
    }

    /**
     * ログ種別に対応するログカウントのキー取得
     *
     * @param target ログ種別
     * @return ログカウントのキー
     */
    private static String getLogKey(int target) {
        String logType = null;

        // All phone and measurement log types share "log_count_data", and each Wi-Fi type has its
        // own key. Any other value, LOG_TYPE_NONE included, returns null.
        switch (target) {
            case LOG_TYPE_PHONE_R:
            case LOG_TYPE_PHONE_S:
                logType = "log_count_data";
                break;

            case LOG_TYPE_WIFI_QUALITY:
                logType = "log_count_wifi_quality";
                break;
            case LOG_TYPE_WIFI_CONNECT:
                logType = "log_count_wifi_connect";
                break;
            case LOG_TYPE_WIFI_DISCONNECT:
                logType = "log_count_disconnect";
                break;
            case LOG_TYPE_AUTO_LOG:
            case LOG_TYPE_NR_BOOST_LOG:
            case LOG_TYPE_CHARGE_BOOST_LOG:
            case LOG_TYPE_TP_LOG:
            case LOG_TYPE_OUT_OF_SERVICE_LOG:
            case LOG_TYPE_SHARED_LOG:
                logType = "log_count_data";
                break;
        }

        Log.d(TAG, "getLogKey(): " + logType);
        return logType;
    }

    /**
     * 項目の変換種別に従い文字列を変換する
     *
     * @param key 項目名
     * @param str 変換対象
     * @return 変換後の文字列
     */
    private String convertStr(String key, String str) {
        ArrayList<LogFormat> logFormatLst = LogFormatList.getLogFormat();
        int index = -1;

        // Finds the first LogFormat entry by column name. Without a match the value is returned
        // unchanged.
        for (int i = 0; i < logFormatLst.size(); i++) {
            if (logFormatLst.get(i).mColumnName.equals(key)) {
                // indexを取得
                index = i;
                break;
            }
        }

        if (index != -1) {
            // Type 0 keeps the text, type 1 turns commas into dots, so "1,5" becomes "1.5", and
            // type 2 turns them into underscores. Any other type empties the value, so the cell is
            // blank even though the key is present.
            switch (logFormatLst.get(index).mConvertType) {
                case 0:
                    // 変換なし
                    break;

                case 1:
                    // カンマ→ドット変換
                    str = str.replaceAll(CONVERT_BEFOR, CONVERT_NUMERIC);
                    break;

                case 2:
                    // カンマ→アンダースコア変換
                    str = str.replaceAll(CONVERT_BEFOR, CONVERT_STRING);
                    break;
                default:
                    // 変換種別不明は空文字
                    str = "";
                    break;
            }
        }

        return str;
    }

    /**
     * 項目の変換種別に従い数値を文字列変換する
     *
     * @param key 項目名
     */
    private String convertStr(String key, int intDate) {
        String str = null;
        // Decimal text of the number, then the same conversion lookup as for strings. A negative
        // number keeps its minus sign.
        str = String.format(Locale.JAPAN, "%s", String.valueOf(intDate));
        return convertStr(key, str);
    }

    /**
     * 項目の変換種別に従い数値を文字列変換する
     *
     * @param key 項目名
     */
    private String convertStr(String key, long longDate) {
        String str = null;
        // The long overload does the same as the int overload.
        str = String.format(Locale.JAPAN, "%s", String.valueOf(longDate));
        return convertStr(key, str);
    }

    /**
     * HDフラグ取得
     *
     * @param startCommSystem 開始時の通信システム
     * @param endCommSystem   終了時の通信システム
     * @return int hdFlag 変化なしは0、該当なしは99
     */
    private int getHdFlag(int startCommSystem, int endCommSystem) {
        Log.d(TAG, "getHdFlag(): CommSystem(start, end) = (" + startCommSystem + ", " + endCommSystem + ")");
        // The flag is 0 when start and end match, the first matching row of the table when they
        // differ, and 99 for a pair not in the table. For example, 4 to 2 gives 1, 2 to -1 gives
        // 22, and 5 to 2 gives 99.
        int hdFlag = 0;

        if (startCommSystem != endCommSystem) {
            // {HDフラグ, 開始時通信システム, 終了時通信システム}
            int hdFlagData[][] = {
                    {1, 4, 2},
                    {2, 4, 1},
                    {3, 4, 0},
                    {4, 4, 3},
                    {5, 2, 4},
                    {6, 2, 1},
                    {7, 2, 0},
                    {8, 2, 3},
                    {9, 1, 4},
                    {10, 1, 2},
                    {11, 1, 0},
                    {12, 1, 3},
                    {13, 0, 4},
                    {14, 0, 2},
                    {15, 0, 1},
                    {16, 0, 3},
                    {17, 3, 4},
                    {18, 3, 2},
                    {19, 3, 1},
                    {20, 3, 0},
                    {21, 4, -1},
                    {22, 2, -1},
                    {23, 1, -1},
                    {24, 0, -1},
                    {25, 3, -1}
            };

            // Rows are looked up as start code in column 1 and end code in column 2, and column 0
            // is returned. An end code of -1 covers the deterioration-10 case from
            // createBodyLogData.
            hdFlag = 99;
            for (int i = 0; i < hdFlagData.length; i++) {
                if (hdFlagData[i][1] == startCommSystem && hdFlagData[i][2] == endCommSystem) {
                    hdFlag = hdFlagData[i][0];
                    break;
                }
            }
        }

        Log.d(TAG, "getHdFlag(): " + hdFlag);
        return hdFlag;
    }

    /**
     * Codes 100 to 103 become -1, which fails the 0 to 99 check, so those sessions leave the
     * system columns empty. Any other code passes through unchanged.
     */
    private int checkForeignCommSystem(int commSystem) {
        switch (commSystem) {
            case 100:
            case 101:
            case 102:
            case 103:
                return -1;
            default:
                return commSystem;
        }
    }
}
