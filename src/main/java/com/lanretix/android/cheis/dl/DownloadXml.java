/*
 * Fetches a settings XML file over HTTPS on a background thread and delivers its text to a
 * listener on the main thread. execute starts a DownloadXmlTask, whose doInBackground builds a
 * path under /setting/, opens a GET connection through getConnection (API key header, optional
 * If-Modified-Since), checks the response code and then reads the body through download. The
 * listener receives the XML text on success, an empty string when the server answers 304 or sends
 * no Last-Modified header, and null on any failure. mLastModified is read on the background thread
 * inside getConnection, so setLastModified should be called before execute. A complete read stores
 * the server's Last-Modified time in shared preferences.
 */
package com.lanretix.android.cheis.dl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * Download Task of XML file.<br>
 * Asynchronous processing of download XML file.<br>
 */
public class DownloadXml {
    /** TAG. */
    private static final String TAG = "DownloadXml";

    /** Connection timeout [ms]. */
    protected static final int CONNECT_TIMEOUT = 10 * 1000;

    /** Read timeout [ms]. */
    protected static final int READ_TIMEOUT = 5 * 1000;

    /** protocol. */
    private static final String SERVER_PROTOCOL = "https";

    /**
     * Application Context.<br>
     */
    protected Context mContext;

    /** Notification class at the possible completion. */
    protected onResultListener mResultListener;

    /** Last modified date. */
    private long mLastModified = -1;

    /** AsyncTask. */
    private DownloadXmlTask mTask = null;

    /**
     * DownloadTask TAG.<br>
     * 
     * @return TAG
     */
    protected String getTag() {
        // Subclasses may override this to change the tag used by most log calls here; cancel logs
        // with TAG directly.
        return TAG;
    }

    /**
     * DownloadThread constructor.<br>
     * 
     * @param context
     *            : Application Context
     */
    public DownloadXml(Context context) {
        Log.d(getTag(), "DownloadXml()");

        // Get application context.
        mContext = context;
    }

