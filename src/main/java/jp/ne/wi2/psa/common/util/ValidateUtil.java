/*
 * Form input checks: isEmail is false for null and otherwise needs the whole value to match
 * Android's Patterns.EMAIL_ADDRESS.
 */
package jp.ne.wi2.psa.common.util;

import android.util.Patterns;

/**
 * Input checks of the forms.
 */
public class ValidateUtil {
    private ValidateUtil() {
    }

    public static boolean isEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
