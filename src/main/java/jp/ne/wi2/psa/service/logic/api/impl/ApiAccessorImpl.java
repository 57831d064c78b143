/*
 * Sends the app's HTTP calls to one API host through a shared OkHttp client held by an eagerly
 * built singleton. Most call methods follow one path. They build a JSON body when there is one and
 * record the verb, body and sub-path on the MainThreadCallback. Then they ask checkRefreshToken
 * whether the token times saved in preferences call for a token request first. If one is sent, the
 * original call is not sent here; the token request's callback later replays it through
 * reCallRequest or fails it, so the parameters must be recorded before the check. Otherwise the
 * request gets a Bearer header from the ACCESS_TOKEN preference, is queued through
 * FirebasePerfOkHttpClient, and its result arrives only through the callback. The token endpoint,
 * the profile-file call and image downloads skip the token check.
 */
package jp.ne.wi2.psa.service.logic.api.impl;

import android.content.SharedPreferences;
import android.net.Network;
import android.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.TermsDto;
import jp.ne.wi2.psa.service.facade.dto.contact.ContactDto;
import jp.ne.wi2.psa.service.facade.dto.poikatsu.PoikatsuStampDto;
import jp.ne.wi2.psa.service.facade.dto.push.AdPushDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccessTokenDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountCancellationDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AppReviewDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspBeginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspLoginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspRegistDto;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ConnectTmsDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.SettingDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.TrafficReportDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.WifiDto;
import jp.ne.wi2.psa.service.logic.api.ApiAccessor;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.ImageDownloadCallback;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.vo.api.AccessTokenVo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * APIアクセス用クラス
 */
public class ApiAccessorImpl implements ApiAccessor {

    /** PATHの区切り文字 */
    private static final String PATH_SEPARATOR = "/";

    /**
     * Log tag for the masked Authorization lines in the request builders; the URL, JSON and
     * token-callback logs pass their own literal tags instead.
     */
    private String TAG = "ApiAccessorImpl";

    /**
     * Built when the class is initialized, so the instance and its client exist before any caller
     * reaches getInstance, and most call methods send through this one OkHttpClient and thus share
     * its connection pool and dispatcher.
     */
    private static ApiAccessorImpl ourInstance = new ApiAccessorImpl();

