/*
 * Downloads one HTTPS resource in the background and reports connection, header and body
 * milestones to the result listener inherited from the parent class. execute() queues a private
 * AsyncTask on a shared cached thread pool, and cancel() interrupts it. The task checks the URL,
 * installs a default TLS socket factory, connects, reads the status line, then drains the body
 * through a reused buffer while reporting the running byte total. The result code from download(),
 * together with the end time and received-bytes counter captured in its finally block, reaches the
 * listener through onPostExecute or onCancelled.
 */
package com.lanretix.android.cheis.dl;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

public class DownloadFileAutoLogHttps extends DownloadFileAutoLog {

    private static final String LOG_TAG = "DownloadFileAutoLogHttps";

    /**
     * Read buffer of 10 KiB; the listener gets one progress call per read, so at most one per
     * 10240-byte chunk.
     */
    private static final int BUFFER_SIZE = 10240;

    /**
     * Created once in the constructor; an AsyncTask runs only once, so a second execute() on the
     * same object throws IllegalStateException.
     */
    private final DownloadFileTask mTask;
    private final String mUrl;
    /**
     * Both timeouts are in milliseconds and passed straight to the connection, where zero means
     * wait indefinitely.
     */
    private final int mConnectTimeout;
    private final int mReadTimeout;

    public DownloadFileAutoLogHttps(String url, int connectTimeout, int readTimeout) {
        mTask = new DownloadFileTask();
        Log.d(LOG_TAG, "DownloadFileAutoLogHttps(): url = " + url +
                " connectTimeout = " + connectTimeout +
                " readTimeout = " + readTimeout);
        mUrl = url;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    @Override
    public void execute() {
        Log.d(LOG_TAG, "execute()");
        // Uses the shared pool instead of AsyncTask's default serial executor; no params are
        // passed because doInBackground ignores them.
        mTask.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL);
    }

    @Override
    public void cancel() {
        Log.d(LOG_TAG, "cancel()");
        // Passing true interrupts the worker thread; download() also polls isCancelled(), and once
        // cancelled, onCancelled runs instead of onPostExecute, so download()'s return value is
        // dropped.
        mTask.cancel(true);
    }

    private class DownloadFileTask extends AsyncTask<String, Void, Integer> {

        /**
         * Written on the worker thread by download() and read by the completion callbacks after it
         * returns.
         */
        private boolean mIsHttpHeaderDownloaded;
        private long mDownloadEndTime;
        private long mDownloadEndRxBytes;

        @Override
        protected Integer doInBackground(String... params) {
            Log.d(LOG_TAG, "DownloadFileTask.doInBackground()");
            return download();
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(LOG_TAG, "DownloadFileTask.onPostExecute(): " + result);
            if (mResultListener != null) {
                mResultListener.onEndTask(result, mDownloadEndTime, mDownloadEndRxBytes);
            }
        }

        @Override
        protected void onCancelled() {
            Log.d(LOG_TAG, "DownloadFileTask.onCancelled()");
            if (mResultListener != null) {
                // Reports 2 once headers were received and 1 before that, matching the timeout
                // codes chosen in download().
                if (mIsHttpHeaderDownloaded) {
                    mResultListener.onEndTask(2, mDownloadEndTime,
                            mDownloadEndRxBytes);
                } else {
                    mResultListener.onEndTask(1, mDownloadEndTime,
                            mDownloadEndRxBytes);
                }
            }
        }

