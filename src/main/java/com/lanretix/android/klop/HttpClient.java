/*
 * Runs one HTTP GET or POST per instance on its own thread, retries failed attempts and hands the
 * status and body to an HttpListener. The static request methods build and start the thread. run
 * parses the URL and loops over attempts, and each attempt goes through communicate, which opens a
 * connection via createConnection, arms a Timer and checks shared flags between its I/O steps. The
 * timer and shutdown both act on the shared mConnection under the instance lock. They set
 * mIsTimeout or mIsShutdownOuter, which decide whether an attempt is retried or dropped without a
 * callback. Results are posted to the Looper of the thread that built the client, or delivered
 * directly when that thread has none.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPでリクエストを送れるクラス。POSTとGETのリクエストに対応。
 * （postメソッドかgetメソッドかを<code>request</code>の時に選択できるように）
 */
class HttpClient extends Thread {

    private static final String TAG = "HttpClient";

    private static final String CHAR_SET = "UTF-8";

    /**
     * Status handed to the listener when no HTTP response is obtained. That happens on a malformed
     * URL, when every attempt is used up, or on an exception other than KlopHttpException during
     * an attempt.
     */
    static final int ORIG_STATUSCODE_ERROR = -1;

    /**
     * Chooses the verb set in createConnection and whether communicate writes mSendDataStr as the
     * request body.
     */
    enum Method {
        POST, GET
    }

    /**
     * タイムアウト発生したかどうか判定するフラグ
     */
    private boolean mIsTimeout = false;

    /**
     * HTTPコネクション
     */
    private HttpURLConnection mConnection;

    /**
     * タイムアウト通知を行うTimer
     */
    private Timer mTimer;

    /**
     * アプリから明示的に通信を中断したかどうかのフラグ
     */
    boolean mIsShutdownOuter = false;

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * リクエスト送信先URL
     */
    private String mUrl;

    /**
     * GETかPOSTか
     */
    private Method mMethod;

    /**
     * HTTPヘッダ
     */
    private Map<String, String> mHeaders;

    /**
     * POSTで送信するデータ
     */
    private String mSendDataStr;

    /**
     * Length of the per-attempt Timer in seconds; communicate multiplies it by 1000, so 30 gives a
     * 30000 ms timer.
     */
    private int mTimeoutSec;

    /**
     * 失敗時に通信を中断するかどうかのフラグ
     */
    private boolean mDoShutdown;

    /**
     * タイムアウトとかの失敗時にリトライする回数
     */
    private int mRetryCountMax;

    /**
     * 現状何回目の送信トライか（リトライのうち何回目か） 0:初回のトライ 1以上：リトライ回数 mRetryCountMax を送信時に超えたら失敗通知となる
     */
    private int mRetryCount;

    /**
     * リトライ間隔（秒）
     */
    private int mRetryInterval;

    /**
     * 通信完了後に返す {@link HttpListener}
     */
    private HttpListener mListener;

    /**
     * Looper of the thread that ran the constructor, or null if that thread has none; callback
     * uses it to choose where the listener runs.
     */
    private Looper mLooper;

    /**
     * コンストラクタ
     *
     * @param context              リクエストを送るコンテキスト
     * @param httpClientThreadName HTTPクライアントの名前。タイムアウトやレスポンス受信時にこのHTTPクライアントを識別するのに使う
     * @param url                  リクエストを送る宛先URL
     * @param method               GETかPOSTか
     * @param headers              HTTPヘッダ
     * @param sendDataStr          リクエストデータ
     * @param timeoutSec           タイムアウト判定する時間(秒)
     * @param doShutdown           失敗時に通信を中断する場合はtrue、中断しない場合はfalse
     * @param retryCountMax        実行失敗時にリトライする回数
     * @param retryInterval        実行失敗時にリトライするまでの間隔(秒)
     * @param listener             通信完了時に返す{@link HttpListener}
     */
    HttpClient(final Context context, final String httpClientThreadName, final String url,
            final Method method, final Map<String, String> headers, final String sendDataStr,
            final int timeoutSec, final boolean doShutdown, final int retryCountMax,
            final int retryInterval, final HttpListener listener) {
        // The thread name is also the identifier passed to the listener through getName().
        super(httpClientThreadName);

        Log.v(TAG, "HttpClient() tag=" + httpClientThreadName);

        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }

