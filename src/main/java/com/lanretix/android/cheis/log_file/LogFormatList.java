package com.lanretix.android.cheis.log_file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CSV column table. The checker log (commList-data.csv: voice, auto, boost, TP,
 * out-of-service and shared logs) writes the columns of LogFileUtil.mSortCheckerLogData; the
 * Wi-Fi log (wifi.csv: connect, disconnect and quality logs) writes mSortWifiLogData, the AP
 * columns (base name plus index 0..LOG_WIFI_AP_MAX_NUM-1) and the extended columns. A column in
 * both files is written by every log type.
 */
public class LogFormatList {

    /** Free text that may hold a comma */
    private static final List<String> STRING_COLUMNS = Arrays.asList(
            LogFileUtil.LOG_CATALOG_VERSION,
            LogFileUtil.LOG_OS_VERSION,
            LogFileUtil.LOG_NET_WORK_SYSTEM,
            LogFileUtil.LOG_WIFI_SSID,
            LogFileUtil.LOG_LOCATION_MODE,
            LogFileUtil.LOG_APN,
            LogFileUtil.LOG_MEASUREMENT_ID,
            LogFileUtil.LOG_MEASUREMENT_COMMENT,
            LogFileUtil.LOG_WIFI_CONNECT_SSID);

    /** Decimal numbers */
    private static final List<String> NUMERIC_COLUMNS = Arrays.asList(
            LogFileUtil.LOG_CONNECTION_TIME,
            LogFileUtil.LOG_COMMUNICATION_TIME,
            LogFileUtil.LOG_T_PAVE,
            LogFileUtil.LOG_TX_T_PAVE,
            LogFileUtil.LOG_GPS_DATA_ACCURACY,
            LogFileUtil.LOG_GPS_DATA_SPEED,
            LogFileUtil.LOG_GPS_DATA_BEARING,
            LogFileUtil.LOG_RSRP,
            LogFileUtil.LOG_RSRQ,
            LogFileUtil.LOG_SINR,
            LogFileUtil.LOG_OCCURRENCE_EVENT_ELAPSED_TIME);

    private static ArrayList<LogFormat> sLogFormat;

    public static synchronized ArrayList<LogFormat> getLogFormat() {
        if (sLogFormat == null) {
            List<String> checkerColumns = Arrays.asList(LogFileUtil.mSortCheckerLogData);
            List<String> wifiColumns = new ArrayList<>(Arrays.asList(LogFileUtil.mSortWifiLogData));
            for (int i = 0; i < LogFileUtil.LOG_WIFI_AP_MAX_NUM; i++) {
                wifiColumns.add(LogFileUtil.LOG_WIFI_AP_BSSID + i);
                wifiColumns.add(LogFileUtil.LOG_WIFI_AP_SSID + i);
                wifiColumns.add(LogFileUtil.LOG_WIFI_AP_RSSI + i);
                wifiColumns.add(LogFileUtil.LOG_WIFI_AP_BAND + i);
            }
            wifiColumns.addAll(Arrays.asList(LogFileUtil.LOG_WIFI_TP_TYPE, LogFileUtil.LOG_WIFI_PENDING_1,
                    LogFileUtil.LOG_WIFI_PENDING_2, LogFileUtil.LOG_WIFI_PENDING_3, LogFileUtil.LOG_USER_ID));

            ArrayList<String> columns = new ArrayList<>(checkerColumns);
            for (String column : wifiColumns) {
                if (!columns.contains(column)) {
                    columns.add(column);
                }
            }

            ArrayList<LogFormat> logFormat = new ArrayList<>();
            for (String column : columns) {
                int convertType = LogFormat.CONVERT_NONE;
                if (STRING_COLUMNS.contains(column) || column.startsWith(LogFileUtil.LOG_WIFI_AP_SSID)) {
                    convertType = LogFormat.CONVERT_STRING;
                } else if (NUMERIC_COLUMNS.contains(column)) {
                    convertType = LogFormat.CONVERT_NUMERIC;
                }
                logFormat.add(new LogFormat(column, checkerColumns.contains(column),
                        wifiColumns.contains(column), convertType));
            }
            sLogFormat = logFormat;
        }
        return sLogFormat;
    }
}