        /**
         * @return 0 on success, the HTTP status code for a non-200 response, else an error code
         */
        private int download() {
            Log.d(LOG_TAG, "DownloadFileTask.download()");

            // Reset so a run that never starts the body reports zero end time and zero received
            // bytes.
            mIsHttpHeaderDownloaded = false;
            mDownloadEndTime = 0L;
            mDownloadEndRxBytes = 0L;

            boolean isBodyDownloadStarted = false;
            HttpsURLConnection con = null;
            IOException ioe = null;
            InputStream in = null;
            try {
                URL url = new URL(mUrl);
                if (!"https".equals(url.getProtocol()) || TextUtils.isEmpty(url.getHost())) {
                    throw new MalformedURLException("URL is invalid. " + mUrl);
                }

                // Install a default TLS socket factory
                try {
                    final SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null arguments select the platform's default key managers, trust managers
                    // and random source; the factory becomes the process-wide default before
                    // openConnection so this connection picks it up.
                    sslContext.init(null,null,null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                } catch (NoSuchAlgorithmException
                        | KeyManagementException
                        | NullPointerException
                        | IllegalStateException
                        | SecurityException e) {
                    // Failure here is only logged.
                    Log.d(LOG_TAG, "DownloadFileTask.download(): sslContext Err =  " + e);
                }

                // The cast holds because the protocol was checked to be https; the wrapper adds
                // Firebase performance monitoring.
                con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setRequestMethod("GET");
                con.setRequestProperty("Connection", "close");
                con.setRequestProperty("Cache-Control", "no-store");
                con.setConnectTimeout(mConnectTimeout);
                con.setReadTimeout(mReadTimeout);

                if (mResultListener != null) {
                    mResultListener.onStartTcpTlsSessionEstablishment(System.currentTimeMillis());
                }
                // The two timestamps around connect() bracket the TCP and TLS handshake.
                con.connect();
                if (mResultListener != null) {
                    mResultListener.onEndTcpTlsSessionEstablishment(System.currentTimeMillis());
                }

                int responseCode;
                try {
                    // A timeout here reports header status 1 and returns 1; any other IOException
                    // reports status 9 and returns 3, each with time 0.
                    responseCode = con.getResponseCode();
                } catch (SocketTimeoutException e) {
                    Log.e(LOG_TAG, "", e);
                    if (mResultListener != null) {
                        mResultListener.onEndHttpHeaderDownload(0L, 1);
                    }
                    return 1;
                } catch (IOException e) {
                    Log.e(LOG_TAG, "", e);
                    if (mResultListener != null) {
                        mResultListener.onEndHttpHeaderDownload(0L, 9);
                    }
                    return 3;
                }
                Log.d(LOG_TAG, "DownloadFileTask.download(): Response code is " + responseCode);
                // Set even for non-200 codes; a 404, for example, is reported with status 9 and
                // returned as 404.
                mIsHttpHeaderDownloaded = true;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (mResultListener != null) {
                        mResultListener.onEndHttpHeaderDownload(System.currentTimeMillis(),
                                0);
                    }
                } else {
                    if (mResultListener != null) {
                        mResultListener.onEndHttpHeaderDownload(System.currentTimeMillis(),
                                9);
                    }
                    return responseCode;
                }

                // If cancelled here, onCancelled sees the header flag and reports 2, so this
                // return value is ignored.
                if (isCancelled()) {
                    Log.d(LOG_TAG, "DownloadFileTask.download(): Cancelled.");
                    return 1;
                }

                if (mResultListener != null) {
                    mResultListener.onStartHttpBodyDownload(System.currentTimeMillis(),
                            TrafficStats.getTotalRxBytes());
                }

                // Set before getInputStream so the finally block records end time and bytes even
                // if opening the stream throws.
                isBodyDownloadStarted = true;
                in = con.getInputStream();
                if (in == null) {
                    Log.e(LOG_TAG, "DownloadFileTask.download(): Input stream is null.");
                    return -1;
                } else {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readSize;
                    long totalReadBytes = 0;
                    // If each read fills the buffer, a 25000-byte body reports 10240, 20480 and
                    // then 25000.
                    while ((readSize = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            Log.d(LOG_TAG, "DownloadFileTask.download(): Cancelled.");
                            return 2;
                        } else {
                            totalReadBytes += readSize;
                            if (mResultListener != null) {
                                mResultListener.onHttpBodyDownloading(totalReadBytes);
                            }
                        }
                    }
                    Log.d(LOG_TAG, "DownloadFileTask.download(): Body data download completed. ("
                            + totalReadBytes + " bytes)");
                }
                return 0;

            } catch  (MalformedURLException e) {
                ioe = e;
                Log.e(LOG_TAG, "", ioe);
                return 4;
            } catch (SocketTimeoutException e) {
                ioe = e;
                Log.e(LOG_TAG, "", ioe);
                if (mIsHttpHeaderDownloaded) {
                    return 2;
                } else {
                    return 1;
                }
            } catch (SSLException e) {
                ioe = e;
                Log.e(LOG_TAG, "", ioe);
                return 5;
            } catch (IOException e) {
                ioe = e;
                Log.e(LOG_TAG, "", ioe);
                return 3;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "", e);
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
                if (isBodyDownloadStarted) {
                    // getTotalRxBytes counts all device traffic, so its difference from the start
                    // value also includes other apps' downloads.
                    mDownloadEndTime = System.currentTimeMillis();
                    mDownloadEndRxBytes = TrafficStats.getTotalRxBytes();
                }
            }
        }

    }
}