    /**
     * Set once in the constructor with 10-second read and write timeouts and a 1-second connect
     * timeout; token requests and almost all API calls use it, while the Network overload of
     * callGetAccountInfoApi derives its own client from it with newBuilder.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * シングルトン
     * @return インスタンス
     */
    public static ApiAccessorImpl getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ
     */
    private ApiAccessorImpl() {
        // タイムアウト設定
        mOkHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectTimeout(1000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * okhttpClientを取得
     * @return OkHttpClient
     */
    public OkHttpClient getOkHttpClient() {
        // Returns the same shared client on every call, so code outside this class that builds
        // calls with it gets the same timeouts.
        return mOkHttpClient;
    }

    /**
     * アカウント新規作成API
     * @param param リクエスト引数
     *              必須：なし
     *              任意：carrier_type, uuid, mail_address, password
     * @param callback コールバック
     */
    @Override
    public void callSubscribeAccountApi(AccountDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/user";
        // Recorded on the callback before the token check: when checkRefreshToken sends a token
        // request instead, this PUT goes out only later through callback.reCallRequest, so the
        // body and sub-path must already be in place.
        callback.setPutRequestParam(body, subPath);

        // True means a token request is already queued and owns the next step; sending here as
        // well would put the same request on the wire twice.
        if (!checkRefreshToken(callback)) {
            // account/user serves three methods here; PUT marks creation, while
            // callUpdateAccountApi and callUpdateAccountMailAddressApi send PATCH to the same
            // path.
            Request request = createPutRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アカウント更新API
     * @param param リクエスト引数
     *              必須：なし
     *              任意：carrier_type, uuid, mail_address, password
     * @param callback コールバック
     */
    @Override
    public void callUpdateAccountApi(AccountDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/user";
        // The recorded verb is PATCH, which is what separates a replayed update from a replayed
        // create on this shared path.
        callback.setPatchRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPatchRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * メールアドレス変更/認証API
     * @param confirmationCode 確認コード
     * @param callback コールバック
     */
    @Override
    public void callUpdateAccountMailAddressApi(final String confirmationCode, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(new HashMap<String, String>(){{
            // An anonymous HashMap subclass with one entry, so the JSON body carries only the
            // confirmation_code field taken from the argument.
            put("confirmation_code", confirmationCode);
        }});
        // Request作成
        String subPath = "account/user";
        // Same path and verb as callUpdateAccountApi; only the body differs.
        callback.setPatchRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPatchRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * デバイス新規作成API
     * @param param リクエスト引数
     *              必須：なし
     *              任意：device, os_type, os_version, app_version, push_id, ex_data, tag
     * @param callback コールバック
     */
    @Override
    public void callSubscribeDeviceApi(DeviceDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/device";
        // Device calls follow the account pattern: PUT on account/device here, PATCH on the same
        // path in callUpdateDeviceApi.
        callback.setPutRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPutRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * デバイス更新API
     * @param param リクエスト引数
     *              必須：なし
     *              任意：device, os_type, os_version, app_version, push_id, ex_data, tag
     * @param callback コールバック
     */
    @Override
    public void callUpdateDeviceApi(DeviceDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/device";
        callback.setPatchRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPatchRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * デバイス情報取得API
     * @param callback コールバック
     */
    @Override
    public void callGetDeviceInfoApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "account/deviceInfo";
        // GET calls record only the sub-path, since there is no body to send again on replay.
        callback.setGetRequestParam(subPath);
        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アイコン画像取得API
     * @param param リクエスト引数
     *              必須：type
     *              任意：なし
     * @param callback コールバック
     */
    @Override
    public void callSubscribeProfileApi(ProfileDto param, FileGetCallback callback) {
        // Request作成
        String subPath = String.format("account/profile?type=%s&file_output=0", param.type.getString());
        // This call skips checkRefreshToken: it records the sub-path on the FileGetCallback and
        // sends at once with whatever ACCESS_TOKEN is stored, even an empty one. param.type must
        // be non-null, because getString is called on it while the path is formatted, and its text
        // goes into the query unencoded beside the fixed file_output=0.
        callback.setGetFileRequestParam(subPath);

        // createGetFileRequest adds XML Content-Type and Accept headers on top of the Bearer
        // header.
        Request request = createGetFileRequest(subPath);
        // リクエストを非同期送信
        FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
    }

    /**
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callAuspBeginApi(AuspBeginDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/ausp/begin";
        // The three account/ausp calls share one shape: a POST of the DTO's JSON, recorded for
        // replay before the token check and sent here only when no token request is needed.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callAuspRegistApi(AuspRegistDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/ausp/regist";
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * ログインAPI
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callAuspLoginApi(AuspLoginDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/ausp/login";
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * Posts to account/appHome with a body serialized from an empty string rather than a DTO, so
     * the caller supplies no fields; the mode upgrade, service judge and revival calls build their
     * bodies the same way.
     */
    @Override
    public void callAppHomeApi(MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody("");
        // Request作成
        String subPath = "account/appHome";
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * モードアップグレード情報取得API
     * @param callback コールバック
     */
    @Override
    public void callModeUpgradeInfoApi(MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody("");
        // Request作成
        String subPath = "account/auwifi/update";
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アカウント状態取得API
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callGetAccountInfoApi(AccountStatusDto param, MainThreadCallback callback) {
        // Request作成
        String subPath = String.format("%s%s", "account/status", param.GenerateParameter());
        // GenerateParameter's text is appended straight after account/status with nothing in
        // between, so any separator, such as a question mark, has to come from that method.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アカウント状態取得API(cellularネットワーク)
     * @param param リクエスト引数
     * @param network cellularネットワークインスタンス
     * @param callback コールバック
     */
    @Override
    public void callGetAccountInfoApi(AccountStatusDto param, Network network, MainThreadCallback callback) {
        // Request作成
        String subPath = String.format("%s%s", "account/status", param.GenerateParameter());
        // Uses its own client with 3-second timeouts, no proxy, and sockets from the given
        // Network, so the request goes over that network instead of the default route. The
        // callback keeps this client, so a replay after a token request goes over it too.
        callback.setGetRequestParam(subPath);

        // ネットワークインスタンスを使用してリクエスト送信
        OkHttpClient client = mOkHttpClient.newBuilder()
                .readTimeout(3L, TimeUnit.SECONDS)
                .writeTimeout(3L, TimeUnit.SECONDS)
                .connectTimeout(3L, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .socketFactory(network.getSocketFactory())
                .build();
        // The token request that checkRefreshToken may send still goes through mOkHttpClient on
        // the default route with its usual timeouts; only the status request itself is bound to
        // the given network.
        callback.setOkHttpClient(client);

        // トークンが有効期限切れの場合は再発行リクエストを行う
        if (!checkRefreshToken(callback)) {
            // リクエストを非同期送信
            Request request = createGetRequest(subPath);
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
        }
    }

    /**
     * アクセストークン作成API
     * @param param リクエスト引数<br>
     * @param callback コールバック
     */
    @Override
    public void callCreateAccessTokenApi(AccessTokenDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/token";
        // No Authorization header, no token check and no request parameters recorded on the
        // callback, so this call works when no token is stored and the callback receives the token
        // response directly.
        Request request = createPostNotSetHeaderRequest(body, subPath);
        // リクエストを非同期送信
        FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
    }

    /**
     * チケット使用API
     * @param callback コールバック
     */
    @Override
    public void callUseTicketApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/ticket";
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アプリレビュー入手API
     * @param callback コールバック
     */
    public void callGetAppReviewApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "account/app_review?os_type=android";
        // os_type is fixed to android in the query string, and the same path is written with PUT
        // in callRegisterAppReviewApi.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アプリレビュー更新API
     * @param param リクエスト引数
     * @param callback コールバック
     */
    public void callRegisterAppReviewApi(AppReviewDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/app_review";
        // PUT of the AppReviewDto JSON to the path that callGetAppReviewApi reads with GET.
        callback.setPutRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPutRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アプリバージョン情報取得API
     * @param callback コールバック
     */
    @Override
    public void callGetUpdateApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/update";
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }

    }

    /**
     * 解約API
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callPutCancellation(AccountCancellationDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/cancellation";
        // Cancellation is a PUT like the create calls; when the token check defers it and the
        // token request fails with no token stored, the cancellation reaches onFail without ever
        // being sent.
        callback.setPutRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPutRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 設定変更API
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callPostSetting(SettingDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "feature/setting";
        // Setting changes are a POST of the SettingDto JSON to feature/setting.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 連携日設定
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callPutConnectTms(ConnectTmsDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "feature/connect/tms";
        // ConnectTmsDto is written with PUT to feature/connect/tms, recorded first like every
        // other deferred call.
        callback.setPutRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPutRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * お知らせ一覧取得
     * @param callback コールバック
     */
    @Override
    public void callGetNoticeListAll(MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/notice";
        // All notices come from feature/notice without a query; callGetNoticeListDesignate adds a
        // type filter to the same path.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * お知らせ一覧(指定URLタイプ)取得
     * @param type お知らせURLタイプ
     * @param callback コールバック
     */
    @Override
    public void callGetNoticeListDesignate(int type, MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/notice?type=" + type;
        // type is an int, so the query value is its decimal text, for example 3 gives
        // feature/notice?type=3; no range is checked here.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * お知らせ詳細取得
     * @param noticeId お知らせID<br>
     * @param callback コールバック
     */
    @Override
    public void callGetNoticeInfo(String noticeId, MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/notice/detail?notice_id=" + noticeId;
        // noticeId goes into the query unencoded, so it must already be valid query text; a null
        // id produces the text null in the URL.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * お知らせ全件既読化
     * @param callback コールバック
     */
    @Override
    public void callAllNoticeReaded(MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/notice/detail?notice_id=unread";
        // Reuses the notice detail path with the literal id unread instead of a real id, sent as a
        // GET like the single-notice fetch.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * SSOセッションURL取得APIを呼び出します。
     *
     * @param urlType URLタイプ<br>
     * @param callback コールバック
     */
    @Override
    public void callGetAccountSessionurlApi(String urlType, MainThreadCallback callback) {
        // urlType is inserted after url_type= without encoding, so it must already be valid query
        // text.
        String subPath = String.format("%s?url_type=%s", "account/sessionurl", urlType);
        // Request作成
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * SSOセッションID取得APIを呼び出します。
     * @param callback コールバック
     */
    @Override
    public void callGetSessionIdApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/session";
        // Session id lookup uses a fixed path with no query, so only the sub-path is recorded.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * お問い合わせ送信APIを呼び出します。
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callPostContactInfo(ContactDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "feature/contact";
        // Contact data is POSTed as JSON; the same body instance is both recorded on the callback
        // and passed to createPostRequest.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * リクエスト時のURLを取得します。
     *
     * @param path リクエストPATH
     * @return 文字列
     */
    public static String getUrl(String path) {
        // Public wrapper so every request builder here and outside code build URLs the same way;
        // downloadImage alone takes a full URL as given.
        return createBaseUrl(path);
    }

    /**
     * リクエストURLをを作成します。<br>
     * 設定ファイルから取得した内容と引数を結合します。<br>
     * @param path リクエストパス<br>
     * @return リクエストURL<br>
     */
    private static String createBaseUrl(String path) {
        // リクエストPATH取得
        String requestPath = ResourceUtil.getString(R.string.api_url);
        // アクセスPATHを変換
        String subPath =
                path != null && !path.isEmpty() && path.startsWith(PATH_SEPARATOR)
                        ? path.substring(PATH_SEPARATOR.length()) : path;
        // リクエストPATHを変換
        requestPath =
                requestPath.endsWith(PATH_SEPARATOR)
                        ? requestPath.substring(0, requestPath.length() - PATH_SEPARATOR.length()) : requestPath;
        // リクエストURLの作成
        String requestUrl = String.format(Locale.JAPAN, "%s/%s", requestPath, subPath);

        // Exactly one slash joins the parts: a base ending in a slash loses it and a path starting
        // with one loses one, so base B/ with /account/user and base B with account/user both give
        // B/account/user. Only one leading slash is removed, so //x gives B//x, and a null or
        // empty path passes unchanged, giving B/null or B/. The base is read from the api_url
        // resource on every call.
        Log.d("ApiAccessorImpl", "reauestUrl : " + requestUrl);

        return requestUrl;
    }

    /**
     * JSON本文のRequestBodyを作成を作成します。
     *
     * @param param JSON形式のリクエスト引数
     * @return リクエスト本文
     */
    private RequestBody createJsonRequestBody(Object param) {
        // JsonUtil does the serialization, so the JSON shape is decided by the object passed in: a
        // DTO, the one-entry map, or an empty string.
        String json = JsonUtil.objToJsonStringNonNull(param);
        // Only the fact that a body was built is logged, not the JSON itself.
        Log.d("ApiAccessorImpl", "create request json");
        // The charset named in the media type is the one OkHttp uses to encode the string into
        // bytes.
        return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * 認証なしのPOST Requestを作成します。
     *
     * @param body リクエスト引数
     * @return リクエスト
     */
    public Request createPostNotSetHeaderRequest(RequestBody body, String subPath) {
        Request request = null;

        // No Authorization header is added, which is why checkRefreshToken and
        // callCreateAccessTokenApi use this builder for account/token: it has to work when the
        // stored token is empty or stale.
        request = new Request.Builder()
                        .url(getUrl(subPath))
                        .post(body)
                        .build();

        return request;
    }

    /**
     * POST Requestを作成します。
     *
     * @param body リクエスト引数
     * @return リクエスト
     */
    public Request createPostRequest(RequestBody body, String subPath) {
        Request request = null;

        // Logs a fixed masked placeholder, never the token.
        Log.d(TAG,  String.format("%s %s", "Bearer", "****"));
        // ACCESS_TOKEN is read from the default shared preferences each time a request is built,
        // so a request built after that preference changes carries the new value; with nothing
        // stored the header is Bearer followed by an empty token.
        request = new Request.Builder()
                    .url(getUrl(subPath))
                    .header("Authorization",
                            String.format("%s %s",
                                    "Bearer",
                                    PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).getString("ACCESS_TOKEN", "")))
                    .post(body)
                    .build();

        return request;
    }

    /**
     * GET Requestを作成します。
     *
     * @return リクエスト
     */
    public Request createGetRequest(String subPath) {
        Request request = null;

        Log.d(TAG,  String.format("%s %s", "Bearer", "****"));
        // Same Authorization header as the POST builder; with no body set, Request.Builder sends
        // GET by default.
        request = new Request.Builder()
                        .url(getUrl(subPath))
                        .header("Authorization",
                                String.format("%s %s",
                                        "Bearer",
                                        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).getString("ACCESS_TOKEN", "")))
                        .build();
        return request;
    }

    /**
     * PUT Requestを作成します。
     *
     * @param body リクエスト引数
     * @return リクエスト
     */
    public Request createPutRequest(RequestBody body, String subPath) {
        Request request = null;

        Log.d(TAG,  String.format("%s %s", "Bearer", "****"));
        // Content-Type is not set here; OkHttp takes it from the JSON body's media type.
        request = new Request.Builder()
                        .url(getUrl(subPath))
                        .header("Authorization",
                                String.format("%s %s",
                                        "Bearer",
                                        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).getString("ACCESS_TOKEN", "")))
                        .put(body)
                        .build();



        return request;
    }

    /**
     * Patch Requestを作成します。
     *
     * @param body リクエスト引数
     * @return リクエスト
     */
    public Request createPatchRequest(RequestBody body, String subPath) {
        Request request = null;

        Log.d(TAG,  String.format("%s %s", "Bearer", "****"));
        // PATCH with the same freshly read Bearer header as the other authorized builders.
        request = new Request.Builder()
                        .url(getUrl(subPath))
                        .header("Authorization",
                                String.format("%s %s",
                                        "Bearer",
                                        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).getString("ACCESS_TOKEN", "")))
                        .patch(body)
                        .build();


        return request;
    }

    /**
     * ファイル取得用のRequestを作成します。
     *
     * @return リクエスト
     */
    public Request createGetFileRequest( String subPath) {
        Request request = null;

        Log.d(TAG,  String.format("%s %s", "Bearer", "****"));
        // Adds Content-Type and Accept headers naming application/xml; addHeader appends header
        // lines rather than replacing, and this request has no body.
        request = new Request.Builder()
                        .url(getUrl(subPath))
                        .header("Authorization",
                                String.format("%s %s",
                                        "Bearer",
                                        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).getString("ACCESS_TOKEN", "")))
                        .addHeader("Content-Type","application/xml")
                        .addHeader("Accept","application/xml")
                        .build();


        return request;
    }

    /**
     * 保存済みの有効期限を比較して有効化を端末内で判定します
     *
     * @return true:有効(有効期限を比較して現在時刻より後)
     * false:無効(有効期限を比較して現在時刻より前)
     */
    public Boolean checkExp(){
        // Reads the expires_in preference with an empty default; empty or unparsable text makes
        // the method return false.
        String expiresIn = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).getString("expires_in", "");
        //日時パース
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal_in = Calendar.getInstance();
        Calendar cal_now = Calendar.getInstance();
        try {
            // The formatter has no explicit time zone or locale, so the text is read in the device
            // defaults; the empty default throws ParseException and lands in the catch.
            cal_in.setTime(format.parse(expiresIn));
        }catch(ParseException e){
            //保存ミスしていて日時それに変換不可な文字列の場合
            return false;
        }
        // An exact tie with the current instant counts as valid because >= is used; any earlier
        // expiry returns false.
        if(cal_in.compareTo(cal_now) >= 0){
            //有効期限が現在より後なので有効
            return true;
        }else{
            return false;
        }
    }

    /**
     * 保存済みの日付を比較して有効化を端末内で判定します。
     * （リフレッシュを優先する）
     *
     * @return 0:ACCESS_TOKENをリフレッシュせずに使用する場合
     * 1:有効期限が切れているため　ACCESS_TOKENをリフレッシュの上で使用する場合
     * 2:リフレッシュする日付だが有効期限が切れていないため　ACCESS_TOKENをリフレッシュせずに使用する場合
     */
    public int checkRefresh(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
        // Both times are stored as text in yyyy-MM-dd HH:mm:ss; if either is missing, its empty
        // default makes parse throw, so the result is 1.
        String expiresTime = pref.getString("EXPIRES_TIME", "");
        String refreshTime = pref.getString("REFRESH_TIME", "");
        //日時パース
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar expires_cal = Calendar.getInstance();
        Calendar refresh_cal = Calendar.getInstance();
        try {
            expires_cal.setTime(format.parse(expiresTime));
            refresh_cal.setTime(format.parse(refreshTime));
        }catch(ParseException e){
            //保存ミスしていて日時それに変換不可な文字列の場合
            return 1;
        }
        // Taken after parsing, so one instant serves as now for every comparison below.
        Calendar now_cal = Calendar.getInstance();

        // Between the refresh time and expiry, both exclusive: refresh 11:00, expires 13:00 and
        // now 12:00 give 2.
        if(refresh_cal.compareTo(now_cal) < 0 &&  now_cal.compareTo(expires_cal) < 0){
            //リフレッシュ日が過ぎているが　有効期限は切れていないため　ACCESS_TOKENをリフレッシュせずに使用
            return 2;
        }else if(expires_cal.compareTo(now_cal) < 0){
            // Past expiry wins over the refresh time: refresh 13:00, expires 11:00 and now 12:00
            // give 1, though the refresh time is still ahead.
            return 1;
        }else if(refresh_cal.compareTo(now_cal) > 0) {
            // Before the refresh time and not yet expired: refresh 13:00, expires 14:00 and now
            // 12:00 give 0, the only result under which checkRefreshToken sends no token request.
            return 0;
        }else {
            // Reached only on exact ties, such as now equal to the refresh time while expiry is
            // ahead, or now equal to expiry after the refresh time has passed; both give 1.
            return 1;
        }
    }

    /**
     * トークン再取得リクエスト
     * @param callback 実行元リクエストのコールバック関数
     * @return true：リフレッシュ実行　false：リフレッシュ不実行
     */
    private boolean checkRefreshToken(final MainThreadCallback callback){

        // Turns checkRefresh's result into an action: 0 lets the caller send now, 2 sends a
        // refresh-token request, and 1 or anything else sends a token request built by
        // setPrefAccessTokenParam; in both sending branches the caller must not send its own
        // request.
        switch (checkRefresh()){
            case 0:
                return false;
            case 2: {
                //アクセストークンの有効期限内の場合、refreshToken取得
                AccessTokenDto accessTokenDto = new AccessTokenDto();
                // setRefreshTokenParam fills the DTO; what it holds is decided by AccessTokenDto.
                accessTokenDto.setRefreshTokenParam();
                // RequestBody作成
                RequestBody accessTokenbody = createJsonRequestBody(accessTokenDto);
                // リクエストを非同期送信
                final MainThreadCallback accessTokenCallback = new MainThreadCallback() {
                    @Override
                    public void onFail(Exception exception) {
                        // On a transport failure the original call is still replayed whenever a
                        // token is stored, so a stale but present token is tried rather than
                        // failing outright; only an empty token passes the exception to the
                        // original callback.
                        Log.e("httplib", "refresh token update error", exception);
                        if(getAccessToken().isEmpty()){
                            callback.onFail(exception);
                        }else{
                            //ACCESS_TOKENが空でない場合は再リクエスト
                            callback.reCallRequest();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        // Response codes are compared as strings, so only the exact texts 200 and
                        // 201 count as success.
                        AccessTokenVo accessTokenVo = new AccessTokenVo(jsonObject);

                        switch (accessTokenVo.getResponse_code()) {
                            case "200":
                            case "201":
                                Log.d("httplib", "refresh token update success");
                                // Runs before reCallRequest so the replay follows the token
                                // update.
                                accessTokenVo.updateTokenData();
                                callback.reCallRequest();

                                break;
                            default:
                                // Any other code is handled like a failure: replay with the old
                                // token if one is stored, otherwise fail the original callback
                                // with an exception naming the code.
                                Log.i("httplib", "refreshtoken update code:" + accessTokenVo.getResponse_code());
                                if(getAccessToken().isEmpty()){
                                    callback.onFail(new Exception("refresh token update failed. code:" + accessTokenVo.getResponse_code()));
                                }else{
                                    //ACCESS_TOKENが空でない場合は再リクエスト
                                    callback.reCallRequest();
                                }

                                break;
                        }
                    }
                };

                // Sent through mOkHttpClient with no Authorization header whatever client the
                // original call uses; this callback is now the only path by which the original
                // request goes out.
                FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(createPostNotSetHeaderRequest(accessTokenbody, "account/token")), accessTokenCallback);

                // true stops the caller from sending; the original callback now waits on this
                // token request.
                return true;
            }
            // Expired, unparsable and tie cases arrive here.
            case 1:
            default: {
            //アクセストークンの有効期限期限切れ、アクセストークン再取得だけする
                AccessTokenDto getAccessTokenDto = new AccessTokenDto();
                // Uses setPrefAccessTokenParam instead of setRefreshTokenParam; from here on the
                // branch matches case 2 step for step.
                getAccessTokenDto.setPrefAccessTokenParam();
                // RequestBody作成
                RequestBody getAccessTokenbody = createJsonRequestBody(getAccessTokenDto);
                // リクエストを非同期送信
                final MainThreadCallback getAccessTokenCallback = new MainThreadCallback() {
                    @Override
                    public void onFail(Exception exception) {
                        // As in case 2, a failed token request still replays the original call
                        // when any token is stored.
                        Log.e("httplib", "access token update error", exception);

                        if(getAccessToken().isEmpty()){
                            callback.onFail(exception);
                        }else{
                            //ACCESS_TOKENが空でない場合は再リクエスト
                            callback.reCallRequest();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        AccessTokenVo getAccessTokenVo = new AccessTokenVo(jsonObject);

                        switch (getAccessTokenVo.getResponse_code()) {
                            case "200":
                            case "201":
                                Log.d("httplib", "access token update success");
                                // Same order as case 2: store the token data, then replay.
                                getAccessTokenVo.updateTokenData();
                                callback.reCallRequest();
                                break;
                            default:
                                Log.i("httplib", "access token update code:" + getAccessTokenVo.getResponse_code());

                                if(getAccessToken().isEmpty()){
                                    callback.onFail(new Exception("refresh token update failed. code:" + getAccessTokenVo.getResponse_code()));
                                }else{
                                    //ACCESS_TOKENが空でない場合は再リクエスト
                                    callback.reCallRequest();
                                }
                                break;
                        }
                    }
                };

                // Same unauthenticated POST to account/token as case 2; only the body differs.
                FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(createPostNotSetHeaderRequest(getAccessTokenbody, "account/token")), getAccessTokenCallback);

                return true;
            }
        }
    }

    /**
     * アクセストークン保存がされていない場合その旨を返す
     * @return アクセストークン文字列<br>
     * アクセストークンがあればその文字列<br>
     * なければ"" <br>
     */
    private String getAccessToken(){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
        // Empty default, so callers test isEmpty without a null check; the token callbacks use it
        // to choose between replaying and failing.
        String accessToken = pref.getString("ACCESS_TOKEN","");

        return accessToken;
    }

    /**
     * 登録判定API
     * @param callback コールバック
     */
    @Override
    public void callAccountServiceJudgeApi(MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody("");
        // Request作成
        String subPath = "account/servicejudg";
        // Like the app home call, posts a body made from an empty string, here to
        // account/servicejudg.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 役割情報取得API
     * @param serviceId サービスID
     * @param productId 製品ID
     * @param callback コールバック
     */
    @Override
    public void callMasterRoleApi(int serviceId, int productId, MainThreadCallback callback) {
        // Request作成
        String subPath = String.format("feature/master?type=role&service_id=%d&product_id=%d", serviceId, productId);
        // Both ids are ints formatted with %d into a fixed query with type=role, e.g. 1 and 2 give
        // service_id=1&product_id=2; callMasterMessageApi differs only in type=message.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * メッセージ情報取得API
     * @param serviceId サービスID
     * @param productId 製品ID
     * @param callback コールバック
     */
    @Override
    public void callMasterMessageApi(int serviceId, int productId, MainThreadCallback callback) {
        // Request作成
        String subPath = String.format("feature/master?type=message&service_id=%d&product_id=%d", serviceId, productId);
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 遷移先情報取得API
     * @param callback コールバック
     */
    @Override
    public void callFringeSettingsApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "feature/fringe_setting?appType=ausp";
        // appType is fixed to ausp in the query, so the caller passes nothing.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * アカウント復旧API
     * @param callback コールバック
     */
    @Override
    public void callAccountRevivalApi(MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody("");
        // Request作成
        String subPath = "account/revival";
        // Posts an empty-string body to account/revival and follows the usual record, check, send
        // order.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * バージョン取得API
     * @param callback コールバック
     */
    @Override
    public void callGetVersionApi(MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody("");

        // Request作成
        String subPath = "feature/version?os=auspAndroid";
        // Only the sub-path is recorded and a GET is built; os is fixed to auspAndroid in the
        // query.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 登録済みWi-Fi情報作成API
     * Wi-Fi情報の作成を行うAPI
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callSubscribeWifiApi(WifiDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "feature/wifi";
        // Creates Wi-Fi data with PUT on feature/wifi; callUpdateWifiApi uses PATCH on the same
        // path.
        callback.setPutRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPutRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 登録済みWi-Fi情報更新API
     * Wi-Fi情報の更新を行うAPI
     * @param param リクエスト引数
     * @param callback コールバック
     */
    @Override
    public void callUpdateWifiApi(WifiDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "feature/wifi";
        callback.setPatchRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPatchRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 通信環境メータリング実施API
     * @param deviceId デバイスID<br>
     * @param connection 接続種別
     * @param callback コールバック<br>
     */
    @Override
    public void callProbeApi(String deviceId, String connection, MainThreadCallback callback) {
        // Request作成
        String subPath = String.format("feature/vpn/probe?deviceId=%s&action=evaluate&connection=%s", deviceId, connection);
        // deviceId and connection go into the query unencoded, with action fixed to evaluate, so
        // both must already be valid query text.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 画像を取得するAPI
     * @param imageUrl 画像URL
     * @param imageDownloadCallback 画像ダウンロードのコールバック
     */
    @Override
    public void downloadImage(String imageUrl, ImageDownloadCallback imageDownloadCallback) {
        // Takes imageUrl as a full URL without the api_url base, adds no Authorization header and
        // skips the token check; an invalid URL makes Request.Builder.url throw
        // IllegalArgumentException before anything is queued.
        Request request =
                new Request.Builder()
                        .url(imageUrl)
                        .build();
        // Uses the shared client's timeouts; the response goes to the ImageDownloadCallback.
        FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), imageDownloadCallback);
    }

    /**
     * 広告プッシュ通信ログAPI
     * ad-push配信の状況をログとして保存するAPI
     * @param adPushDto パラメータ
     * @param callback コールバック
     */
    @Override
    public void callAdPushApi(AdPushDto adPushDto, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(adPushDto);
        // Request作成
        String subPath = "account/adpush/logging";
        // Ad-push logging is a POST of the AdPushDto JSON, deferred like the other calls when a
        // token request is needed.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * トラフィックレポートAPI
     * トラフィック情報を取得するAPI
     * @param trafficReportDto パラメータ
     * @param callback コールバック
     */
    @Override
    public void callTrafficReportApi(TrafficReportDto trafficReportDto, MainThreadCallback callback) {
        // Request作成
        String subPath = String.format("feature/report/traffic?target_month=%s&period=%s", trafficReportDto.target_month, trafficReportDto.period);
        // target_month and period are read straight from the DTO fields and formatted with %s, so
        // a null field becomes the text null in the query.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * ポイントマスタ取得API
     *
     * @param callback コールバック
     */
    @Override
    public void callPoikatsuMasterApi(MainThreadCallback callback) {
        // Request作成
        String subPath = "account/poikatsu/master";
        // The point master is a plain GET with no parameters.
        callback.setGetRequestParam(subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createGetRequest(subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * ポイント変動要求API<br>
     * @param param リクエスト引数<br>
     * @param callback コールバック<br>
     */
    @Override
    public void callPoikatsuStampApi(PoikatsuStampDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/poikatsu/stamp";
        // POST of the PoikatsuStampDto JSON; if the token check defers it and the token request
        // fails while a token is stored, it is still replayed with the old token.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }

    /**
     * 同意状態更新API<br>
     * @param param 同意状態<br>
     * @param callback コールバック<br>
     */
    @Override
    public void callUpdateAgreementApi(TermsDto param, MainThreadCallback callback) {
        // RequestBody作成
        RequestBody body = createJsonRequestBody(param);
        // Request作成
        String subPath = "account/terms";
        // Agreement state goes out as a POST of the TermsDto JSON to account/terms, following the
        // same record, check, send order.
        callback.setPostRequestParam(body, subPath);

        if (!checkRefreshToken(callback)) {
            Request request = createPostRequest(body, subPath);
            // リクエストを非同期送信
            FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(request), callback);
        }
    }
}