    /**
     * Download setup file from server.<br>
     * 
     * @param fileName
     *            fileName
     * @return Execution start of the thread success in true
     */
    public boolean execute(String fileName) {
        Log.d(getTag(), "execute()");

        try {
            // The thread starts.
            mTask = new DownloadXmlTask();
            // Runs on the shared cached thread pool rather than AsyncTask's default serial
            // executor, so this download does not wait behind other tasks; fileName arrives as
            // params[0] in doInBackground. Each call replaces mTask, so cancel only reaches the
            // most recent task.
            mTask.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[] {
                fileName
            });
        } catch (Exception e) {
            // If starting fails, for example because the executor rejects the task, false is
            // returned and no callback follows.
            Log.e(getTag(), "execute()", e);
            return false;
        }
        return true;
    }

    /**
     * Cancel asynchronous task.<br>
     */
    public void cancel() {
        Log.d(TAG, "cancel()");
        if (mTask != null) {
            // Passing true interrupts the worker thread; a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so the listener is not notified.
            mTask.cancel(true);
        }
    }

    /**
     * Set listener notified of completion of the possible process.<br>
     * 
     * @param listener
     *            Notification class at the possible completion
     */
    public void setResultListener(onResultListener listener) {
        Log.d(getTag(), "setResultListener()");

        mResultListener = listener;
    }

    /**
     * DownloadListener.<br>
     */
    public interface onResultListener {
        /**
         * Call when the processing completion.<br>
         * 
         * @param result
         *            Download XML String
         */
        public void onDownloaded(String result);

    }

    /**
     * Set last modified date.<br>
     * 
     * @param lastModified
     *            Last modified
     */
    public void setLastModified(long lastModified) {
        Log.d(getTag(), "setLastModified()");
        // -1 is the "not set" value checked in getConnection; any other value, including 0, adds
        // an If-Modified-Since header to the request.
        mLastModified = lastModified;
    }

    /**
     * Get server protocol.<br>
     * 
     * @return Server protocol
     */
    public String getServerProtocol() {
        Log.d(getTag(), "getServerProtocol()");
        // getConnection passes this to URL and also uses it to choose which connection type to
        // cast to.
        String result = SERVER_PROTOCOL;

        return result;
    }

    /**
     * Get request Content-Type.<br>
     * 
     * @return Content-Type
     */
    protected String getRequestContentType() {
        String result = "text/xml";
        return result;
    }

    /**
     * Connect to server.<br>
     * 
     * @param path
     *            URL Path
     * @return URLConnection
     */
    protected HttpURLConnection getConnection(String path) {
        Log.d(getTag(), "getConnection()");

        String domain;
        String apiKey;

        // Failure to decrypt either value returns null, which doInBackground reports to the
        // listener as null.
        try {
            // Get log server domain.
            domain = EncryptedDataUtils.getLogServerDomain();

            // Get log server apikey.
            apiKey = EncryptedDataUtils.getLogServerApiKey();
        } catch (Exception e) {
            Log.e(getTag(), "getConnection(): decrypt", e);
            return null;
        }

        String protocol = getServerProtocol();

        HttpURLConnection connection = null;
        try {

            // The set and the request destination URL.
            URL url = new URL(protocol, domain, path);

            // Create HttpURLConnection
            URLConnection urlConnection = CommonUtils.getCellularURLConnection(mContext, url);

            // The thrown exception is caught below and turned into a null return, like any other
            // setup failure.
            if (urlConnection == null) {
                throw new Exception("URLConnection is null.");
            }

            // The result is stored as an HttpURLConnection either way; a connection of the wrong
            // type throws ClassCastException, handled by the catch below.
            if (protocol.startsWith("https")) {
                connection = (HttpsURLConnection)urlConnection;
            } else {
                connection = (HttpURLConnection)urlConnection;
            }

            // Set method.
            connection.setRequestMethod("GET");

            // Set timeout.
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // The read timeout bounds each blocking read, not the whole download, so a slow but
            // steady body can take longer than 5 s in total.
            connection.setReadTimeout(READ_TIMEOUT);

            // Set request header.
            connection.setRequestProperty("User-Agent", "android_alc");
            connection.setRequestProperty("Content-type", getRequestContentType());
            connection.setRequestProperty("Cache-Control", "no-store");

            // The key sent to the server; it is masked in the debug dump below.
            connection.setRequestProperty("x-api-key", apiKey);

            // Set last modified date.
            if (mLastModified != -1) {
                Date lastModifiedDate = new Date(mLastModified);
                // The pattern with Locale.US and GMT produces the fixed HTTP date form, with an
                // English day name, day, month name, year, time and GMT, which servers expect in
                // this header.
                SimpleDateFormat sdf =
                    new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String ims = sdf.format(lastModifiedDate);
                Log.d(getTag(), "set lastModifiedDate=" + ims);
                connection.setRequestProperty("If-Modified-Since", ims);
            }

            // Dumps request headers only in debug builds, replacing the x-api-key value with
            // asterisks.
            if (AppOption.isDebug()) {
                Log.d(getTag(), "getConnection(): debug output RequestProperties");
                Set<Map.Entry<String, List<String>>> entries =
                    connection.getRequestProperties().entrySet();
                for (Map.Entry<String, List<String>> entry : entries) {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    // The API key is masked so that it does not appear in the log.
                    Object shownValue = "x-api-key".equalsIgnoreCase(key) ? "***" : value;
                    Log.d(getTag(), "key = " + key + ", value = " + shownValue);
                }
            }

            // Connect to server.
            connection.connect();

            // The connection is already connected; the caller now owns it and must disconnect it,
            // which doInBackground and download do on every path.
            return connection;

        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }

            Log.e(getTag(), "getConnection(): connect", e);
            return null;
        }

    }

    /**
     * Download.<br>
     * 
     * @param connection
     *            HttpURLConnection
     * @return download String
     */
    private String download(HttpURLConnection connection) {
        Log.d(getTag(), "download()");

        if (connection == null) {
            Log.d(getTag(), "download(): connection is null");
            return null;
        }

        // Reading a header field waits for the response headers; doInBackground has already
        // checked for HTTP 200 before this runs.
        String lastModified = connection.getHeaderField("Last-Modified");
        Log.d(getTag(), "download(): lastModified = " + lastModified);
        // A missing Last-Modified header is treated like "not modified": the body is not read and
        // an empty string, not null, goes to the listener.
        if (lastModified == null) {
            connection.disconnect();

            // If the last modified date is empty, it does not download.
            Log.d(getTag(), "download(): not update");
            return "";
        }

        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String result = null;
        // 1 KB chunk buffer; the whole body is still accumulated in memory before conversion.
        byte[] b = new byte[1024];

        try {
            // InputStream.
            inputStream = connection.getInputStream();

            // Save in memory.
            byteArrayOutputStream = new ByteArrayOutputStream();

            int size = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk is appended in
            // arrival order.
            while ((size = inputStream.read(b)) > 0) {
                byteArrayOutputStream.write(b, 0, size);
            }

            // Conversion transition to string of byte[].
            result = byteArrayOutputStream.toString("UTF-8");

            // Store the last modified date of the XML file after a successful download.
            try {
                // Uses the same pattern as the request header, so the stored value can be sent
                // back as If-Modified-Since on a later run.
                SimpleDateFormat sdf =
                    new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date lastModifiedDate = sdf.parse(lastModified);
                // Stored only after the whole body was read and decoded; a parse failure is only
                // logged and the downloaded text is still returned.
                SharedPreferencesUtils.setCatalogLastModified(mContext, lastModifiedDate.getTime());
            } catch (Exception e) {
                Log.w(getTag(), "download(): format lastModified", e);
            }

        } catch (IOException e) {
            // On any read or decode failure result stays null, because it is assigned only after
            // the full body is converted.
            Log.e(getTag(), "download(): read", e);
        } catch (IndexOutOfBoundsException e) {
            Log.e(getTag(), "download(): write", e);
        } catch (Exception e) {
            Log.e(getTag(), "download(): other", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.w(getTag(), "download(): inputStream", e);
            }

            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                Log.w(getTag(), "download(): byteArrayOutputStream", e);
            }

            // Runs on every path, so the connection is released whether reading succeeded or
            // failed.
            connection.disconnect();
        }

        return result;
    }

    /**
     * DownloadXmlTask.<br>
     */
    private class DownloadXmlTask extends AsyncTask<String, Void, String> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected String doInBackground(String... params) {
            Log.d(getTag(), "DownloadXmlTask.doInBackground()");

            // The file name passed to execute.
            final String fileName = params[0];

            final String debugCatalogFileName = DebugConfig.getCatalogFileName();

            // A non-empty debug catalog name replaces the requested name; for example fileName
            // "a.xml" with no debug name gives the path "/setting/a.xml".
            final String filePath =
                "/setting/"
                    + (!TextUtils.isEmpty(debugCatalogFileName) ? debugCatalogFileName : fileName);

            HttpURLConnection connection = getConnection(filePath);
            if (connection == null) {
                Log.d(getTag(), "DownloadXmlTask.doInBackground(): connection is null");
                return null;
            }

            try {
                // Only 200 proceeds to download; 304 yields an empty string meaning "no update",
                // any other code or an IOException yields null, and each of these paths
                // disconnects first.
                int responseCode = connection.getResponseCode();
                Log.d(getTag(), "DownloadXmlTask.doInBackground(): responseCode = " + responseCode);
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();

                    if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        Log.d(getTag(), "DownloadXmlTask.doInBackground(): HTTP_NOT_MODIFIED");
                        return "";
                    } else {
                        Log.d(getTag(), "DownloadXmlTask.doInBackground(): error");
                        return null;
                    }
                }
            } catch (IOException e) {
                connection.disconnect();
                Log.e(getTag(), "DownloadXmlTask.doInBackground()", e);
                return null;
            }

            // download disconnects the connection itself and may still return null or an empty
            // string.
            String result = download(connection);

            Log.d(getTag(), "DownloadXmlTask.doInBackground(): end");

            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; the listener must tell null (failure) apart from an empty
            // string (no newer file) and from XML text.
            super.onPostExecute(result);

            Log.d(getTag(), "DownloadXmlTask.onPostExecute(): result = " + result);

            // Callback the result.
            if (mResultListener != null) {
                mResultListener.onDownloaded(result);
            }
        }
    }
}