        // Only POST requires a body; request passes null as the body for GET.
        if (method == Method.POST && sendDataStr == null) {
            throw new IllegalArgumentException("sendDataStr == null");
        }

        mContext = context;
        mUrl = url;
        mMethod = method;
        mHeaders = headers;
        mSendDataStr = sendDataStr;
        mTimeoutSec = timeoutSec;
        mDoShutdown = doShutdown;
        mRetryCountMax = retryCountMax;
        mRetryInterval = retryInterval;
        mListener = listener;

        // Captured here rather than in run, because run executes on the new worker thread, which
        // never prepares a Looper of its own.
        mLooper = Looper.myLooper();
    }

    /**
     * Reads the stream to its end and joins its lines with the line terminators removed, so a body
     * of "a\nb" becomes "ab". A null stream, which getErrorStream can return, yields null.
     */
    static String toString(final InputStream in) throws IOException {
        if (in == null) {
            Log.d(TAG, "in == null");
            return null;
        }

        final BufferedReader reader = new BufferedReader(
            new InputStreamReader(in)
        );

        final StringBuffer buf = new StringBuffer();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            buf.append(line);
        }

        return buf.toString();
    }

    /**
     * Opens a connection wrapped by Firebase performance monitoring, then applies TLS settings for
     * HTTPS, the headers and the verb. Returns null when the URL is null or opening fails, and
     * communicate turns that into a retryable KlopHttpException. A ProtocolException from
     * setRequestMethod disconnects and is rethrown, and run treats it as a failure that is not
     * retried.
     */
    private HttpURLConnection createConnection(
        final URL url,
        final Method method,
        final Map<String, String> headers
    ) throws ProtocolException {
        if (url == null) {
            return null;
        } else {
            HttpURLConnection connectedConnection;
            try {
                connectedConnection = (HttpURLConnection)
                    FirebasePerfUrlConnection.instrument(url.openConnection());
            } catch (IOException e) {
                Log.d(TAG, e);
                return null;
            }

            if (connectedConnection == null) {
                Log.d(TAG, "connection == null");
                return null;
            }

            // HTTPS connections get a socket factory built from the bundled client certificate,
            // plus fixed 25 s connect and read timeouts that apply alongside the mTimeoutSec
            // timer. Plain HTTP keeps the connection defaults.
            if (connectedConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connectedConnection).setSSLSocketFactory(getSslSocketFactory());
                Log.d(TAG, "タイムアウトを各25秒に設定");
                connectedConnection.setReadTimeout(25000);
                connectedConnection.setConnectTimeout(25000);
            }

            if (headers != null) {
                Log.v(TAG, "headers=");
                for (String tempKey : headers.keySet()) {
                    connectedConnection.setRequestProperty(tempKey, headers.get(tempKey));
                    Log.v(TAG, " " + tempKey + ": " + headers.get(tempKey));
                }
            }

            try {
                if (method == Method.POST) {
                    Log.d(TAG, "POST用リクエスト作成");

                    connectedConnection.setRequestMethod("POST");

                    // Output must be enabled before communicate can call getOutputStream to write
                    // the body.
                    connectedConnection.setDoOutput(true);
                } else {
                    Log.d(TAG, "GET用リクエスト作成");

                    connectedConnection.setRequestMethod("GET");
                }
            } catch (ProtocolException e) {
                Log.d(TAG, e);
                Log.d(TAG, "通信を切断");

                connectedConnection.disconnect();

                throw e;
            }

            return connectedConnection;
        }
    }

    /**
     * スレッド開始 （ここで通信）
     */
    @Override
    public void run() {
        Log.v(TAG, "run() tag=" + getName());

        URL url = null;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            Log.d(TAG, e);
            // A malformed URL fails once, without any retry.
            callback(ORIG_STATUSCODE_ERROR, null);
            return;
        }

        Map.Entry<Integer, String> entrySet;
        // tryNum runs from 0 to mRetryCountMax inclusive, so mRetryCountMax = 2 gives three
        // attempts. A KlopHttpException moves on to the next attempt and any other exception
        // leaves the loop; both end in the error callback once the loop exits.
        for (int tryNum = 0; tryNum <= mRetryCountMax; tryNum++) {
            mRetryCount = tryNum;

            if (tryNum > 0) {
                Log.d(TAG, "再送待ち " + mRetryInterval + "秒");
                try {
                    // An interrupt here comes from shutdown while the thread sleeps, and the
                    // thread then returns without a callback. With mRetryInterval = 5 the wait is
                    // 5000 ms.
                    Thread.sleep(mRetryInterval * 1000);
                } catch (InterruptedException e) {
                    Log.d(TAG, "再送待ち中に外部から停止された tag=" + getName());

                    cancelTimeout();
                    return;
                }
                Log.d(TAG, "リトライ" + tryNum + "回目 " + new Date());
            }

            try {
                entrySet = communicate(url);
            } catch (KlopHttpException e) {
                continue;
            } catch (Exception e) {
                break;
            }

            // A null result means the client was shut down from outside, so no callback is made.
            if (entrySet == null) {
                return;
            }

            int statusCode = entrySet.getKey();
            String entity = entrySet.getValue();
            Log.i(TAG, "Response statusCode=" + statusCode + " entity=" + entity);

            // Any HTTP status, including 4xx and 5xx, counts as a finished request and is not
            // retried.
            callback(statusCode, entity);
            return;
        }

        callback(ORIG_STATUSCODE_ERROR, null);
    }


    /**
     * Performs one attempt and returns the status and body as a single map entry. Returns null
     * when an outer shutdown is seen. Throws KlopHttpException for failures run should retry: no
     * connection, a timeout, or an I/O error not caused by shutdown.
     */
    private Map.Entry<Integer, String> communicate(URL url)
        throws KlopHttpException, ProtocolException {

        Log.v(TAG, "communicate()");

        // The timeout flag describes only the current attempt and is cleared before it starts;
        // an outer shutdown stays in force for every later attempt.
        mIsTimeout = false;

        if (mIsShutdownOuter) {
            return null;
        }

        // mConnection is published before the timer is armed, so the timer task and shutdownInner
        // can disconnect this attempt's connection.
        final HttpURLConnection connection = createConnection(url, mMethod, mHeaders);
        mConnection = connection;
        if (connection == null) {
            Log.d(TAG, "コネクション生成エラー");
            throw new KlopHttpException();
        }

        OutputStream out = null;
        InputStream in = null;
        int statusCode = 0;
        String entity = null;

        try {
            setTimeout(mTimeoutSec * 1000);

            // The checkpoints follow each blocking step; the number passed in only labels the log
            // line.
            if (abort(1)) {
                return null;
            }

            if (mMethod == Method.POST) {
                Log.v(TAG, "POST送信開始");

                out = connection.getOutputStream();
                // getBytes() encodes the body with the platform default charset.
                out.write(mSendDataStr.getBytes());
                out.flush();

                Log.v(TAG, "POST送信完了");
            }

            if (abort(2)) {
                return null;
            }

            Log.v(TAG, "レスポンス受信開始");

            // getInputStream throws for statuses of 400 and above, so their body is read from the
            // error stream and the status reaches the listener.
            statusCode = connection.getResponseCode();

            if (abort(3)) {
                return null;
            }

            in = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getErrorStream() : connection.getInputStream();

            entity = toString(in);

            Log.v(TAG, "レスポンス受信完了");

            if (abort(4)) {
                return null;
            }
        } catch (KlopHttpException e) {
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "データ通信エラー");
            Log.d(TAG, e);

            // A disconnect from the timer or from shutdown makes the blocked I/O throw. Only the
            // outer-shutdown case is silenced, so an error caused by a timeout becomes a retry.
            if (!mIsShutdownOuter) {
                throw new KlopHttpException();
            } else {
                Log.d(TAG, "外部から停止されたのでCBしないで終了");

                return null;
            }
        } finally {
            Log.d(TAG, "finally");
            // Cancelling first keeps the timer from firing after the connection has been released.
            cancelTimeout();

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // 無視
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // 無視
                }
            }

            // Holds the same lock as shutdownInner, so the connection is disconnected only once,
            // whichever of this block, the timer or shutdown reaches it first.
            synchronized (this) {
                if (mConnection != null) {
                    Log.d(TAG, "通信を切断");

                    mConnection.disconnect();
                    mConnection = null;
                }
            }
        }

        // The returned entry comes from a one-element HashMap, so its iterator always yields
        // exactly that status and body pair.
        Map<Integer, String> resEntry = new HashMap<Integer, String>();
        resEntry.put(statusCode, entity);

        Iterator<Map.Entry<Integer, String>> entries = resEntry.entrySet().iterator();
        if (entries.hasNext()) {
            return entries.next();
        } else {
            return null;
        }
    }

    /**
     * Decides the outcome at a checkpoint. A timeout takes precedence over an outer shutdown and
     * is thrown as retryable; an outer shutdown returns true so communicate returns null;
     * otherwise work continues.
     */
    private boolean abort(int code) throws KlopHttpException {
        if (mIsTimeout) {
            Log.v(TAG, "通信タイムアウトなので中断 " + code);

            throw new KlopHttpException();
        } else if (mIsShutdownOuter) {
            Log.d(TAG, "外部から停止されたのでCBしないで終了 " + code);

            return true;
        } else {
            return false;
        }
    }

    /**
     * コールバック
     *
     * @param statusCode HTTPステータス
     * @param entity     リクエストのレスポンス
     */
    private void callback(final int statusCode, final String entity) {

        Log.v(TAG, "callback()");

        // With no listener the result is dropped.
        if (mListener == null) {
            Log.d(TAG, "mListener == null");
            return;
        }

        if (mLooper == null) {
            Log.d(TAG, "mLooperがnullなので普通にコールバック");

            mListener.onResponseReceived(mContext, getName(), statusCode, entity);
            return;
        }

        // 元のスレッドに返す
        // (Looper:スレッド内でMessage Queueを使用するメカニズム)
        Handler handler = new Handler(mLooper);
        // statusCode and entity are captured by the Runnable, so the listener later runs on the
        // Looper's thread with this attempt's values.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG, "元のスレッドに切り替え");

                mListener.onResponseReceived(mContext, getName(), statusCode, entity);
            }
        });
    }

    /**
     * Builds a TLS context whose key managers hold the client key from the bundled PKCS12 resource
     * /newcert.p12. The store and key password is the string returned by
     * Positioning.getLocationProvider(). Trust managers are passed as null, so the platform
     * defaults check the server. A new factory is built for every HTTPS connection, and any
     * exception falls back to the default socket factory, which has no client key.
     */
    private static SSLSocketFactory getSslSocketFactory() {
        Log.v(TAG, "getSslSocketFactory()");

        InputStream certStream = null;

        try {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");

            final String password = Positioning.getLocationProvider();

            certStream = HttpClient.class.getResourceAsStream("/newcert.p12");

            keyStore.load(certStream, password.toCharArray());

            final KeyManagerFactory keyManagerFacotry = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFacotry.init(keyStore, password.toCharArray());

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFacotry.getKeyManagers(), null, null);
            return sslContext.getSocketFactory();

        } catch (KeyStoreException e) {
            Log.d(TAG, e);
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        } catch (Exception e) {
            Log.d(TAG, e);
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        } finally {
            if (certStream != null) {
                try {
                    certStream.close();
                } catch (Exception e) {
                    /* 無視 */
                }
            }
        }
    }

    /**
     * タイムアウト判定をセットする。
     *
     * @param timeoutMilli タイムアウト設定
     */
    private void setTimeout(long timeoutMilli) {

        Log.v(TAG, "setTimeout() timeoutMilli=" + timeoutMilli);

        // A new Timer is created for each attempt, and communicate's finally block stops it
        // through cancelTimeout.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                Log.d(TAG, "タイムアウト tag=" + getName());

                // A null connection means the attempt has already released it, so a late notice is
                // ignored.
                if (mConnection == null) {
                    Log.d(TAG, "想定外のタイムアウト通知なので無視");
                    return;
                }

                // The flag is set before disconnecting, so the exception the disconnect causes, or
                // the next checkpoint, is treated as a timeout and retried.
                mIsTimeout = true;

                shutdownInner();
            }
        }, timeoutMilli);
    }

    /**
     * タイムアウトを止める。 正常に通信をやり終えた場合（レスポンス受信完了やエラー発生だったとしても正常に返答があったとき）
     */
    private void cancelTimeout() {

        Log.v(TAG, "cancelTimeout()");

        if (mTimer == null) {
            Log.d(TAG, "mTimer == null");
            return;
        }

        mTimer.cancel();
    }

    /**
     * 通信を中断する（内部処理）なのでFromOuterではない。
     */
    private synchronized void shutdownInner() {
        Log.v(TAG, "shutdownInner()");

        // The null check lets the timer, shutdown and communicate's cleanup all call this without
        // a second disconnect.
        if (mConnection == null) {
            Log.d(TAG, "mConnection == null");
            return;
        }

        Log.d(TAG, "通信を切断");

        mConnection.disconnect();

        mConnection = null;
    }

    /**
     * Stops the request from outside with no callback. The flag makes the checkpoints and the
     * error path end without a callback. A thread sleeping between attempts is interrupted;
     * otherwise the connection is dropped on a separate short-lived thread instead of the
     * caller's.
     */
    void shutdown() {

        Log.v(TAG, "shutdown()");

        mIsShutdownOuter = true;

        // TIMED_WAITING is taken to mean the sleep between attempts in run.
        if (getState() == State.TIMED_WAITING) {
            Log.d(TAG, "再送待ちのsleep()中なので割り込む");

            interrupt();
            return;
        }

        (new Thread() {

            @Override
            public void run() {
                shutdownInner();
            }
        }).start();
    }

    /**
     * 失敗したら再トライ有りのPOSTのリクエストを投げる。
     * HttpClientのインスタンスを返す。
     */
    static HttpClient post(final Context context, final String threadName, final String url,
            final Map<String, String> headers, final String sendDataStr, final int timeoutSec,
            final boolean doShutdown, final int retryCountMax, final int retryInterval,
            final HttpListener listener) {
        Log.v(TAG, "post() tag=" + threadName);

        return request(context, threadName, url, Method.POST, headers, sendDataStr, timeoutSec,
            doShutdown, retryCountMax, retryInterval, listener);
    }

    /**
     * 失敗したら再トライ有りのGETのリクエストを投げる。
     */
    static HttpClient get(final Context context, final String threadName, final String url,
            final Map<String, String> headers, final int timeoutSec, final boolean doShutdown,
            final int retryCountMax, final int retryInterval, final HttpListener listener) {
        Log.v(TAG, "get() tag=" + threadName);

        return request(context, threadName, url, Method.GET, headers, null, timeoutSec, doShutdown,
            retryCountMax, retryInterval, listener);
    }

    /**
     * 失敗したら再トライ有りのPOST/GETのリクエストを投げる。
     */
    static HttpClient request(final Context context, final String threadName, final String url,
            final Method method, final Map<String, String> headers, final String sendDataStr,
            final int timeoutSec, final boolean doShutdown, final int retryCountMax,
            final int retryInterval, final HttpListener listener) {

        Log.v(TAG, "request() doShutdown=" + doShutdown + " retryCountMax=" + retryCountMax);

        Log.i(TAG, "Request"
            + " url=" + url
            + " sendData=" + sendDataStr);

        // The thread is started before it is returned, so the caller uses the instance only for
        // shutdown or getRetryCount.
        HttpClient thread = new HttpClient(
            context, threadName, url, method, headers, sendDataStr, timeoutSec, doShutdown,
            retryCountMax, retryInterval, listener);
        thread.start();
        return thread;
    }

    /**
     * Index of the current or last attempt: 0 for the first try, n for the nth retry.
     */
    public int getRetryCount() {
        return mRetryCount;
    }


}
