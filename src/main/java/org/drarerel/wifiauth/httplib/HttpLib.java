/*
 * Sends one JSON login request carrying the app ID, the secret and the request's UUID on a new
 * thread, then reports the outcome from that thread. Each instance holds fixed credentials and one
 * request ID.
 */
package org.drarerel.wifiauth.httplib;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi Web API認証: アプリIDとシークレットで認証サーバにログインし、
 * 結果とランディングページのURL一覧をコールバックで返す。
 */
public class HttpLib {

    /** 認証API */
    static final String AUTH_URL = "https://api.wifiauth.drarerel.example/v1/login";

    /** 通信タイムアウト[ミリ秒] */
    private static final long TIMEOUT_MILLIS = 10000L;

    private static final String TAG = "HttpLib";

    /**
     * 認証結果の通知先.
     */
    public interface WifiAuthApiCallback {
        /**
         * @param isSuccess 認証成功でtrue
         * @param url ランディングページ一覧 ([{"lang":..,"url":..}] のJSON配列) 、ない場合は"null"
         * @param msg サーバのメッセージ、または失敗の理由
         */
        void result(boolean isSuccess, String url, String msg);
    }

    private final String appId;
    private final String secret;
    private final WifiAuthApiCallback callback;
    /**
     * Sent as requestId and also put in the thread name, so the worker thread of each attempt can
     * be told apart.
     */
    private final UUID id;
    private final Context context;

    public HttpLib(String appId, String secret, WifiAuthApiCallback callback, UUID id, Context context) {
        this.appId = appId;
        this.secret = secret;
        this.callback = callback;
        this.id = id;
        this.context = context;
    }

    /**
     * 別スレッドで認証し、結果をコールバックに一度だけ返す。
     */
    public void connect() {
        // Each call starts a new thread, so two calls send two requests and call back twice.
        new Thread(this::login, TAG + "-" + id).start();
    }

    private void login() {
        boolean success = false;
        String url = null;
        String message;
        try {
            // The lambda writes any text the connector hands it to the info log under this class's
            // tag.
            HttpConnector connector = new HttpConnector(text -> Log.i(TAG, text));
            connector.setMethod("POST");
            connector.setAuthUrl(AUTH_URL);
            connector.setPostData(new JSONObject()
                    .put("appId", appId)
                    .put("secret", secret)
                    .put("requestId", id.toString())
                    .toString());
            HttpResponse response = connector.execute(TIMEOUT_MILLIS);
            // Only status 200 with a body counts as success; any other code, 201 included, fails
            // with a message such as "HTTP 503".
            if (response.getCode() == 200 && response.getBody() != null) {
                JSONObject body = new JSONObject(response.getBody());
                success = true;
                // opt returns null for a missing key, which String.valueOf turns into the text
                // "null"; an array value becomes its JSON text.
                url = String.valueOf(body.opt("url"));
                message = body.optString("message");
            } else {
                message = "HTTP " + response.getCode();
            }
        } catch (JSONException | RuntimeException e) {
            // A body that is not JSON lands here, so a 200 with bad JSON is reported as a failure
            // whose message is the exception's text.
            success = false;
            url = null;
            message = String.valueOf(e);
        }
        // Runs on the worker thread, so a callback that touches views has to post to the main
        // thread itself.
        callback.result(success, url, message);
    }
}
