/*
 * Turns an OkHttp response into a JSONObject and hands it to the abstract onSuccess or onFail
 * handlers. A JSON object body is copied as is, and a JSON array is wrapped under "list". The
 * status code is added as "response_code", and the reformatted Date header as "response_time". On
 * a first 401 it requests a new access token through ApiAccessorImpl, saves it, and replays the
 * original request. The replay uses the URL, body and method stored by a constructor or setter, so
 * those must be set before the first call is enqueued. The tokenRenewed flag, shared between the
 * renewal callback and the replay, stops a second 401 from renewing again.
 */
package jp.ne.wi2.psa.service.logic.api;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.service.facade.dto.regist.AccessTokenDto;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.AccessTokenVo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class MainThreadCallback implements Callback {

    /** ログ出力用TAG */
    private static final String TAG = "MainThreadCallback";

    /**
     * Used only when the request is replayed after a token renewal; it is not sent by this class
     * otherwise.
     */
    private RequestBody requestBody         = null;
    private String      baseUrl             = null;
    // メソッド値 (1:GET 2:POST 3:PUT 4:PATCH 5:GET_FILE, -1:未設定)
    private int         method              = -1;
    // 再実行に使うクライアント (null:ApiAccessorImplの共通クライアント)
    private OkHttpClient okHttpClient       = null;
    /**
     * Affects only onSuccess; every onFail call in this class is posted to the main thread
     * regardless of this flag.
     */
    private boolean     isSuccessUiThreadFlg= true;
    // 再発行直後の再実行で再び401の場合は再発行しない
    private volatile boolean tokenRenewed   = false;


    /**
     * コンストラクタ
     */
    public MainThreadCallback() {
    }

    /**
     * コンストラクタ
     *
     * @param isSuccessUiThreadFlg 成功時ハンドラをUIスレッド上で実行するフラグ(trueの場合UIスレッドで実行)
     */
    public MainThreadCallback(boolean isSuccessUiThreadFlg) {
        super();
        // method stays -1 here, so reCallRequest enqueues nothing until a set...RequestParam
        // setter is called.
        this.isSuccessUiThreadFlg = isSuccessUiThreadFlg;
    }

    /**
     * コンストラクタ
     *
     * @param requestBody リクエストボディ
     * @param baseUrl     接続対象URL
     * @param method      メソッド値
     */
    public MainThreadCallback(RequestBody requestBody, String baseUrl, int method) {
        // Used for the token-renewal callback; isSuccessUiThreadFlg keeps its default of true.
        this.requestBody    = requestBody;
        this.baseUrl        = baseUrl;
        this.method         = method;
    }

    /**
     * 成功時処理
     *
     * @param json JSON
     */
    public abstract void onSuccess(JSONObject json);

    /**
     * 失敗時処理
     *
     * @param error error情報
     */
    public abstract void onFail(Exception error);


    /* (非 Javadoc)
     * @see okhttp3.Callback#onFailure(okhttp3.Call, java.io.IOException)
     */
    @Override
    public void onFailure(Call call, final IOException error) {

        // 呼び出しもとのスレッドによらずに、UIスレッドで動作させる
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                error.printStackTrace();

                // 失敗時の処理を呼び出し
                onFail(error);
            }
        });
    }


    /* (非 Javadoc)
     * @see okhttp3.Callback#onResponse(okhttp3.Call, okhttp3.Response)
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The finally block closes the response on every path, including a parse error or an
        // exception from a synchronous onSuccess.
        try {

            // レスポンスの時間を取得
            String responseTimeString = "";
            // This may be null when the header is absent; parse then throws, the exception is
            // caught below, and response_time is omitted.
            String dateStr = response.header("date");
            int status = response.code();

            JSONObject json;
            try {
                Gson g = new Gson();
                // The body can only be read once. An empty body gives null and falls to the final
                // else branch. Non-JSON text throws, which the outer catch turns into onFail.
                JsonElement jsonElement = g.fromJson(response.body().string(), JsonElement.class);

                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject != null) {
                        Log.d(TAG+"_responseCode", String.valueOf(status));
                        // For example, body {"a":1} with status 200 becomes
                        // {"a":1,"response_code":200}; a "response_code" key already in the body
                        // is overwritten.
                        json = new JSONObject(jsonObject.toString()).put("response_code", status);

                    } else {
                        json = new JSONObject().put("response_code", status);
                    }
                } else if (jsonElement != null && jsonElement.isJsonArray()) {
                    JsonArray jsonObject = jsonElement.getAsJsonArray();
                    if (jsonObject != null) {
                        Log.d(TAG+"_responseCode", String.valueOf(status));
                        JsonObject responseObject = new JsonObject();
                        responseObject.add("list", jsonObject);
                        // For example, body [1,2] with status 200 becomes
                        // {"list":[1,2],"response_code":200}.
                        json = new JSONObject(responseObject.toString()).put("response_code", status);

                    } else {
                        json = new JSONObject().put("response_code", status);
                    }
                } else {
                    // Primitive or null bodies carry only the status code.
                    json = new JSONObject().put("response_code", status);
                }

                try {

                    // Parses the HTTP Date header in its English, GMT form, independent of the
                    // device locale.
                    SimpleDateFormat format = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    format.setCalendar(new GregorianCalendar());
                    Date date = format.parse(dateStr);

                    // レスポンス時間の時刻をセット
                    responseTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
                } catch(Exception e) {
                    Log.w (TAG, "response time parse error", e);
                }

                if (StringUtil.isNotBlank(responseTimeString)) {
                    json = json.put("response_time", responseTimeString);
                }

                // Reads the flag and clears it at once, so that the next 401 on a later use of
                // this callback can renew again.
                final boolean renewed = tokenRenewed;
                tokenRenewed = false;
                // A 401 on the replay that follows a renewal skips this branch and reaches
                // onSuccess with response_code 401.
                if(status == 401 && !renewed){

                    // レスポンスが401の場合はaccessTokenを再取得し、再度コールバック処理を行う
                    ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
                    AccessTokenDto  requestDto  = new AccessTokenDto();

                    // 前回のアクセストークン取得パラメータの読み込み
                    requestDto.setPrefAccessTokenParam();

                    // リクエストボディ、URL、メソッド値をコピー
                    final MainThreadCallback callback       = this;
                    final RequestBody        requestBody    = this.requestBody;
                    final String             baseUrl        = this.baseUrl;
                    final int                method         = this.method;

                    // アクセストークンを作成する
                    apiAccessor.callCreateAccessTokenApi(requestDto, new MainThreadCallback(requestBody, baseUrl, method) {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // レスポンスをVoに詰める
                            AccessTokenVo accessTokenVo = new AccessTokenVo(json);

                            // 取得したトークン情報を保存
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                            // Falls back to an empty string when no device id has been stored; the
                            // value is passed to saveTokenData as is.
                            String deviceId = sharedPref.getString("DEVICE_ID", "");

                            // The status is compared as the string "201". Any other value is
                            // reported to the original callback as a failure, and the stored
                            // token is kept.
                            if(!"201".equals(accessTokenVo.getResponse_code())){

                                // アクセストークンの取得に失敗したので、失敗時の処理を呼び出し
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(new Exception("AccessToken再発行失敗"));
                                    }
                                });
                            } else {
                                // アクセストークン取得成功時、再度コールバック処理を行う
                                accessTokenVo.saveTokenData(deviceId);
                                // Set before the replay because the replayed response arrives on
                                // this same callback instance and must not trigger another
                                // renewal.
                                callback.tokenRenewed = true;
                                callback.reCallRequest();
                            }
                        }

                        @Override
                        public void onFail(final Exception error) {
                            // アクセストークンの取得に失敗したので失敗ハンドラを動作させる
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(error);
                                }
                            });
                        }
                    });

                } else {
                    Log.d(TAG, json.toString());

                    final JSONObject successObj = json;

                    // When true, onSuccess is posted to the main thread. When false, it runs on
                    // the thread that called onResponse, inside the try.
                    if(isSuccessUiThreadFlg){

                        // 呼び出しもとのスレッドによらずに、UIスレッドで動作させる
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(successObj);
                            }
                        });
                    } else {
                        // Because this call is inside the try, an exception thrown by onSuccess is
                        // caught below and also reported through onFail.
                        onSuccess(successObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A final copy is needed so the anonymous Runnable can capture the exception.
                final Exception finalE = e;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFail(finalE);
                    }
                });
            }

        } finally {
            // Releases the connection; the body has already been fully read above.
            response.close();
        }
    }

    /**
     * GETのリクエストパラメータをセットする
     *
     * @param baseUrl 接続対象URL
     */
    public void setGetRequestParam(final String baseUrl) {
        this.baseUrl    = baseUrl;
        // Leaves any earlier requestBody in place, but method 1 never uses it.
        this.method     = 1;
    }

    /**
     * POSTのリクエストパラメータをセットする
     *
     * @param requestBody リクエストボディ
     * @param baseUrl     接続対象URL
     */
    public void setPostRequestParam(final RequestBody requestBody, final String baseUrl) {
        this.requestBody    = requestBody;
        this.baseUrl        = baseUrl;
        this.method         = 2;
    }

    /**
     * PUTのリクエストパラメータをセットする
     *
     * @param requestBody リクエストボディ
     * @param baseUrl     接続対象URL
     */
    public void setPutRequestParam(final RequestBody requestBody, final String baseUrl) {
        this.requestBody    = requestBody;
        this.baseUrl        = baseUrl;
        this.method         = 3;
    }

    /**
     * PATCHのリクエストパラメータをセットする
     *
     * @param requestBody リクエストボディ
     * @param baseUrl     接続対象URL
     */
    public void setPatchRequestParam(final RequestBody requestBody, final String baseUrl) {
        this.requestBody    = requestBody;
        this.baseUrl        = baseUrl;
        this.method         = 4;
    }

    /**
     * 再実行に使うクライアントをセットする (ネットワークを指定したリクエスト用)
     *
     * @param okHttpClient クライアント
     */
    public void setOkHttpClient(final OkHttpClient okHttpClient) {
        // Passing null restores the shared client from ApiAccessorImpl.
        this.okHttpClient = okHttpClient;
    }

    /**
     * リクエストを再実行する
     */
    public void reCallRequest() {
        // Replays with this instance as the callback, so the response goes through onResponse
        // again, including the tokenRenewed check.
        reCallRequest(this);
    }

    /**
     * リクエストを再実行する
     *
     * @param callback コールバックハンドラ
     */
    public void reCallRequest(MainThreadCallback callback) {
        // 再度コールバック処理を行う
        ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
        // The stored client wins over the shared one, so a replay goes over the same client as the
        // original call when one was set.
        OkHttpClient client = this.okHttpClient != null ? this.okHttpClient : apiAccessor.getOkHttpClient();

        // There is no default branch. With method -1 or any other unlisted value, nothing is
        // enqueued and neither handler is ever called.
        switch (this.method){
            case 1:
                // The enqueue is asynchronous; the callback's onResponse or onFailure runs later
                // on an OkHttp thread.
                FirebasePerfOkHttpClient.enqueue(client.newCall(apiAccessor.createGetRequest(this.baseUrl)), callback);
                break;
            case 2:
                FirebasePerfOkHttpClient.enqueue(client.newCall(apiAccessor.createPostRequest(this.requestBody, this.baseUrl)), callback);
                break;
            case 3:
                FirebasePerfOkHttpClient.enqueue(client.newCall(apiAccessor.createPutRequest(this.requestBody, this.baseUrl)), callback);
                break;
            case 4:
                FirebasePerfOkHttpClient.enqueue(client.newCall(apiAccessor.createPatchRequest(this.requestBody, this.baseUrl)), callback);
                break;
            // No setter in this class sets method 5; it is reached only through the three-argument
            // constructor.
            case 5:
                FirebasePerfOkHttpClient.enqueue(client.newCall(apiAccessor.createGetFileRequest(this.baseUrl)), callback);
                break;
        }
    }

    /**
     * 引数で渡されたRunnableインタフェース実装クラスの処理を、
     * メインUIスレッドで実行する。
     *
     * @param runnable UIスレッド上で実行する処理
     */
    private void runOnUiThread(Runnable runnable) {
        // post always defers the runnable to a later turn of the main looper, even when called
        // from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
