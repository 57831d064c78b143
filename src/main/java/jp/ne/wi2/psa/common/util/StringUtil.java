/*
 * Static string helpers: camelCase and snake_case conversion, null-tolerant blank and equality
 * checks, splitting with trimming, quote stripping and number formatting for display. camelize
 * builds on splitItems and capitalize. isBlank, capitalize and trimToSpecifiedLength share the
 * private null-or-zero-length isEmpty test. trimSingleQuotation and calculationCount require
 * non-null arguments.
 */
package jp.ne.wi2.psa.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文字列に関する共通処理クラスです。
 */
public final class StringUtil {

    /**
     * Thresholds and unit suffix used by calculationCount.
     */
    private static final Integer NUMBER_K = 1000;
    private static final Integer NUMBER_10K = 10000;
    private static final String UNIT_K = "k";

    private StringUtil() {
    }

    /**
     * キャメルケースをスネークケースに変換します。<br>
     * 例：aaaBbbCccDdd → aaa_bbb_ccc_ddd
     *
     * @param source 判定対象の文字列
     * @return 小文字スネークケースの文字列（アルファベットが小文字化されていて、大文字は含まれていません）
     */
    public static String decamelize(String source) {
        if (source == null) {
            return null;
        } else if (source.length() <= 1) {
            return source.toLowerCase(Locale.ENGLISH);
        } else {
            StringBuilder sb = new StringBuilder();
            int start = 0;

            // The scan starts at index 1 so a leading capital doesn't create an empty first
            // segment. Each capital starts a new segment, so "aaaBbb" becomes "aaa_bbb" and
            // "URLPath" becomes "u_r_l_path".
            for (int i = 1; i < source.length(); i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    if (sb.length() != 0) {
                        sb.append('_');
                    }
                    sb.append(source.substring(start, i).toLowerCase(Locale.ENGLISH));
                    start = i;
                }
            }
            // If no capital was found, sb is still empty and the whole string is only lowercased,
            // with no underscore.
            if (sb.length() != 0) {
                sb.append('_');
            }
            sb.append(source.substring(start, source.length()).toLowerCase(Locale.ENGLISH));
            return sb.toString();
        }
    }

    /**
     * スネークを取り除き、キャメルケース文字列に変換します。<br>
     * 例：aaa_bbb_ccc_ddd → aaaBbbCccDdd(左辺は小文字を想定)<br>
     * 例：AAA_BBB_CCC_DDD → aaaBbbCccDdd(左辺は大文字を想定)
     *
     * @param source 判定対象の文字列
     * @return スネークケースを除去して、キャメルケースに成形された文字列
     */
    public static String camelize(String source) {
        if (source == null) {
            return null;
        } else {
            // This split only tests whether "_" occurs. Without it the input comes back unchanged,
            // not lowercased. Trailing empty parts are dropped, so "abc_" splits to one item and
            // is also returned as is.
            List<String> list = splitItems(source, "_");
            if (list.size() <= 1) {
                return source;
            }
            // Lowercases with the default locale, then re-splits. For example, "AAA_BBB" becomes
            // "aaaBbb", and "a__b" gives an empty middle part, producing "aB".
            list = splitItems(source.toLowerCase(), "_");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                if (i == 0) {
                    sb.append(str);
                } else {
                    sb.append(capitalize(str));
                }
            }
            return sb.toString();
        }
    }

    /**
     * 文字列の頭を大文字化します。<br>
     *
     * @param str 対象文字列
     * @return 頭文字が大文字化された文字列
     */
    public static String capitalize(String str) {
        if (isEmpty(str)) {
            return str;
        } else {
            char[] arr = str.toCharArray();
            // Only the first character is uppercased; the rest stay as they are.
            arr[0] = Character.toUpperCase(arr[0]);
            return new String(arr);
        }
    }

    /**
     * 文字列が空白もしくはnullかを判定します。
     *
     * @param str 対象文字列
     * @return 文字列が空白もしくはnullであればtrue、文字が含まれていればfalse<br />
     */
    public static boolean isBlank(final CharSequence str) {
        if (isEmpty(str)) {
            return true;
        } else {
            int length = str.length();
            for (int i = 0; i < length; ++i) {
                // Any non-whitespace character makes the string non-blank; "  " counts as blank.
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 文字列が空白もしくはnullかを判定します。
     *
     * @param str 対象文字列
     * @return 文字列が空白もしくはnullであればfalse、文字が含まれていればtrue<br />
     */
    public static boolean isNotBlank(final CharSequence str) {
        return !StringUtil.isBlank(str);
    }

    // すべての文字列に文字が含まれていればtrue
    public static boolean isNotBlanks(final CharSequence ...strings) {
        boolean ret = true;
        for (CharSequence str : strings) {
            // Because && short-circuits, checks stop after the first blank; empty varargs returns
            // true.
            ret = ret && isNotBlank(str);
        }
        return ret;
    }

    /**
     * 2つの文字列が一致しているかどうかを判定します。<br>
     * どちらもnullであれば、一致しているとみなします。
     *
     * @param str1 対象文字列１
     * @param str2 対象文字列２
     * @return 文字列が一致していればtrue、していなければfalse<br>
     * (どちらもnullの場合もtrueとなります)<br />
     */
    public static boolean equals(final String str1, final String str2) {
        if ((str1 == null) && (str2 == null)) {
            return true;
        } else if (str1 == null) {
            return false;
        } else {
            // String.equals returns false when str2 is null.
            return str1.equals(str2);
        }
    }

    /**
     * 文字列を指定した文字列で分割します→文字列からprefix/postfix内の空白を除去。
     *
     * @param str          分割元
     * @param delimiterStr 分割文字列
     * @return 分割結果のリスト
     */
    public static List<String> splitItems(final String str, final String delimiterStr) {
        return splitItems(str, delimiterStr, 0);
    }

    public static List<String> splitItems(final String str, final String delimiterStr, final Integer limit) {
        List<String> list = new ArrayList<>();
        if (str != null) {
            // split treats the delimiter as a regex, so "." or "|" must be escaped. A limit of 0
            // drops trailing empty items, and a null str yields an empty list.
            String[] arr = str.split(delimiterStr, limit);
            for (String item : arr) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * 空白文字を除外したリストを返します。
     *
     * @param list 対象リスト
     * @return 空白・nullの要素を除いた新しいリスト
     */
    public static List<String> removeEmptyStr(final List<String> list) {
        List<String> result = new ArrayList<>();
        for (String item : list) {
            // Null and whitespace-only entries are dropped; kept entries are not trimmed.
            if (!isBlank(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 指定された文字列が空文字か否かを判定します。
     *
     * @param str 検証対象
     * @return 空文字列/NULLの場合にはtrue、それ以外の場合はfalse
     */
    private static boolean isEmpty(CharSequence str) {
        return (str == null) || (str.length() == 0);
    }

    /**
     * 文字列からシングルクォートを取り除きます。
     *
     * @param beforeString クオート除去前の文字列
     * @return クオート除去後の文字列
     */
    public static String trimSingleQuotation(String beforeString) {
        int start = 0;
        int len = beforeString.length();

        if (beforeString.startsWith("'")) {
            start = 1;
        }

        // At most one quote is removed at each end. For the input "'", start and len are both 1,
        // so the end check is skipped and substring(1, 1) returns "" instead of throwing.
        if (len > start && beforeString.endsWith("'")) {
            len = len - 1;
        }

        return beforeString.substring(start, len);
    }

    public static String toString(final Double data) {
        // Null becomes "" rather than "null".
        if (data == null) {
            return "";
        } else {
            return String.valueOf(data);
        }
    }

    public static String toString(final Long data) {
        if (data == null) {
            return "";
        } else {
            return String.valueOf(data);
        }
    }

    // 1000以上は千単位（k）で表記します
    public static String calculationCount(final Long count) {
        // Below 1000 the count is shown as is. From 1000 to 9999 one decimal is kept by
        // truncation, so 1999 shows as "1.9k" and 1000 as "1.0k". At 10000 and above, integer
        // division applies, so 12345 shows as "12k".
        if (count < NUMBER_K) {
            return String.valueOf(count);
        } else if (count < NUMBER_10K) {
            BigDecimal bigDecimal = BigDecimal.valueOf((double) count / NUMBER_K);
            BigDecimal newCount = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
            return newCount.toString() + UNIT_K;
        } else {
            return count / NUMBER_K + UNIT_K;
        }
    }

    public static String toCommaString(final double number) {
        // Groups thousands and keeps at most one decimal, using DecimalFormat's default half-even
        // rounding and the default locale's symbols: 1234567.89 shows as "1,234,567.9" and 1000.0
        // as "1,000".
        DecimalFormat decimalFormat = new DecimalFormat("###,###.#");
        return decimalFormat.format(number);
    }

    public static String trimToSpecifiedLength(String source, int maxLength) {
        if (isEmpty(source)) {
            return source;
        } else if (source.length() > maxLength) {
            // Keeps the first maxLength characters; null and empty inputs are returned unchanged.
            return source.substring(0,  maxLength);
        }
        return source;
    }

    public static String nullToDefault(String value, String defaultValue) {
        // Only null is replaced; an empty string is returned as is.
        return value == null ? defaultValue : value;
    }
}
