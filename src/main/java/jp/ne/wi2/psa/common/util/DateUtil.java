package jp.ne.wi2.psa.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

/**
 * Static date helpers. Calendar-based methods use the device default time zone and locale unless a
 * method sets one explicitly.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * This is a pseudo-field for half months, outside the range of real Calendar fields. Only
     * truncate/modify accept it; it must not be passed to Calendar.get or add.
     */
    public static final int SEMI_MONTH = 1001;

    /**
     * Rows of Calendar field constants run from the smallest unit to the largest, 14 being
     * MILLISECOND and 0 ERA. modify() walks them in this order. aField[0] is the field actually
     * reset; later entries in a row end the walk at that step, e.g. HOUR with HOUR_OF_DAY, AM_PM
     * with DATE, SEMI_MONTH with MONTH.
     */
    private static final int[][] FIELDS = {{14}, {13}, {12}, {11, 10}, {5, 5, 9}, {2, 1001}, {1}, {0}};

    /**
     * This is the clock override, where null means the real clock. Only now() reads it; every
     * other method here uses the system clock directly.
     */
    private static Date now = null;

    public static Date now() {

        // Returns the held instance itself, so a caller that mutates the result also moves the
        // override.
        return now == null ? Calendar.getInstance().getTime() : now;
    }

    public static void setNow(Date now) {
        // Stores a copy, so later changes to the argument do not affect now(). Passing null
        // restores the real clock.
        DateUtil.now = now != null ? (Date) now.clone() : null;
    }

    public static final String DATE_FORMAT_YYYYMMDDHHMMSS_WITH_SLASH = "yyyy/MM/dd HH:mm:ss";

    /**
     * 文字列から日付オブジェクトへ変換を行う。
     *
     * @param date   日付文字列。
     * @param format 日付フォーマット。
     * @return 日付オブジェクト。
     */
    public static Date parseDate(String date, String format) {
        // Null input returns null rather than throwing. So does text shorter than the pattern, or
        // text that fails to parse.
        if (date == null) {
            return null;
        } else if (format == null) {
            return null;
        } else if (date.length() < format.length()) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // Strict mode rejects out-of-range values such as month 13 instead of rolling them over.
        sdf.setLenient(false);
        try {
            // Only the first format.length() characters are parsed, so trailing text is ignored.
            // The 19-character default pattern reads a value with ".123" appended as if the
            // milliseconds were absent. This relies on pattern and text having the same width.
            String darf = date.substring(0, format.length());
            return sdf.parse(darf);
        } catch (ParseException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 日付文字列から標準形式への変換を行う。 （Locale:Locale.US、フォーマット：yyyy/MM/dd HH:mm:ss）
     *
     * @param date 日付文字列。
     * @return 日付オブジェクト。
     */
    public static Date parseDate(String date) {
        return parseDate(date, DATE_FORMAT_YYYYMMDDHHMMSS_WITH_SLASH);
    }

    public static String format(Date date, String format) {
        if (date == null) {
            return "";
        }
        // A null zone leaves the formatter on the device default time zone.
        return format(date, format, Locale.US, null);
    }

    public static String format(Date date, String format, Locale locale, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        return format(date, sdf);
    }

    public static String formatTimezoneJst(Date date, String format) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // Always formats in Asia/Tokyo, whatever the device zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format(date, sdf);
    }

    /**
     * Has no null check. The other overloads return "" for a null date before reaching it.
     */
    public static String format(Date date, SimpleDateFormat sdf) {
        return sdf.format(date);
    }

    /**
     * 月を加算します
     *
     * @param baseDate 日付
     * @param month    加算月数
     * @return 新しい日付
     */
    public static Date addMonth(Date baseDate, int month) {
        return add(baseDate, Calendar.MONTH, month);
    }

    /**
     * 日を加算します
     *
     * @param baseDate 日付
     * @param day      加算日数
     * @return 新しい日付
     */
    public static Date addDay(Date baseDate, int day) {
        return add(baseDate, Calendar.DATE, day);
    }

    /**
     * 日付の指定フィールドに加減算を行います。
     *
     * @param base  加算する基準日付
     * @param field 加算するフィールド
     * @param num   加算数
     * @return 新しい日付
     * @see Calendar#add
     */
    public static Date add(Date base, int field, int num) {
        // Calendar.add clamps to the end of a shorter month, so adding one month to January 31
        // gives the last day of February.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(base);
        calendar.add(field, num);
        return calendar.getTime();
    }


    /**
     * 日付を切り捨てます。
     *
     * @param date  日付
     * @param field 切り捨てるフィールド
     * @return 新しい日付
     */
    public static Date truncate(Date date, int field) {
        // Unlike parseDate and format, a null date is an error here.
        if (date == null) {
            throw new IllegalArgumentException();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        modify(calendar, field, ModifyType.TRUNCATE);
        return calendar.getTime();
    }

    /**
     * 日付を切り捨てます。
     *
     * @param date  日付
     * @param field 切り捨てるフィールド
     * @return 新しいカレンダー
     */
    public static Calendar truncate(Calendar date, int field) {
        if (date == null) {
            throw new IllegalArgumentException();
        }
        // Works on a clone, so the caller's Calendar is left unchanged.
        Calendar calendar = (Calendar) date.clone();
        modify(calendar, field, ModifyType.TRUNCATE);
        return calendar;
    }

    private enum ModifyType {
        TRUNCATE, ROUND, CEILING;
    }

    /**
     * Floors every unit below field. Only TRUNCATE is passed by the callers here, so the ROUND and
     * CEILING branches are not reached from them.
     */
    private static void modify(Calendar calendar, int field, ModifyType modViewAsByte) {
        // This year bound keeps the millisecond arithmetic below within long range, since
        // Long.MAX_VALUE milliseconds is about 292 million years.
        if (calendar.get(Calendar.YEAR) > 280000000) {
            throw new ArithmeticException("Calendar value too large for accurate calculations");
        }
        // For MILLISECOND nothing lies below the field, so the calendar is left as is.
        if (field != Calendar.MILLISECOND) {
            // get the time in milliseconds
            Date date = calendar.getTime();
            long time = date.getTime();

            // fix the milliseconds
            int millisecs = calendar.get(Calendar.MILLISECOND);
            // Milliseconds, seconds and minutes are removed by subtracting from the epoch value
            // instead of setting fields. With TRUNCATE they are always removed.
            if (ModifyType.TRUNCATE == modViewAsByte || millisecs < 500) {
                time = time - millisecs;
            }

            // if we didn't set to seconds, fix the seconds
            boolean fieldIsSet = false;
            if (field == Calendar.SECOND) {
                fieldIsSet = true;
            }
            int seconds = calendar.get(Calendar.SECOND);
            // Once the requested unit is reached, fieldIsSet stays true, so larger units are never
            // stripped in this step.
            if (!fieldIsSet && (ModifyType.TRUNCATE == modViewAsByte || seconds < 30)) {
                time = time - (seconds * 1000L);
            }

            // if we didn't set to minutes, fix the minutes
            if (field == Calendar.MINUTE) {
                fieldIsSet = true;
            }
            int minutes = calendar.get(Calendar.MINUTE);
            if (!fieldIsSet && (ModifyType.TRUNCATE == modViewAsByte || minutes < 30)) {
                time = time - (minutes * 60000L);
            }

            // fix the time
            if (date.getTime() != time) {
                date.setTime(time);
                calendar.setTime(date);
            }

            // perform the trunc/round/ceil by manipulating directly on the calendar fields
            boolean roundUp = false;
            // Each row below the requested field is set to its floor, and the row containing the
            // field ends the method. Example with DATE at 14:35:20.250: the steps above strip
            // minutes and below, the HOUR_OF_DAY row sets the hour to 0, and the DATE row returns
            // 00:00:00.000 of the same day. A field in no row, such as DAY_OF_WEEK, walks every
            // row and then throws.
            for (int[] aField : FIELDS) {
                for (int j : aField) {
                    if (field == j) {
                        //This is our field... we stop looping
                        if (ModifyType.CEILING == modViewAsByte || (ModifyType.ROUND == modViewAsByte && roundUp)) {
                            //We need to round up the time in this field, so we add 1 and "trunc"
                            if (field == SEMI_MONTH) {
                                //This is a special case that's "rounded" up to the first day of the month
                                if (calendar.get(Calendar.DATE) == 1) {
                                    calendar.add(Calendar.DATE, 15);
                                } else {
                                    calendar.add(Calendar.DATE, -15);
                                    calendar.add(Calendar.MONTH, 1);
                                }
                            } else if (field == Calendar.AM_PM) {
                                // This is a special case
                                // If the time is 0 it needs to be converted to 12
                                if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                                    calendar.add(Calendar.HOUR_OF_DAY, 12);
                                } else {
                                    calendar.add(Calendar.HOUR_OF_DAY, -12);
                                    calendar.add(Calendar.DATE, 1);
                                }
                            } else {
                                //We need at add one to this field since the
                                //last number causes us to round up
                                calendar.add(aField[0], 1);
                            }
                        }
                        return;
                    }
                }

                //We have various fields that are not easy roundings
                int offset = 0;
                boolean offsetSet = false;
                //These are special types of fields that require different rounding rules
                switch (field) {
                    case SEMI_MONTH:
                        // SEMI_MONTH floors the day to 1 or 16. Day 20 gives offset 19, less 15
                        // leaves 4, so the day becomes 16.
                        if (aField[0] == Calendar.DATE) {
                            //Round 1-15 down, 16-end up.
                            offset = calendar.get(Calendar.DATE) - 1;
                            //Zero round point
                            if (offset >= 15) {
                                offset -= 15;
                            }
                            //In a semimonth, two values are equally close to the center
                            roundUp = offset > 7;
                            offsetSet = true;
                        }
                        break;
                    case Calendar.AM_PM:
                        // AM_PM floors the hour to 0 or 12. Hour 14 gives offset 2, so the hour
                        // becomes 12.
                        if (aField[0] == Calendar.HOUR_OF_DAY) {
                            //Round 1-11 down, 12-24 up.
                            offset = calendar.get(Calendar.HOUR_OF_DAY);
                            //Zero round point
                            if (offset >= 12) {
                                offset -= 12;
                            }
                            //In an AM/PM, two values are equally close to the center
                            roundUp = offset >= 6;
                            offsetSet = true;
                        }
                        break;
                }


                //Calculate the offset from the minimum allowed value
                //for the specified unit of time
                if (!offsetSet) {
                    // For ordinary rows the offset is the distance from the field's actual
                    // minimum, so the set below lands on that minimum (day 1, January, hour 0).
                    int min = calendar.getActualMinimum(aField[0]);
                    int max = calendar.getActualMaximum(aField[0]);
                    offset = calendar.get(aField[0]) - min;
                    roundUp = offset > ((max - min) / 2);
                }

                //Set the unit of time to the floor (truncated time)
                if (offset != 0) {
                    calendar.set(aField[0], calendar.get(aField[0]) - offset);
                }
            }
            throw new IllegalArgumentException("The field " + field + " is not supported");
        }
    }

    /**
     * 時間を足す
     *
     * @param h 加算時間
     * @return Date
     */
    public static Date dateAddHour(int h) {
        // Relative to the system clock, not now().
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, h);
        return c.getTime();
    }

    public static Long getTime() {
        Date d = new Date();
        return d.getTime();
    }

    public static String getTimeString() {
        Date d = new Date();
        return String.valueOf(d.getTime());
    }

    /**
     * 日付のweek of Monthを算出する。
     *
     * @param date Date
     * @return 週番号
     */
    public static int getWeekOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        // Weeks start on Monday here. How the first partial week is counted still follows the
        // default locale.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        return cal.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 年齢算出
     *
     * @param pDateA 生年月日
     * @param pDateB 基準日
     * @return 年齢
     */
    public static int calcAge(Date pDateA, Date pDateB) {
        // Age comes from integer arithmetic on yyyyMMdd values; the first argument is the birth
        // date and the second the reference date. The last four digits act as a borrow: the day
        // before a 30th birthday the difference is 299999, giving 29, and on the birthday it is
        // 300000, giving 30.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int lDateA = Integer.parseInt(sdf.format(pDateB));
        int lDateB = Integer.parseInt(sdf.format(pDateA));
        return (lDateA - lDateB) / 10000;
    }

    /**
     * 現在日時点の年齢算出
     *
     * @param pDate 生年月日
     * @return 年齢
     */
    public static int calcAge(Date pDate) {
        // Same arithmetic as above, with the current system date as the reference.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int lNow = Integer.parseInt(sdf.format(new Date()));
        int lDate = Integer.parseInt(sdf.format(pDate));
        return (lNow - lDate) / 10000;
    }

    /**
     * 指定した日付の週が始まる月曜日の日付を取得します。
     *
     * @param pDate 日付
     * @return 月曜日の日付
     */
    public static Date getWeekOfMonday(Date pDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        // Steps back at most six days. The time of day is kept, not reset to midnight.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTime();
    }

    /**
     * 当日の週が始まる月曜日の日付を取得します。
     *
     * @return 月曜日の日付
     */
    public static Date getWeekOfMonday() {
        return getWeekOfMonday(new Date());
    }

    public static Date getDateFromWeekNumber(String dateStr, String format, int weekNumber) {
        Date date = DateUtil.parseDate(dateStr, format);
        if (date == null) {
            // A string that fails to parse is an error here, not a null result.
            throw new IllegalStateException(String.format("日付文字列の変換に失敗しました。 変換対象：%s ,フォーマット：%s", dateStr, format));
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        // 同じ月の中で、日曜日以外かつ指定週番号の最初の日を探す
        for (; month == cal.get(Calendar.MONTH); cal.add(Calendar.DAY_OF_MONTH, 1)) {
            int i = cal.get(Calendar.DAY_OF_WEEK);
            int j = cal.get(Calendar.WEEK_OF_MONTH);
            if (i != Calendar.SUNDAY && j == weekNumber) {
                return cal.getTime();
            }
        }
        // With no match in the month, the loop stops on the first day of the next month, so
        // stepping back returns the last day of the parsed month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    public static String parseFormatClockHourOfDay(String langCode) {
        // kk is hour 1-24, so midnight prints as 24 rather than 00.
        return parseFormat(langCode, "kk:mm:ss");
    }

    private static String parseFormat(String langCode, String format) {
        String defaultFormat = "MM/dd/yyyy, " + format;
        // A blank or unrecognised code gets the US style. Matching is exact, so "en-US" also falls
        // to the default.
        if (StringUtil.isBlank(langCode)) {
            return defaultFormat;
        }
        if ("en-us".equals(langCode)) {
            return "MM/dd/yyyy, " + format;
        } else if ("th".equals(langCode)) {
            return "dd/MM/yyyy " + format;
        } else if ("ko".equals(langCode)) {
            return "yyyy. MM. dd. " + format;
        } else if ("zh-tw".equals(langCode)) {
            return "yyyy/MM/dd " + format;
        } else if ("zh-cn".equals(langCode)) {
            return "yyyy/MM/dd " + format;
        } else {
            return defaultFormat;
        }
    }

    public static String timeStringToDateString(String timeStr, String format) {
        Date date = dateFromTimeString(timeStr, format);
        // The same format is used for output. The input is epoch milliseconds, not text in that
        // format.
        return format(date, format);
    }

    public static Date dateFromTimeString(String timeStr, String format) {
        // format is not used here; timeStr is read as epoch milliseconds.
        return new Date(NumberUtil.toLong(timeStr));
    }

    /**
     * 指定された日時が現在の日時を比較します。
     *
     * @param date 日時
     * @return 指定日時が現在の日時より後の場合、true、それ以外の場合、false
     */
    public static Boolean dateCompareNow(Date date) {
        // A time strictly later than now gives true; equal or earlier gives false. date must not
        // be null.
        int result = date.compareTo(new Date());
        Boolean ret = false;
        if (result == 0) {
            return ret;
        } else if (result > 0) {
            ret = true;
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * 現在から次回の日付のミリ秒数を取得します。 DATEが加算される（現在 <= 次回）
     *
     * @param hourOfDay 時
     * @param minute    分
     * @return 次回日時のミリ秒
     */
    public static long getNextMs(int hourOfDay, int minute) {
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c2.set(Calendar.MINUTE, minute);
        // Milliseconds keep their current value, and a target at or after now counts as upcoming.
        // Example at 10:00: (9, 30) gives tomorrow at 9:30, and (10, 30) gives today at 10:30.
        c2.set(Calendar.SECOND, 0);

        Calendar c = Calendar.getInstance();
        long nextMs = c2.getTimeInMillis();
        if (nextMs < c.getTimeInMillis()) {
            // Adding to DAY_OF_MONTH rolls into the next month or year as needed.
            c2.add(Calendar.DAY_OF_MONTH, 1);
            nextMs = c2.getTimeInMillis();
        }
        return nextMs;
    }

    /**
     * ISO8601文字列を日付へ
     *
     * @param dateStr ISO8601形式の日付文字列
     * @return 日付
     * @throws ParseException 解析に失敗した場合
     */
    public static Date fromISO8601StringToDate(String dateStr) throws ParseException {
        // Unlike parseDate, a mismatch throws ParseException instead of returning null.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_ISO8601, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat.setCalendar(new GregorianCalendar());
        return dateFormat.parse(dateStr);
    }

    public static Date getActualMinDate(Date date) {
        if (date == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        // Result is the first day of the date's month at 00:00:00.000 in the default zone.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getActualMaxDate(Date date) {
        if (date == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        // The last day, 28 to 31, depends on the month of the given date; time is set to
        // 23:59:59.999.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTime();
    }

    /**
     *日付型をLocalDate型に変換
     *
     * @param date 日付
     * @return 日本時間でのLocalDate
     */
    public static LocalDate convertToLocalDate(Date date) {
        // Uses Asia/Tokyo regardless of the device zone, so 23:30 UTC yields the next day's date.
        return Instant.ofEpochMilli(date.getTime())
            .atZone(ZoneId.of("Asia/Tokyo"))
            .toLocalDate();
    }
}
