/*
 * Performs a single GET request through a connection instrumented by Firebase Performance and
 * returns the response body as text. Credentials, when both are given, are sent as HTTP Basic
 * authorization. Any status other than 200 becomes an IOException. The reader and the connection
 * are released in the finally block whether the call succeeds or fails.
 */
package com.lanretix.android.cheis.dl;

import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonHttpClient {
    private static final String LOG_TAG = CommonHttpClient.class.getSimpleName();

    private static final String USER_AGENT = "android_alc";
    /**
     * Both timeouts are in milliseconds. The 5 s read timeout limits each blocking read, not the
     * whole download.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 5 * 1000;

    /**
     * An Authorization header is added only when both id and password are non-empty. If either one
     * is null or empty, the request goes out without credentials.
     */
    public static String downloadString(URL url, String id, String password) throws IOException {
        Log.d(LOG_TAG, "downloadString(): " + url);
        StringBuilder sb = new StringBuilder();

        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Cache-Control", "no-store");

            if ( !TextUtils.isEmpty(id)
                    && !TextUtils.isEmpty(password)) {
                // For example, id "user" and password "pass" are encoded as "user:pass", giving
                // "Basic dXNlcjpwYXNz". NO_WRAP keeps the header value on a single line.
                String authorization = "Basic "
                        + Base64.encodeToString((id + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", authorization);
            }

            // Only 200 counts as success, so a 204 or any other 2xx status also throws IOException
            // with the code in its message.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                // No charset is passed, so the platform default decodes the body.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Every line, including the last, gets "\n", so "a\r\nb" comes back as
                    // "a\nb\n".
                    sb.append(line + "\n");
                }

                int downloadedStringLength = sb.length();
                Log.d(LOG_TAG, "downloadString(): Downloaded string length is " + downloadedStringLength);
            } else {
                throw new IOException("HTTP response code is " + responseCode);
            }
        } finally {
            // Closing the reader also closes the wrapped inputStream, which is why that stream is
            // not closed separately.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "downloadString()", e);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return sb.toString();
    }
}
