/*
 * Sends HTTP GET, POST and PUT requests and reports each outcome to a Callback. Each public method
 * first builds the connection on the caller's thread through getConnection, which applies the
 * optional proxy, Firebase Performance instrumentation, the method, the headers and, for HTTPS, a
 * custom socket factory. A failure at that stage, such as a malformed URL, is reported at once on
 * the caller's thread. Writing the body and reading the response then run on one shared
 * single-thread executor, so requests go one at a time in submission order and callbacks arrive on
 * that worker thread. Every path ends in handleResponse or in onError with HTTP_NO_RESPONSE.
 */
package io.repro.android.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.repro.android.Assert;
import io.repro.android.Config;
import io.repro.android.Log;
import io.repro.android.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HTTPConnection {

    /**
     * Status passed to onError when no HTTP status was obtained, because an exception struck
     * before or while the response was read.
     */
    static final int HTTP_NO_RESPONSE = -1;

    /**
     * Shared by every request method; with one thread, a slow upload delays all later requests.
     */
    private static ExecutorService executor = Utils.newSingleThreadExecutor(HTTPConnection.class.getName());

    public static void get(String path, Map<String, String> headers, Callback callback) {
        final HttpURLConnection connection;
        try {
            // No body is sent, so output stays disabled; the network exchange itself happens when
            // handleResponse asks for the status code.
            connection = getConnection(path, "GET", headers, false);
        } catch (IOException e) {
            callback.onError(HTTP_NO_RESPONSE, null, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v("HTTPConnection: establishing connection");
                handleResponse(connection, callback);
            }
        });
    }

    /**
     * The caller keeps ownership of body: it is read to end-of-stream here but never closed.
     */
    public static void post(String path, Map<String, String> headers, final InputStream body, final Callback callback) {
        final HttpURLConnection connection;
        try {
            connection = getConnection(path, "POST", headers, true);
        } catch (IOException e) {
            callback.onError(HTTP_NO_RESPONSE, null, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v("HTTPConnection: establishing connection");
                    BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
                    int count;
                    byte[] buf = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1; for example, a 20000-byte
                    // body goes out as 8192, 8192 and 3616 bytes.
                    while (true) {
                        count = body.read(buf);
                        if (count == -1) {
                            break;
                        }
                        output.write(buf, 0, count);
                    }
                    // Closing flushes the buffered bytes into the connection before the response
                    // is requested.
                    output.close();

                    handleResponse(connection, callback);

                } catch (IOException | NullPointerException e) {
                    // A null body shows up here as NullPointerException and is reported like an
                    // I/O failure, with HTTP_NO_RESPONSE and no stream.
                    callback.onError(HTTP_NO_RESPONSE, null, e);
                }
            }
        });
    }

    /**
     * Streams the file as the PUT body with its length declared in advance, so the whole file need
     * not be held in memory.
     */
    public static void putFile(String path, Map<String, String> headers, final File file, final Callback callback) {
        final HttpURLConnection connection;
        try {
            connection = getConnection(path, "PUT", headers, true);
        } catch (IOException e) {
            callback.onError(HTTP_NO_RESPONSE, null, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v("HTTPConnection: establishing connection");
                    long fileSize = file.length();
                    // Fixed-length mode has to be set before the connection opens, which is why it
                    // comes before getOutputStream. It throws IllegalStateException if already
                    // connected and IllegalArgumentException for a negative length; both are
                    // caught below. The bytes written must add up to fileSize.
                    connection.setFixedLengthStreamingMode(fileSize);
                    connection.setRequestProperty("Content-Length", String.valueOf(fileSize));
                    connection.setUseCaches(false);

                    BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
                    InputStream fileInput = new FileInputStream(file);
                    try {
                        int count;
                        byte[] buf = new byte[8192];
                        while (true) {
                            count = fileInput.read(buf);
                            if (count == -1) {
                                break;
                            }
                            output.write(buf, 0, count);
                        }
                        output.close();
                    } finally {
                        // The file stream is closed even when copying fails; the exception still
                        // reaches the catch below.
                        fileInput.close();
                    }

                    handleResponse(connection, callback);

                } catch (IOException | IllegalStateException | IllegalArgumentException e) {
                    callback.onError(HTTP_NO_RESPONSE, null, e);
                }
            }
        });
    }

    public static void postJSONObject(String path, Map<String, String> headers, final JSONObject json, final Callback callback) {
        final HttpURLConnection connection;
        try {
            connection = getConnection(path, "POST", headers, true);
            // Set after getConnection has applied the caller's headers, so a caller-supplied
            // Content-Type is overwritten.
            connection.setRequestProperty("Content-Type", "application/json");
        } catch (IOException e) {
            callback.onError(HTTP_NO_RESPONSE, null, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v("HTTPConnection: establishing connection");
                    // No charset is given, so the JSON text is encoded with the platform default
                    // charset.
                    OutputStreamWriter output = new OutputStreamWriter(connection.getOutputStream());
                    output.write(json.toString());
                    output.flush();
                    output.close();

                    handleResponse(connection, callback);

                } catch (IOException | NullPointerException e) {
                    callback.onError(HTTP_NO_RESPONSE, null, e);
                }
            }
        });
    }

    /**
     * Only status 200 counts as success. Any other code, including other 2xx codes such as 201 or
     * 204, goes to onError with that code and the error stream, which can be null. getResponseCode
     * performs the exchange if it has not happened yet; an IOException there becomes
     * HTTP_NO_RESPONSE.
     */
    private static void handleResponse(HttpURLConnection connection, Callback callback) {
        try {
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                callback.onError(connection.getResponseCode(), connection.getErrorStream(), null);
            } else {
                callback.onSuccess(connection.getInputStream());
            }
        } catch (IOException e) {
            callback.onError(HTTP_NO_RESPONSE, null, e);
        }
    }

    private static HttpURLConnection getConnection(String urlString, String method, Map<String, String> headers, boolean doOutput) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection;
        // With no proxy configured the URL opens directly; otherwise it goes through the
        // configured proxy. Either way the connection is wrapped by
        // FirebasePerfUrlConnection.instrument before use.
        if (Config.env.getNetworkProxy() == null) {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(Config.env.getNetworkProxy()));
        }
        connection.setRequestMethod(method);
        connection.setDoOutput(doOutput);

        // A null map means no extra headers.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Only HTTPS connections get the factory from SSLSocketFactory.create(). When create()
        // returns null, the failure goes to Assert.assertFailed and the connection keeps its
        // default factory.
        if (connection instanceof HttpsURLConnection) {
            SSLSocketFactory socketFactory = SSLSocketFactory.create();
            if (socketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            } else {
                Assert.assertFailed("Failed to set own SSLSocketFactory");
            }
        }
        return connection;
    }

    /**
     * onSuccess receives the body stream of a 200 response. onError receives either an HTTP status
     * with its error stream and a null throwable, or HTTP_NO_RESPONSE with a null stream and the
     * exception. This class never closes either stream.
     */
    public interface Callback {

        void onSuccess(InputStream data);

        void onError(int status, InputStream errorStream, Throwable throwable);
    }
}
