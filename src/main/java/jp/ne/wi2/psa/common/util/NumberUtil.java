/*
 * Static helpers that turn nullable boxed numbers and strings into numbers, substituting zero or a
 * given default for null or blank input. Most conversions between number types go through toString
 * and then the string parser, so a value that does not fit the target type throws
 * NumberFormatException instead of wrapping.
 */
package jp.ne.wi2.psa.common.util;

public final class NumberUtil {
    /** 数値の0 */
    public static final int INT_ZERO = 0;
    /** Double型の0 */
    public static final double DOUBLE_ZERO = 0.0;
    /** 文字列の0 */
    public static final String STRING_ZERO = "0";
    /** Long型の0 */
    public static final Long LONG_ZERO = 0L;
    /** Float型の0 */
    public static final Float FLOAT_ZERO = 0F;

    /**
     * Private so the class serves only as a holder of static members.
     */
    private NumberUtil() {
    }

    public static int toInt(String s) {
        return toInt(s, INT_ZERO);
    }

    public static int toInt(Long l) {
        // Passing through the string rejects values outside the int range: 3000000000L becomes
        // "3000000000", and Integer.parseInt throws NumberFormatException.
        return toInt(nullToDefault(l, LONG_ZERO).toString(), INT_ZERO);
    }

    public static int toInt(Double d) {
        // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; null gives 0.
        return nullToDefault(d, DOUBLE_ZERO).intValue();
    }

    public static int toInt(String s, int defaultValue) {
        if (StringUtil.isBlank(s)) {
            return defaultValue;
        }
        // Blank input returns the default, but any other non-integer text, such as "1.5" or "abc",
        // throws NumberFormatException.
        return Integer.parseInt(s);
    }

    public static Long toLong(String s) {
        return toLong(s, LONG_ZERO);
    }

    public static Long toLong(String s, Long defaultValue) {
        if (StringUtil.isBlank(s)) {
            return defaultValue;
        }
        return Long.parseLong(s);
    }

    public static Long toLong(Integer i) {
        return toLong(nullToDefault(i, INT_ZERO).toString(), LONG_ZERO);
    }

    public static Double toDouble(String s) {
        return toDouble(s, DOUBLE_ZERO);
    }

    public static Double toDouble(Long l) {
        return toDouble(nullToDefault(l, LONG_ZERO).toString(), DOUBLE_ZERO);
    }

    public static Double toDouble(Float f) {
        // Converting via Float.toString keeps the short decimal form: 0.1f becomes "0.1" and then
        // 0.1, rather than the 0.10000000149011612 a widening cast would give.
        return toDouble(nullToDefault(f, FLOAT_ZERO).toString(), DOUBLE_ZERO);
    }

    public static Double toDouble(String s, Double defaultValue) {
        if (StringUtil.isBlank(s)) {
            return defaultValue;
        }
        return Double.parseDouble(s);
    }

    public static boolean isDouble(String s) {
        try {
            // Accepts whatever Double.parseDouble does, including surrounding spaces, "NaN",
            // "Infinity" and a trailing d or f suffix; null throws NullPointerException inside,
            // which the catch turns into false.
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Integer nullToDefault(Integer value) {
        return nullToDefault(value, 0);
    }

    public static Long nullToDefault(Long value) {
        return nullToDefault(value, LONG_ZERO);
    }

    public static Double nullToDefault(Double value) {
        return nullToDefault(value, DOUBLE_ZERO);
    }

    /**
     * Double値がnullもしくは「0」の場合は「true」
     * @return true (Value==0/Value==null) / false (Value > 0 / Value < 0)
     */
    public static boolean isEmpty(Double value){
        // Compares with ==, so -0.0 also counts as empty, while NaN does not.
        return nullToDefault(value).doubleValue() == NumberUtil.DOUBLE_ZERO;
    }

    /**
     * Double値がnullもしくは「0」以外の場合は「true」
     * @return false (Value==0/Value==null) / true (Value > 0 / Value < 0)
     */
    public static boolean isNotEmpty(Double value){
        return !isEmpty(value);
    }
    
    /**
     * Long値がnullもしくは「0」の場合は「true」
     * @return true (Value==0/Value==null) / false (Value > 0 / Value < 0)
     */
    public static boolean isEmpty(Long value){
        // equals on Long compares values, so any Long holding 0 matches, not only the LONG_ZERO
        // instance.
        return nullToDefault(value).equals(LONG_ZERO);
    }
    
    /**
     * Long値がnullもしくは「0」以外の場合は「true」
     * @return false (Value==0/Value==null) / true (Value > 0 / Value < 0)
     */
    public static boolean isNotEmpty(Long value){
        return !NumberUtil.isEmpty(value);
    }

    public static Double nullToDefault(Double value, Double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static Float nullToDefault(Float value, Float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static Integer nullToDefault(Integer value, Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static Long nullToDefault(Long value, Long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
}
