/*
 * Measures Wi-Fi download throughput by fetching files over HTTPS with a client certificate on a
 * background thread, then hands the figures to a ResultListener. execute() starts the single
 * DownloadFileTask. Its doInBackground checks the connection type, builds an SSLContext from a
 * PKCS12 keystore and runs a timed first download. If the catalog switch, the stored log count and
 * the measured rate allow it, a second "enhance" download follows from another URL. Both downloads
 * write into the task's fields, which onPostExecute or onCancelled read and map through
 * convertDownloadResult. Set the listener before the task finishes, because it is read only at
 * that point.
 */
package com.lanretix.android.cheis.dl;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Wifi TP計測実行クラス
 *
 */
public class DownloadFile {

    /**＞Wifi TP計測実行クラス：ログ出力*/
    private static final String TAG = "DownloadFile";

    /**＞Wifi TP計測実行クラス：コンテンツ・ダウンロード結果(終了要求結果)*/
    public static final int CONTENTS_DL_ABORT = -1;

    /**＞Wifi TP計測実行クラス：コンテンツ・ダウンロード結果(成功)*/
    public static final int CONTENTS_DL_OK = HTTPS_RESPONSE_VALUE.HTTP_OK.number();

    /**＞DownloadFile：コンストラクタ.DownloadFileTaskクラスを保持する*/
    private final DownloadFileTask mTask;
    /**＞DownloadFile：コンテキスト*/
    private final Context mContext;
    /**＞DownloadFile：カタログパラメータ*/
    private final CatalogParameter mCatalogParameter;
    /**＞DownloadFile：結果取得リスナー*/
    private ResultListener mResultListener;

    /**
     * ＞What：Wifi Throughput計測実行クラス：結果取得リスナ
     * ＞How ：Wifi Throughput計測実行抽象クラス
     */
    public interface ResultListener {
        /**
         * ＞What：ダウンロード正常完了
         * ＞How  ：
         * @param TPTaskResult {@link java.lang.Integer Integer} Throughput計測タスク結果
         * @param throughputTime {@link java.lang.Long Long} 計測結果(Total)：時間(ms)
         * @param throughputSize {@link java.lang.Long Long} 計測結果(Total)：ダウンロードサイズ(Byte)
         * @param throughputRxSize {@link java.lang.Long Long} 計測結果(Total)：RXデータサイズ(Byte)
         * @param throughputTxSize {@link java.lang.Long Long} 計測結果(Total)：TXデータサイズ(Byte)
         * @param enhanceTaskResult {@link java.lang.Integer Integer} Enhance Throughput計測タスク結果
         * @param startTime {@link java.lang.Long Long} Enhance Throughput計測開始時刻
         * @param endTime {@link java.lang.Long Long} Enhance Throughput計測終了時刻
         * @param throughputTime2 {@link java.lang.Long Long} 計測結果(Enhance)：時間(ms)
         * @param throughputSize2 {@link java.lang.Long Long} 計測結果(Enhance)：ダウンロードサイズ(Byte)
         */
        public void onDownloaded(final int TPTaskResult, final long throughputTime, final long throughputSize
                , final long throughputRxSize, final long throughputTxSize, final int enhanceTaskResult
                , final long startTime, final long endTime, final long throughputTime2, final long throughputSize2);

        /**
         * ＞What：ダウンロードタスクキャンセル
         * ＞How  ：
         * @param TPTaskResult {@link java.lang.Integer Integer} Throughput計測タスク結果
         * @param throughputTime {@link java.lang.Long Long} 計測結果(Total)：時間(ms)
         * @param throughputSize {@link java.lang.Long Long} 計測結果(Total)：ダウンロードサイズ(Byte)
         * @param throughputRxSize {@link java.lang.Long Long} 計測結果(Total)：RXデータサイズ(Byte)
         * @param throughputTxSize {@link java.lang.Long Long} 計測結果(Total)：TXデータサイズ(Byte)
         * @param enhanceTaskResult {@link java.lang.Integer Integer} Enhance Throughput計測タスク結果
         * @param startTime {@link java.lang.Long Long} Enhance Throughput計測開始時刻
         * @param endTime {@link java.lang.Long Long} Enhance Throughput計測終了時刻
         */
        public void onCancelled(final int TPTaskResult, final long throughputTime, final long throughputSize
                , final long throughputRxSize, final long throughputTxSize, final int enhanceTaskResult
                , final long startTime, final long endTime);
    }

