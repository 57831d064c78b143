package com.lanretix.android.cheis.log_file;

/**
 * One CSV column: its name (a LogFileUtil.LOG_* key), the log types that write it, and how its
 * value is converted so that it cannot break the comma-separated row.
 */
public class LogFormat {

    /** No conversion */
    public static final int CONVERT_NONE = 0;
    /** Commas become dots (decimal numbers) */
    public static final int CONVERT_NUMERIC = 1;
    /** Commas become underscores (free text) */
    public static final int CONVERT_STRING = 2;

    public String mColumnName;
    /** Voice call logs (types 0, 1) */
    public boolean mPhone;
    public boolean mWiFiConnect;
    public boolean mWiFiDisConnect;
    public boolean mWiFiQuality;
    /** Auto, NR boost and charge boost logs (types 9, 17, 18) */
    public boolean mAutoLog;
    public boolean mTPLog;
    public boolean mOutOfServiceLog;
    public boolean mSharedLog;
    public int mConvertType;

    public LogFormat(String columnName, boolean checkerLog, boolean wifiLog, int convertType) {
        mColumnName = columnName;
        mPhone = checkerLog;
        mAutoLog = checkerLog;
        mTPLog = checkerLog;
        mOutOfServiceLog = checkerLog;
        mSharedLog = checkerLog;
        mWiFiConnect = wifiLog;
        mWiFiDisConnect = wifiLog;
        mWiFiQuality = wifiLog;
        mConvertType = convertType;
    }
}
