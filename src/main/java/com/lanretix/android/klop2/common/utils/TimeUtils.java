package com.lanretix.android.klop2.common.utils;

import com.lanretix.android.klop2.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static final int HOURS_OF_A_DAY_DEFAULT = 24;
    /***
     * 1日毎の時間を算出する時間区切り
     */
    private static int getHoursOfADay() {
        // This is always 24; no customized value is read, despite the log text.
        int hoursOfADay = HOURS_OF_A_DAY_DEFAULT;
        Log.d(TAG, "getHoursOfADay(): Use customized value. " + hoursOfADay);
        return hoursOfADay;
    }

    /***
     * Get the number of seconds of a day.
     * @return The number of seconds
     */
    public static int getSecondsOfADay() {
        // 3600 seconds per hour
        return getHoursOfADay() * 3600;
    }

    /***
     * Get the start time of a specific time divided by the number of hours of a day.
     * @param timeMillis The time to be calculated
     * @return The start time of a specific time divided by the number of hours of a day
     */
    public static long getDayStartTime(long timeMillis) {
        // Locale.JAPAN does not set the time zone; the default time zone still decides where the
        // day starts.
        Calendar date = Calendar.getInstance(Locale.JAPAN);
        date.setTimeInMillis(timeMillis);
        int hoursOfADay = getHoursOfADay();
        // The hour is rounded down to a multiple of hoursOfADay. With 24 it is always 0, which
        // gives midnight. With 6, hour 14 would become 12.
        date.set(Calendar.HOUR_OF_DAY,
                (date.get(Calendar.HOUR_OF_DAY)/hoursOfADay) * hoursOfADay);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTimeInMillis();
    }

    /**
     * Get current date and time (hundred-millisecond precision) format.(library Java)
     * @param timeMillis 1970年1月1日からの経過ミリ秒
     * @return yyyyMMddHHmmssS format string
     */
    public static String getTimeStringFlatHundredMillis(long timeMillis) {
        // The 17-character millisecond string is cut to 15 characters, keeping only tenths of a
        // second. For example, millisecond 789 keeps "7".
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN).format(new Date(timeMillis)).substring(0, 15);
    }

    /**
     * Get current date and time format.(library Java)
     * @param timeMillis 1970年1月1日からの経過ミリ秒
     * @return yyyyMMddHHmmssSSS format string
     */
    public static String getTimeStringFlatMillis(long timeMillis) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN).format(new Date(timeMillis));
    }

    /***
     * Get the date and time string
     * @param timeMillis 1970年1月1日からの経過ミリ秒
     * @return 日付・時間
     */
    public static String getTimeFormatDebug(long timeMillis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN).format(new Date(timeMillis));
    }

    /**
     * Get date and time string for file name.
     * @param timeMillis 1970年1月1日からの経過ミリ秒
     * @return 日付
     */
    public static String getTimeStringForFileName(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.JAPAN).format(new Date(timeMillis));
    }
}
