/*
 * Declares server calls as void methods that take a request DTO or plain values plus a callback,
 * so results and errors arrive through the callback rather than as return values. Most methods
 * take a MainThreadCallback; profile retrieval takes a FileGetCallback, which saves the response
 * body to a file, and image download takes an ImageDownloadCallback. Methods declaring
 * JsonProcessingException can throw that Jackson checked exception when called, so callers must
 * catch or declare it. The constants give status code patterns and result code strings for judging
 * failures.
 */
package jp.ne.wi2.psa.service.logic.api;

import android.net.Network;

import com.fasterxml.jackson.core.JsonProcessingException;

import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.TermsDto;
import jp.ne.wi2.psa.service.facade.dto.contact.ContactDto;
import jp.ne.wi2.psa.service.facade.dto.poikatsu.PoikatsuStampDto;
import jp.ne.wi2.psa.service.facade.dto.push.AdPushDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccessTokenDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountCancellationDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspBeginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspLoginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspRegistDto;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ConnectTmsDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.SettingDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.TrafficReportDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.WifiDto;

public interface ApiAccessor {
    /**
     * Matches a three-character string from 400 to 499 exactly, e.g. "404" matches but "4040" or "
     * 404" does not, so a numeric status must be turned into a string before matching.
     */
    public static final String REGEXP_400 =  "^4\\d{2}$";
    /**
     * Same rule for 500 to 599, e.g. "503" matches while "50" and "5000" do not.
     */
    public static final String REGEXP_500 =  "^5\\d{2}$";

    /**
     * Text result codes, kept non-numeric so that a check against REGEXP_400 or REGEXP_500 never
     * matches them and they stay distinct from the numeric RESULT_CODE_HTTP_STATUS_500 value.
     */
    public static final String RESULT_CODE_OFFLINE          = "ERROR_OFFLINE";
    public static final String RESULT_CODE_CONNECT_TIMEOUT  = "ERROR_CONNECT_TIMEOUT";
    public static final String RESULT_CODE_UNKNOWN_HOST     = "ERROR_UNKNOWN_HOST";
    public static final String RESULT_CODE_UNKNOWN          = "ERROR_UNKNOWN";

    // ステータスコード不正（サーバ内エラー）
    public static final String RESULT_CODE_HTTP_STATUS_500  = "99999";



    // AccessToken発行
    public void callCreateAccessTokenApi(AccessTokenDto data, final MainThreadCallback callBack) throws JsonProcessingException ;
    // アプリホーム情報取得
    public void callAppHomeApi(final MainThreadCallback callBack);
    // プロファイル取得
    public void callSubscribeProfileApi(ProfileDto data, final FileGetCallback callBack) throws JsonProcessingException;
    // WiFi情報設定
    public void callSubscribeWifiApi(WifiDto data, final MainThreadCallback callBack);
    // デバイス情報設定
    public void callSubscribeDeviceApi(DeviceDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // デバイス情報取得
    public void callGetDeviceInfoApi(final MainThreadCallback callBack);
    // アカウント情報設定
    public void callSubscribeAccountApi(AccountDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // 広告Push送信履歴・ログセッション情報送信
    public void callAdPushApi(AdPushDto data, final MainThreadCallback callBack);
    // プローブ情報送信
    public void callProbeApi(String userId, String accessToken, final MainThreadCallback callBack);
    // 当月・過去利用状況取得
    public void callTrafficReportApi(TrafficReportDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // バージョン情報取得
    public void callGetVersionApi(final MainThreadCallback callBack);
    // アップデート情報取得
    public void callGetUpdateApi(final MainThreadCallback callBack) throws JsonProcessingException;
    // チケット使用API
    public void callUseTicketApi(final MainThreadCallback callBack) throws JsonProcessingException;
    // モードアップグレード情報取得
    public void callModeUpgradeInfoApi(final MainThreadCallback callBack);
    // アカウント情報取得
    public void callGetAccountInfoApi(AccountStatusDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    /**
     * Overload that adds an android.net.Network argument and otherwise takes the same DTO and
     * callback as the overload above.
     */
    public void callGetAccountInfoApi(AccountStatusDto data, Network network, final MainThreadCallback callBack) throws JsonProcessingException;
    // マスタロール情報
    public void callMasterRoleApi(int serviceId, int roleFlag, final MainThreadCallback callBack) throws JsonProcessingException;

    // デバイス情報更新
    public void callUpdateDeviceApi(DeviceDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // WiFi情報更新
    public void callUpdateWifiApi(WifiDto data, final MainThreadCallback callBack);
    // AUSP認証API①認証ページURL取得
    public void callAuspBeginApi(AuspBeginDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // AUSP認証API②アカウント登録
    public void callAuspRegistApi(AuspRegistDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // アカウント更新
    public void callUpdateAccountApi(AccountDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // アカウント解約
    public void callPutCancellation(AccountCancellationDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // アカウント復活
    public void callAccountRevivalApi(final MainThreadCallback callBack) throws JsonProcessingException;
    // AUSP認証API④ログイン
    public void callAuspLoginApi(AuspLoginDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // 規約更新
    public void callUpdateAgreementApi(TermsDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // TMS接続情報送信
    public void callPutConnectTms(ConnectTmsDto data, final MainThreadCallback callBack) throws JsonProcessingException;
    // ポイ活マスタ取得
    public void callPoikatsuMasterApi(final MainThreadCallback callBack);
    // ポイ活スタンプ付与
    public void callPoikatsuStampApi(PoikatsuStampDto data, final MainThreadCallback callBack);
    // アカウントセッションURL
    public void callGetAccountSessionurlApi(String accessToken, final MainThreadCallback callBack) throws JsonProcessingException;
    // 垣根設定変更
    public void callPostSetting(SettingDto data, final MainThreadCallback callBack) throws JsonProcessingException;

    // セッションID取得
    public void callGetSessionIdApi(MainThreadCallback callBack) throws JsonProcessingException;

    // お問い合わせ送信
    public void callPostContactInfo(ContactDto data, final MainThreadCallback callBack) throws JsonProcessingException;

    /* ｱﾌﾟﾘ内通知（お知らせ機能） */
    // 画像ダウンロード
    public void downloadImage(String url, ImageDownloadCallback callback);

    /**
     * Fetches one notice by its ID string; the result comes back through the callback.
     */
    public void callGetNoticeInfo(String noticeId, final MainThreadCallback callBack) throws JsonProcessingException;

    /**
     * Fetches the notice list filtered by an integer media ID.
     */
    public void callGetNoticeListDesignate(int mediaId, final MainThreadCallback callBack) throws JsonProcessingException;

    /**
     * Fetches the notice list with no filter argument.
     */
    public void callGetNoticeListAll(final MainThreadCallback callBack) throws JsonProcessingException;

    /**
     * Takes no notice ID, so it covers all notices in one call.
     */
    public void callAllNoticeReaded(final MainThreadCallback callBack) throws JsonProcessingException;

    /**
     * 垣根設定
     */
    public void callFringeSettingsApi(final MainThreadCallback callBack) throws JsonProcessingException;

    /**
     * アカウントサービス判定
     */
    public void callAccountServiceJudgeApi(final MainThreadCallback callBack) throws JsonProcessingException;

    /**
     * マスタメッセージ取得
     */
    public void callMasterMessageApi(int statusFlg, int dao, final MainThreadCallback callBack) throws JsonProcessingException;

    // メールアドレス更新
    public void callUpdateAccountMailAddressApi(String idToken, final MainThreadCallback callBack) throws JsonProcessingException;
}
