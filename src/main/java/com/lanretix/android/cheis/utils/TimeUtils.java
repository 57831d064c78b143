/*
 * Builds time strings and day boundaries with Locale.JAPAN fixed for formatting; Calendar and
 * SimpleDateFormat still use the device's default time zone. The length of a "day" comes from
 * DebugConfig when that value divides 24 evenly, and is 24 hours otherwise. Both getSecondsOfADay
 * and getDayStartTime use it.
 */
package com.lanretix.android.cheis.utils;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.debug.DebugConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 時刻関連ユーティリティ
 */
public class TimeUtils {
    private static final String TAG = "TimeUtils";
    private static final int HOURS_OF_A_DAY_DEFAULT = 24;

    private static int getHoursOfADay() {
        int hoursOfADay = DebugConfig.getHoursOfADay();
        // Accepted values are 1, 2, 3, 4, 6, 8, 12 and 24. Zero, negatives and non-divisors such
        // as 5 fall back to 24, so the day lengths always tile a 24-hour clock evenly.
        if (hoursOfADay > 0 && 24 % hoursOfADay == 0) {
            Log.d(TAG, "getHoursOfADay(): Use customized value. " + hoursOfADay);
            return hoursOfADay;
        } else {
            return HOURS_OF_A_DAY_DEFAULT;
        }
    }

    public static int getSecondsOfADay() {
        // Example: a debug value of 6 gives 6 * 3600 = 21600 seconds.
        return getHoursOfADay() * 60 * 60;
    }

    /**
     * 現在時刻の1日の開始時刻を取得する
     * @param time 現在時刻
     * @return 現在時刻の1日の開始時刻
     */
    public static long getDayStartTime(long time){
        // ロケールを日本に固定する。
        Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTimeInMillis(time);
        int hoursOfADay = getHoursOfADay();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Integer division floors the hour to a multiple of the day length. Example: with 6-hour
        // days, 14:35:20.123 becomes 12:00:00.000; with 24-hour days it becomes midnight.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay / hoursOfADay * hoursOfADay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 時刻文字列を作成する。
     * yyyyMMddHHmmssS(ミリ秒を100ミリ秒単位で出す) 15文字
     */
    public static String getTimeStringFlatHundredMillis(long time) {
        // ロケールを日本に固定する。
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
        // Cutting at 15 characters keeps only the first millisecond digit, so 123 ms becomes 1;
        // this relies on a four-digit year.
        return simpleDateFormat.format(new Date(time)).substring(0, 15);
    }

    /**
     * 時刻文字列を作成する。
     * yyyyMMddHHmmssSSS 17文字
     */
    public static String getTimeStringFlatMillis(long time) {
        // ロケールを日本に固定する。
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
        String strTimeFormat = simpleDateFormat.format(new Date(time));

        return strTimeFormat;
    }

    /**
     * 時刻編集（yyyy/MM/dd HH:mm:ss.SSSの形式に編集）
     * debugモードのみ
     */
    public static String getTimeFormatDebug(long time) {

        String getTimeFormat = "";
        // Outside debug mode the empty string is returned instead of a formatted time.
        if( AppOption.isDebug() ){
            // ロケールを日本に固定する。
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
            getTimeFormat = simpleDateFormat.format(new Date(time));
        }

        return getTimeFormat;
    }

    /**
     * 時刻編集（yyyy-MM-dd_HH-mm-ssに編集）
     */
    public static String getTimeStringForFileName(long time) {

        // ロケールを日本に固定する。
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.JAPAN);
        return format.format(new Date(time));
    }

}