    /**
     * ＞What：コンストラクタ
     * ＞How  ：コンテキストとカタログパラメータを設定する
     * @param context {@link android.content.Context Context} コンテキスト
     * @param catalogParameter {@link com.lanretix.android.cheis.catalog.CatalogParameter CatalogParameter} カタログパラメータ
     */
    public DownloadFile(Context context, CatalogParameter catalogParameter) {
        Log.d(TAG, "DownloadFile()");

        // The task is created once per DownloadFile, and an AsyncTask can be executed only once,
        // so each DownloadFile object supports a single measurement run; calling execute() twice
        // makes AsyncTask throw IllegalStateException.
        mTask = new DownloadFileTask();
        mContext = context;
        mCatalogParameter = catalogParameter;
    }

    /**
     * ＞What：ダウンロードタスク実行
     * ＞How  ：非同期タスクの明示的な実行
     */
    public void execute() {
        Log.d(TAG, "start - execute(String)");

        // executeOnExecutor with the shared cached pool means this measurement does not wait in
        // AsyncTask's default serial queue behind other tasks. doInBackground receives no
        // parameters.
        mTask.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL);

        Log.d(TAG, "end2 - execute(String)");
    }

    /**
     * ＞What：ダウンロードタスク中止
     * ＞How  ：非同期タスクのキャンセル
     */
    public void cancel() {
        Log.d(TAG, "start - cancel");
        // cancel(true) also interrupts the worker thread, so a blocked read may end with
        // InterruptedIOException, which the download methods turn into result 1. After
        // cancellation AsyncTask calls onCancelled() instead of onPostExecute, so the listener
        // gets exactly one of the two callbacks.
        mTask.cancel(true);
        Log.d(TAG, "end2 - cancel");
    }

    /**
     * ＞What：結果取得リスナーの設定
     * ＞How  ：
     * @param listener {@link com.lanretix.android.cheis.dl.DownloadFile.ResultListener ResultListener} 結果取得リスナー
     */
    public void setResultListener(final ResultListener listener) {
        Log.d(TAG, "setResultListener()");

        // Only the first non-null listener is kept, and later calls are ignored. Passing null
        // first leaves the slot open for a later listener. If no listener is set when the task
        // ends, the results are dropped.
        if (mResultListener == null) {
            mResultListener = listener;
        }
    }

    /**
     * ＞What：Enhance Throughput計測の開始を決定するロジック
     * ＞How  ：カタログ設定、ログ数、計測したスループットから決定
     * @return {@link java.lang.Boolean Boolean} Enhance Throughput計測を実行するか否か：true… 実行する。false… 実行しない。
     */
    private boolean isStartEnhanceThroughput(final long throughputTime, final long throughputRxSize) {

        // The catalog switch wins over every other check: when it is off, the rate is never
        // computed.
        if (mCatalogParameter.paramEnableTaikanEnhance == false) {
            Log.d(TAG, "isStartEnhanceThroughput(): Catalog Enable taikan enhance OFF");
            return false;
        }

        // Two is added to the stored log_count_wifi_quality count before the comparison. With
        // paramTaikanKeepCount 10, a stored count of 8 gives 10 > 10, false, so the check passes.
        // A stored count of 9 gives 11 > 10, which refuses.
        if ((2 + SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality")) >
                mCatalogParameter.paramTaikanKeepCount) {
            Log.d(TAG, "isStartEnhanceThroughput(): Keep log count max");
            return false;
        }

        // A zero elapsed time skips the rate entirely. Otherwise the double division would yield
        // an infinite or NaN rate, and the method now falls through to false.
        if (0 != throughputTime) {

            // Turns bytes and milliseconds into megabits per second with 1024-based units. For
            // example, 5,242,880 bytes in 2000 ms gives 2,621,440 bytes/s, times 8 is 20,971,520
            // bits/s, and dividing by 1024 twice gives 20.0.
            final double downloadLine = (double) throughputRxSize / ((double) throughputTime / 1000.0) * 8.0
                    / 1024.0 / 1024.0;
            // The threshold is inclusive, so a rate exactly equal to paramTaikanEnhanceThreshold
            // starts the enhance download.
            if (mCatalogParameter.paramTaikanEnhanceThreshold <= downloadLine) {
                return true;
            }
        }

        Log.d(TAG, "isStartEnhanceThroughput(): Less than threshold");
        return false;

    }

    /**
     * ＞What：ダウンロードのHTTPレスポンスコード
     * ＞How ：
     */
    private enum HTTPS_RESPONSE_VALUE {
        /**
         * These are the result numbers the listener receives. 200 becomes 0, which is also
         * CONTENTS_DL_OK. A 4xx status becomes 10 plus its offset from 400 (415 gives 25), and a
         * 5xx status becomes 50 plus its offset from 500 (505 gives 55).
         */
        HTTP_OK(0), HTTP_BAD_REQUEST(10), HTTP_UNAUTHORIZED(11), HTTP_PAYMENT_REQUIRED(12),
        HTTP_FORBIDDEN(13), HTTP_NOT_FOUND(14), HTTP_BAD_METHOD(15), HTTP_NOT_ACCEPTABLE(16),
        HTTP_PROXY_AUTH(17), HTTP_CLIENT_TIMEOUT(18), HTTP_CONFLICT(19), HTTP_GONE(20),
        HTTP_LENGTH_REQUIRED(21), HTTP_PRECON_FAILED(22), HTTP_ENTITY_TOO_LARGE(23),
        HTTP_REQ_TOO_LONG(24), HTTP_UNSUPPORTED_TYPE(25), HTTP_INTERNAL_ERROR(50),
        HTTP_NOT_IMPLEMENTED(51), HTTP_BAD_GATEWAY(52), HTTP_UNAVAILABLE(53),
        HTTP_GATEWAY_TIMEOUT(54), HTTP_VERSION(55);

        private final int mNumber;

        HTTPS_RESPONSE_VALUE(final int number) {
            mNumber = number;
        }

        /**
         * Read by the RESPONSE table and by CONTENTS_DL_OK, so changing a number here changes what
         * listeners see for that HTTP status.
         */
        public int number() {
            return mNumber;
        }
    }

    /**
     * ＞What：ファイル（コンテンツ）ダウンロード実行クラス
     * ＞How  ：AsyncTaskクラスのサブクラスとして、HTTP接続からファイルダウンロードを行う
     */
    private class DownloadFileTask extends AsyncTask<String, Void, Integer> {

        /**＞Wifi TP計測実行クラス内クラス：TPタスク結果*/
        private int mDownloadResult = Integer.MAX_VALUE;
        /**＞Wifi TP計測実行クラス内クラス：TP Enhance計測タスク結果*/
        private int mEnhanceDownloadResult = Integer.MAX_VALUE;
        /**＞Wifi TP計測実行クラス内クラス：TP計測時間*/
        private long mDownloadTime = 0;
        /**＞Wifi TP計測実行クラス内クラス：TP計測時のRXデータサイズ*/
        private long mRxDataSize = 0;
        /**＞Wifi TP計測実行クラス内クラス：TP計測時のTXデータサイズ*/
        private long mTxDataSize = 0;
        /**＞Wifi TP計測実行クラス内クラス：ダウンロードサイズ*/
        private long mDownloadSize = 0;

        /**＞Wifi TP Enhance計測実行クラス内クラス：TP Enhance計測開始日時*/
        private long mEnhanceStartDateTime;
        /**＞Wifi TP Enhance計測実行クラス内クラス：TP Enhance計測終了日時*/
        private long mEnhanceEndDateTime;
        /**＞Wifi TP Enhance計測実行クラス内クラス：計測時間*/
        private long mEnhanceDownloadTime;
        /**＞Wifi TP Enhance計測実行クラス内クラス：ダウンロードサイズ*/
        private long mEnhanceDownloadSize;

        /**
         * ＞What：ダウンロード関連の定数：異常終了系
         * ＞How ：ダウンロード動作中の終了事象を表す
         */
        private static final int ABORT = -1;
        /**
         * The internal failure codes are negative so they can never collide with HTTP status codes
         * or with the timeout value 1. convertDownloadResult maps IOEXCEPTION to 3 and NOT_WIFI to
         * -2 before they reach the listener.
         */
        private static final int IOEXCEPTION = -2;
        private static final int NOT_WIFI = -3;

        /**＞ダウンロード関連の定数：接続タイムアウトの時間(ms)*/
        private static final int CONNECT_TIMEOUT = 10000;
        /**＞ダウンロード関連の定数：読み出しタイムアウトの時間(ms)*/
        private static final int READ_TIMEOUT = 20000;

        /**
         * The Integer returned here (0 or ABORT) is ignored by onPostExecute, which reports the
         * task fields instead. What matters is which fields have been set by the time this method
         * returns.
         */
        @Override
        protected Integer doInBackground(String... params) {
            Log.d(TAG, "start - DownloadFileTask::doInBAckground(String...)");

            //通信方式がWifi(2)以外の場合は計測しない
            final int commSystem = SystemServices.getCommSystem(mContext, "", -1, true)[1];
            // Only element 1 of the getCommSystem array is checked. When it is not 2, neither
            // download runs, so the listener gets -2 as the first result and Integer.MIN_VALUE as
            // the enhance result.
            if (commSystem != 2) {
                Log.d(TAG, "DownloadFileTask.doInBackground(): commSystem is " + commSystem);
                mDownloadResult = NOT_WIFI;
                return 0;
            }

            //SSLContextの取得
            final SSLContext context = getSSLContext();
            // On this path mDownloadResult keeps its initial Integer.MAX_VALUE, so the listener
            // sees Integer.MIN_VALUE for the first result rather than -1.
            if (null == context) {
                Log.d(TAG, "DownloadFileTask.doInBackground(): -1");
                return ABORT;
            }

            //コンテンツのダウンロード
            mDownloadResult = download(context);

            // By this point the first download's result and figures are already stored. This check
            // only decides whether the enhance step may run; the first result is reported either
            // way.
            if (!CommonUtils.isWifiLogAvailable(mContext)) {
                Log.d(TAG, "DownloadFileTask.doInBackground(): Wifi log is unavailable.");
                return 0;
            }

            //拡張ダウンロード判定
            if (isStartEnhanceThroughput(mDownloadTime, mDownloadSize)) {

                // The persisted try counter is incremented before the enhance download starts, so
                // it also counts attempts that later fail or are cancelled.
                SharedPreferencesUtils.setDebugLogTryCount(mContext,
                        SharedPreferencesUtils.getDebugLogTryCount(mContext) + 1);
                DebugIntent.sendAuWifiLogEnhanceThroughputStartBroadcast(mContext);

                // These wall-clock stamps surround the whole downloadEnhance call, including URL
                // lookup, connection setup and the handshake. mEnhanceDownloadTime covers only the
                // read loop, so the span between the two stamps is always at least that long.
                mEnhanceStartDateTime = System.currentTimeMillis();

                //コンテンツのダウンロード(拡張Taikan)
                mEnhanceDownloadResult = downloadEnhance(context);

                mEnhanceEndDateTime = System.currentTimeMillis();

                DebugIntent.sendAuWifiLogEnhanceThroughputStopBroadcast(mContext);
            }

            // The stop broadcast above is sent whatever result downloadEnhance returned, so start
            // and stop broadcasts stay paired unless the task is interrupted before this point.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            Log.d(TAG, "start - DownloadFileTask::onPostExecute(String)");

            // Runs on the main thread. When the enhance step was skipped, its time and size fields
            // are still 0 and its result is still Integer.MAX_VALUE, which is reported as
            // Integer.MIN_VALUE.
            if (mResultListener != null) {
                mResultListener.onDownloaded(convertDownloadResult(mDownloadResult), mDownloadTime,
                        mDownloadSize, mRxDataSize, mTxDataSize,
                        convertDownloadResult(mEnhanceDownloadResult), mEnhanceStartDateTime,
                        mEnhanceEndDateTime, mEnhanceDownloadTime, mEnhanceDownloadSize);
            }

            Log.d(TAG, "end1 - DownloadFileTask::onPostExecute(String)");
            return;
        }

        @Override
        protected void onCancelled() {

            Log.d(TAG, "DownloadFileTask::onCancelled()");

            if (mResultListener != null) {

                // mEnhanceDownloadResult leaves Integer.MAX_VALUE only after downloadEnhance
                // returns. So the first branch covers cancellation at any point up to then,
                // including while the enhance download is running. That branch reports fixed
                // values: 1 as the first result, -1 for every figure and Integer.MIN_VALUE as the
                // enhance result.
                if (mEnhanceDownloadResult == Integer.MAX_VALUE) {
                    //Enhance未実行時
                    mResultListener.onCancelled(
                            1, -1, -1, -1, -1,
                            Integer.MIN_VALUE, -1, -1);
                } else {
                    //ダウンロード中
                    mResultListener.onCancelled(convertDownloadResult(mDownloadResult), mDownloadTime,
                            mDownloadSize, mRxDataSize, mTxDataSize,
                            1, mEnhanceStartDateTime,
                            System.currentTimeMillis());
                }
            }

            // The other branch reports the first download's real figures, 1 as the enhance result,
            // and the current time as the enhance end time. The enhance time and size are not
            // passed, because this callback has no parameters for them.
            return;
        }

        /**
         * ＞How：ダウンロード結果変換
         * ＞What  ：
         */
        @SuppressWarnings("PMD.AvoidReassigningParameters")
        private int convertDownloadResult(int result) {

            // Mapping by example: Integer.MAX_VALUE ("never ran") becomes Integer.MIN_VALUE, ABORT
            // stays -1, IOEXCEPTION becomes 3, NOT_WIFI becomes -2, and 404 becomes 14. The
            // timeout value 1, and any status absent from RESPONSE such as 302, passes through
            // unchanged.
            if (Integer.MAX_VALUE == result) {
                result = Integer.MIN_VALUE;
            } else if (ABORT == result) {
                result = -1;
            } else if (IOEXCEPTION == result) {
                result = 3;
            } else if (NOT_WIFI == result) {
                result = -2;
            } else if (RESPONSE.containsKey(result)) {
                result = RESPONSE.get(result);
            }
            Log.d(TAG, "convertDownloadResult(): " + result);

            return result;
        }

        /**
         * ＞What：ダウンロード用HTTPレスポンスコード関連
         * ＞How ：ダウンロード処理で発生したHTTPレスポンスコードから
         *          結果値への変換を行う
         */
        private final Map<Integer, Integer> RESPONSE = new HashMap<Integer,
                Integer>() {
            { put(HttpsURLConnection.HTTP_OK, HTTPS_RESPONSE_VALUE.HTTP_OK.number()); //200
                // Keys are the HttpsURLConnection status constants and values are the enum
                // numbers. The table is an instance field built by an initializer block in an
                // anonymous HashMap subclass, so each task builds its own copy when it is
                // constructed.
                put(HttpsURLConnection.HTTP_BAD_REQUEST, HTTPS_RESPONSE_VALUE.HTTP_BAD_REQUEST.number()); //400
                put(HttpsURLConnection.HTTP_UNAUTHORIZED, HTTPS_RESPONSE_VALUE.HTTP_UNAUTHORIZED.number()); //401
                put(HttpsURLConnection.HTTP_PAYMENT_REQUIRED, HTTPS_RESPONSE_VALUE.HTTP_PAYMENT_REQUIRED.number()); //402
                put(HttpsURLConnection.HTTP_FORBIDDEN, HTTPS_RESPONSE_VALUE.HTTP_FORBIDDEN.number()); //403
                put(HttpsURLConnection.HTTP_NOT_FOUND, HTTPS_RESPONSE_VALUE.HTTP_NOT_FOUND.number()); //404
                put(HttpsURLConnection.HTTP_BAD_METHOD, HTTPS_RESPONSE_VALUE.HTTP_BAD_METHOD.number()); //405
                put(HttpsURLConnection.HTTP_NOT_ACCEPTABLE, HTTPS_RESPONSE_VALUE.HTTP_NOT_ACCEPTABLE.number()); //406
                put(HttpsURLConnection.HTTP_PROXY_AUTH, HTTPS_RESPONSE_VALUE.HTTP_PROXY_AUTH.number()); //407
                put(HttpsURLConnection.HTTP_CLIENT_TIMEOUT, HTTPS_RESPONSE_VALUE.HTTP_CLIENT_TIMEOUT.number()); //408
                put(HttpsURLConnection.HTTP_CONFLICT, HTTPS_RESPONSE_VALUE.HTTP_CONFLICT.number()); //409
                put(HttpsURLConnection.HTTP_GONE, HTTPS_RESPONSE_VALUE.HTTP_GONE.number()); //410
                put(HttpsURLConnection.HTTP_LENGTH_REQUIRED, HTTPS_RESPONSE_VALUE.HTTP_LENGTH_REQUIRED.number()); //411
                put(HttpsURLConnection.HTTP_PRECON_FAILED, HTTPS_RESPONSE_VALUE.HTTP_PRECON_FAILED.number()); //412
                put(HttpsURLConnection.HTTP_ENTITY_TOO_LARGE, HTTPS_RESPONSE_VALUE.HTTP_ENTITY_TOO_LARGE.number()); //413
                put(HttpsURLConnection.HTTP_REQ_TOO_LONG, HTTPS_RESPONSE_VALUE.HTTP_REQ_TOO_LONG.number()); //414
                put(HttpsURLConnection.HTTP_UNSUPPORTED_TYPE, HTTPS_RESPONSE_VALUE.HTTP_UNSUPPORTED_TYPE.number()); //415
                put(HttpsURLConnection.HTTP_INTERNAL_ERROR, HTTPS_RESPONSE_VALUE.HTTP_INTERNAL_ERROR.number()); //500
                put(HttpsURLConnection.HTTP_NOT_IMPLEMENTED, HTTPS_RESPONSE_VALUE.HTTP_NOT_IMPLEMENTED.number()); //501
                put(HttpsURLConnection.HTTP_BAD_GATEWAY, HTTPS_RESPONSE_VALUE.HTTP_BAD_GATEWAY.number()); //502
                put(HttpsURLConnection.HTTP_UNAVAILABLE, HTTPS_RESPONSE_VALUE.HTTP_UNAVAILABLE.number()); //503
                put(HttpsURLConnection.HTTP_GATEWAY_TIMEOUT, HTTPS_RESPONSE_VALUE.HTTP_GATEWAY_TIMEOUT.number()); //504
                put(HttpsURLConnection.HTTP_VERSION, HTTPS_RESPONSE_VALUE.HTTP_VERSION.number()); //505
            }
        };

        /**
         * ＞What：ダウンロード対象ファイルのSSL証明書取得
         * ＞How ：SSL証明書（PKCS12形式）を取得し、TLS/SSL用コンテキストを生成し返す。
         *          取得、生成が失敗した場合は、NULLを返す。
         * @return SSLContext {@link javax.net.ssl.SSLContext SSLContext} 生成したTLS/SSL用コンテキスト
         */
        private SSLContext getSSLContext() {
            Log.d(TAG, "DownloadFileTask.getSSLContext()");

            try {
                // The same passphrase both opens the PKCS12 keystore and unlocks the private key
                // inside it, so the keystore and key passwords must match.
                final char[] wifiPassphrase = EncryptedDataUtils.getWifiServerClientCertificatePassword().toCharArray();

                //証明書取得
                final KeyStore keystore = KeyStore.getInstance("PKCS12");
                final byte[] keystoreData = EncryptedDataUtils.getWifiServerClientCertificate();
                final InputStream keystoreInputStream = new ByteArrayInputStream(keystoreData);
                keystore.load(keystoreInputStream, wifiPassphrase);

                // The X509 key manager presents the keystore's client certificate during the TLS
                // handshake. Passing null trust managers to init makes the context use the
                // installed providers' default trust managers to check the server.
                final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
                keyManagerFactory.init(keystore, wifiPassphrase);

                final SSLContext context = SSLContext.getInstance("SSL");
                context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());

                // A fresh context is built on every call, and doInBackground calls this once per
                // task. Both downloads share the result.
                return context;

            } catch (Exception e) {
                // 上位レイヤーに例外を伝播させない
                Log.e(TAG, "DownloadFileTask.getSSLContext()", e);
            }

            // Any failure while decoding, loading or initialising ends up here as null, which
            // doInBackground treats as an abort before any network access.
            return null;
        }

        /**
         * ＞What：ダウンロード対象ファイルのダウンロード
         * ＞How ：HttpURLConnectionクラスを用いて、ダウンロード対象のファイルをダウンロードする
         * 　＜機能目的：対象ファイルのダウンロード＞
         * 　＜主な目的：対象ファイルの指定URLからのダウンロード＞
         *
         * @param context {@link javax.net.ssl.SSLContext SSLContext} 生成したTLS/SSL用コンテキスト
         * @return error_code {@link java.lang.Integer Integer} ＝int …… HTTPレスポンスコード(タイムアウト時は1、異常時は負の値)
         */
        private int download(final SSLContext context) {

            Log.d(TAG, "DownloadFileTask::download()");
            Log.d(TAG, "@@@ TP用ファイルダウンロード");

            //Taikanによる計測
            InputStream inputStream = null;
            HttpsURLConnection conn = null;
            long starttime = 0;
            long startRxSize = 0;
            long startTxSize = 0;
            // The figures are reset first, so an early return leaves them at 0 rather than holding
            // values from before.
            mDownloadTime = 0;
            mRxDataSize = 0;
            mTxDataSize = 0;
            mDownloadSize = 0;

            final URL url;
            try {
                // A non-empty URL from DebugConfig overrides the URL held in EncryptedDataUtils.
                String wifiServerDefaultUrl = DebugConfig.getWifiThroughputDefaultUrl();
                if (TextUtils.isEmpty(wifiServerDefaultUrl)) {
                    wifiServerDefaultUrl = EncryptedDataUtils.getWifiServerDefaultUrl();
                }

                url = new URL(wifiServerDefaultUrl);
            } catch (Exception e) {
                //想定外のエラー
                Log.e(TAG, "end2 - DownloadFileTask::download(SSLContext)", e);
                // Any failure to obtain or parse the URL, including a malformed one, ends the
                // first download with ABORT, reported as -1.
                return ABORT;
            }

            try {
                // The connection is wrapped for Firebase Performance network monitoring. The cast
                // assumes the URL's scheme is https.
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setSSLSocketFactory(context.getSocketFactory());
            } catch (SocketTimeoutException e) {
                //想定外のエラー
                Log.d(TAG, "download(): " + e);
                // Timeouts and interruptions at this stage return 1, the same value the read phase
                // uses for timeouts. Other IO errors return ABORT.
                return 1;
            } catch (InterruptedIOException e) {
                //想定外のエラー
                Log.d(TAG, "download(): " + e);
                return 1;
            } catch (IOException e) {
                //想定外のエラー
                Log.e(TAG, "end3 - DownloadFileTask::download(SSLContext)", e);
                return ABORT;
            }

            try {
                conn.setRequestMethod("GET");
            } catch (ProtocolException e) {
                //想定外のエラー
                conn.disconnect();
                Log.e(TAG, "end4 - DownloadFileTask::download(SSLContext)", e);
                return ABORT;
            }

            //キャッシュ無効化
            conn.setRequestProperty("Cache-Control", "no-store");
            // The timeouts and the no-store header must be set before getResponseCode, because
            // that call is what actually connects and sends the request.
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            int responseCode = 0;
            try {
                // A status other than 200 leaves inputStream null. The read loop then returns
                // ABORT, so non-200 statuses reach the listener as -1, not as their mapped codes.
                responseCode = conn.getResponseCode();
                if (HttpsURLConnection.HTTP_OK == responseCode) {
                    //ダウンロード可能
                    inputStream = conn.getInputStream();
                } else {
                    //ダウンロードエラー
                    inputStream = null;
                    Log.d(TAG, "Response code : " + responseCode);
                }
            } catch (IOException e) {
                // A connection or handshake failure during getResponseCode is reported as
                // IOEXCEPTION, which maps to 3. Timeouts here are treated the same way, because
                // SocketTimeoutException is an IOException.
                conn.disconnect();
                Log.e(TAG, "end5 - DownloadFileTask::download(SSLContext)", e);
                return IOEXCEPTION;
            }

            // Reads in 10 KiB chunks. mDownloadSize counts payload bytes only, not headers or TLS
            // overhead.
            byte[] bytData  = new byte[10240];
            int lngDataSize = 0;
            try {
                // The clock and the TrafficStats totals are sampled after the response headers
                // arrive, so connection setup and the handshake are outside the measured time.
                // TrafficStats totals are device-wide since boot, so other traffic during the
                // download is included in the Rx and Tx deltas.
                starttime = System.currentTimeMillis();
                startRxSize = TrafficStats.getTotalRxBytes();
                startTxSize = TrafficStats.getTotalTxBytes();
                //ダウンロード処理
                while(true) {
                    if (inputStream != null) {
                        lngDataSize = inputStream.read(bytData);
                        if (lngDataSize == -1) {
                            Log.d(TAG, "contents size(complete) : " + mDownloadSize);
                            Log.d(TAG, "download time(complete) : " +
                                    (System.currentTimeMillis() - starttime));
                            break;
                        }
                        mDownloadSize += lngDataSize;
                    } else {
                        Log.e(TAG, "end6 - DownloadFileTask::download(SSLContext)");
                        return ABORT;
                    }
                }
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "download(): " + e);
                return 1;
            } catch (InterruptedIOException e) {
                //Receive timeout
                Log.d(TAG, "download(): " + e);
                return 1;
            } catch (IOException e) {
                Log.e(TAG, "end7 - DownloadFileTask::download(SSLContext)", e);
                return IOEXCEPTION;
            } finally {

                // The finally block runs on every exit from the read phase, including the early
                // returns, so the stream and connection are always released.
                try {
                    if (inputStream != null) { inputStream.close(); }
                    if (conn != null) { conn.disconnect(); }
                } catch (IOException e) {
                    Log.e(TAG, "end8 - DownloadFileTask::download(SSLContext)", e);
                }
            }

            final long endtime = System.currentTimeMillis();
            final long endRxSize = TrafficStats.getTotalRxBytes();
            final long endTxSize = TrafficStats.getTotalTxBytes();

            // Example: a start of 1000 ms and an end of 3500 ms give mDownloadTime 2500. Since
            // this is taken after close and disconnect, their cost is included.
            mDownloadTime = endtime - starttime;
            mRxDataSize = endRxSize - startRxSize;
            mTxDataSize = endTxSize - startTxSize;

            Log.d(TAG, "end9 - DownloadFileTask::download(SSLContext)");
            // Only the 200 path reaches this line, so on success the result is 200, reported as 0.
            return responseCode;
        }

        /**
         * ＞What ：拡張ダウンロード対象ファイルのダウンロード
         * ＞How  ：HttpURLConnectionクラスを用いて、ダウンロード対象のファイルをダウンロードする
         * 　＜機能目的：対象ファイルのダウンロード＞
         * 　＜主な目的：対象ファイルの指定URLからのダウンロード＞
         *
         * @param context {@link javax.net.ssl.SSLContext SSLContext} 生成したTLS/SSL用コンテキスト
         * @return error_code {@link java.lang.Integer Integer} ＝int …… HTTPレスポンスコード(タイムアウト時は1、異常時は負の値)
         */
        private int downloadEnhance(final SSLContext context) {
            Log.d(TAG, "downloadEnhance()");
            Log.d(TAG, "@@@ 拡張TP用ファイルダウンロード");

            //Taikanによる計測
            InputStream inputStream = null;
            HttpsURLConnection conn = null;
            long starttime = 0;
            // Only the enhance time and size are reset. The first download's fields are left as
            // they were for the listener.
            mEnhanceDownloadTime = 0;
            mEnhanceDownloadSize = 0;

            final URL url;
            try {
                // As in download(), a non-empty DebugConfig URL takes priority over the stored
                // one.
                String wifiServerAdvancedUrl = DebugConfig.getWifiThroughputEnhanceUrl();
                if (TextUtils.isEmpty(wifiServerAdvancedUrl)) {
                    wifiServerAdvancedUrl = EncryptedDataUtils.getWifiServerAdvancedUrl();
                }

                url = new URL(wifiServerAdvancedUrl);
            } catch (Exception e) {
                //想定外のエラー
                Log.e(TAG, "downloadEnhance(): ", e);
                return ABORT;
            }

            // Unlike download(), every IOException while opening the connection, timeouts
            // included, returns ABORT here.
            try {
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setSSLSocketFactory(context.getSocketFactory());
            } catch (IOException e) {
                //想定外のエラー
                Log.d(TAG, "downloadEnhance(): " + e);
                return ABORT;
            }

            try {
                conn.setRequestMethod("GET");
            } catch (ProtocolException e) {
                //想定外のエラー
                if (conn != null) { conn.disconnect(); }
                Log.d(TAG, "downloadEnhance(): " + e);
                return ABORT;
            }

            // No Cache-Control header is set for this request, unlike download().
            conn.setConnectTimeout(CONNECT_TIMEOUT); //10s
            conn.setReadTimeout(READ_TIMEOUT); //20s

            int responseCode = 0;
            try {
                // Here timeouts and interruptions during connect or response return 1, and other
                // IO errors return IOEXCEPTION, closing the connection first.
                responseCode = conn.getResponseCode();
                if (HttpsURLConnection.HTTP_OK == responseCode) {
                    //ダウンロード可能
                    inputStream = conn.getInputStream();
                } else {
                    //ダウンロードエラー
                    inputStream = null;
                    Log.d(TAG, "Response code : " + responseCode);
                }
            } catch (SocketTimeoutException e) {
                //想定外のエラー
                if (conn != null) { conn.disconnect(); }
                Log.d(TAG, "downloadEnhance(): " + e);
                return 1;
            } catch (InterruptedIOException e) {
                //想定外のエラー
                if (conn != null) { conn.disconnect(); }
                Log.d(TAG, "downloadEnhance(): " + e);
                return 1;
            } catch (IOException e) {
                //想定外のエラー
                if (conn != null) { conn.disconnect(); }
                Log.d(TAG, "downloadEnhance(): " + e);
                return IOEXCEPTION;
            }

            byte[] bytData  = new byte[10240];
            int lngDataSize = 0;
            try {
                // Timing again starts after the response headers, and only the elapsed time and
                // byte count are kept; no TrafficStats deltas are taken for this download.
                starttime = System.currentTimeMillis();

                //ダウンロード処理
                if (inputStream != null) {
                    while(true) {
                        lngDataSize = inputStream.read(bytData);
                        if (lngDataSize == -1) {
                            Log.d(TAG, "downloadEnhance(): contents size(complete) = " +
                                    mEnhanceDownloadSize + ", download time(complete) = " +
                                    (System.currentTimeMillis() - starttime));
                            break;
                        }
                        mEnhanceDownloadSize += lngDataSize;
                    }
                } else {
                    Log.d(TAG, "downloadEnhance(): Input stream is null");
                    // A non-200 status reaches this branch, so it is reported as -1, as in
                    // download().
                    return ABORT;
                }
            } catch (SocketTimeoutException e) {
                //想定外のエラー
                Log.d(TAG, "downloadEnhance(): " + e);
                return 1;
            } catch (InterruptedIOException e) {
                //想定外のエラー
                Log.d(TAG, "downloadEnhance(): " + e);
                return 1;
            } catch (IOException e) {
                //想定外のエラー
                Log.d(TAG, "downloadEnhance(): " + e);
                return IOEXCEPTION;
            } finally {
                try {
                    if (inputStream != null) { inputStream.close(); }
                    if (conn != null) { conn.disconnect(); }
                } catch (IOException e) {
                    Log.d(TAG, "downloadEnhance(): " + e);
                }
            }

            final long endtime = System.currentTimeMillis();

            // On any exceptional return above this line, mEnhanceDownloadTime stays 0 while
            // mEnhanceDownloadSize keeps the partial byte count.
            mEnhanceDownloadTime = endtime - starttime;
            Log.d(TAG, "downloadEnhance(): ret = " + responseCode);
            return responseCode;
        }
    }
}
