/*
 * Stand-in for the KSL library's exception (see KSL.java). The codes are this stand-in's own:
 * 5, the code Cheis treats as a broken store, is never raised, since no key store is kept.
 */
package com.lanretix.android.checker_android;

public class KSLException extends Exception {

    public static final int ERROR_INVALID_ARGUMENT = 1;
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_OPEN = 3;

    private final int mErrorCode;

    public KSLException(int errorCode, Throwable cause) {
        super(getDescriptionByErrorCode(errorCode), cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public static String getDescriptionByErrorCode(int errorCode) {
        switch (errorCode) {
            case ERROR_INVALID_ARGUMENT:
                return "invalid argument";
            case ERROR_FILE_NOT_FOUND:
                return "file not found";
            case ERROR_OPEN:
                return "file cannot be opened";
            default:
                return "unknown error " + errorCode;
        }
    }
}
