/*
 * Abstract base for a download task: subclasses implement execute and cancel, and report progress,
 * timing and outcome through a ResultListener. The public RESULT_ and protected RTT_ERROR_CODE_
 * constants give subclasses and callers shared integer codes.
 */
package com.lanretix.android.cheis.dl;

import com.lanretix.android.cheis.utils.Log;

public abstract class DownloadFileAutoLog {
    private static final String LOG_TAG = DownloadFileAutoLog.class.getSimpleName();

    public static final int RESULT_OK = 0;
    public static final int RESULT_CONNECT_TIMEOUT = 1;
    public static final int RESULT_DOWNLOAD_TIMEOUT = 2;
    public static final int RESULT_IO_EXCEPTION = 3;
    public static final int RESULT_MALFORMED_URL_EXCEPTION = 4;
    public static final int RESULT_SSL_EXCEPTION = 5;
    public static final int RESULT_ABORT = -1;

    protected static final int RTT_ERROR_CODE_OK = 0;
    protected static final int RTT_ERROR_CODE_TIMEOUT = 1;
    protected static final int RTT_ERROR_CODE_OTHER = 9;

    /**
     * This field is protected so subclasses can invoke the callbacks. It is null before
     * setResultListener is called and after clearResultListener.
     */
    protected ResultListener mResultListener;

    /**
     * Callbacks carry only plain longs and ints; this interface fixes no units for the times or
     * sizes.
     */
    public interface ResultListener {
        void onStartTcpTlsSessionEstablishment(long startTime);
        void onEndTcpTlsSessionEstablishment(long endTime);
        void onStartHttpBodyDownload(long httpDownloadStartTime,
                                     long httpTotalDownloadSize);
        void onHttpBodyDownloading(long size);
        void onEndHttpHeaderDownload(long size, int errorCode);
        void onEndTask(int result, long endTime, long httpDownloadEndTime);
    }

    public void setResultListener(ResultListener listener) {
        Log.d(LOG_TAG, "setResultListener()");
        mResultListener = listener;
    }

    public void clearResultListener() {
        Log.d(LOG_TAG, "clearResultListener()");
        mResultListener = null;
    }

    public abstract void execute();

    public abstract void cancel();
}
