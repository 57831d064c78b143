/*
 * Holds the app's fixed values as public static final fields, grouped into nested holder classes
 * of one interface, so callers reach them as Consts.Group.FIELD without creating objects. Classes
 * nested in an interface are implicitly public and static. No field is computed from input. The
 * scheme URLs in InternalURL are joins of other constants, which the compiler folds into single
 * strings. Int and String fields set from constant expressions are compile-time constants that the
 * compiler copies into each caller, so a changed value reaches only callers that are recompiled.
 * Several groups give one value more than one name, so comparing a value cannot tell those names
 * apart.
 */
package jp.ne.wi2.psa.common.consts;

/**
 * Consts
 * 定数クラス
 */
public interface Consts {

    /**
     * Bannerタイプ
     */
    final class BannerType {
        /** デフォルト */
        public static final int DEFAULT = 2;

        /** 無し */
        public static final int NONE = -1;

        /** エラー */
        public static final int ERROR = 9999;

        /** ファミリー保険(J:COM) */
        public static final int FAMILY_INSURANCE = 5;

        /** 単品販売(J:COM) */
        public static final int SINGLE = 6;

        /** コニカミノルタ(J:COM) */
        public static final int KONICA_MINOLTA = 7;

        /** (J:COM) エディオン */
        public static final int EDION = 8;

        /** (J:COM) au スマートパス別紙 */
        public static final int AU_SMARTPASS = 9;

        /** standard mode 遷移ボタン */
        public static final int STANDARD_MODE = 10;
    }

    /**
     * String keys for passing one TMS notice's action type, title, body, time and URL. Each value
     * is its own field name, so no two of the five collide and a value put under one key is not
     * read back under another.
     */
    final class FragmentArgsKey {
        /** TMSお知らせのステータス */
        public static final String NOTICE_ACTION_TYPE = "NOTICE_ACTION_TYPE";

        /** TMSお知らせのタイトル */
        public static final String NOTICE_INFO_TITLE = "NOTICE_INFO_TITLE";

        /** TMSお知らせの本文 */
        public static final String NOTICE_INFO_BODY = "NOTICE_INFO_BODY";

        /** TMSお知らせの時刻 */
        public static final String NOTICE_INFO_TIME = "NOTICE_INFO_TIME";

        /** TMSお知らせの遷移先URL */
        public static final String NOTICE_INFO_URL = "NOTICE_INFO_URL";
    }

    /**
     * トークン認証の状態
     */
    final class CheckToken {
        /** トークン利用可、更新不要*/
        public static final int NO_UPDATE_REQUIRED = 0;

        /** トークン期限切れ→再ログイン*/
        public static final int TOKEN_EXPIRED = 1;

        /** トークン更新必要（画面遷移不要）*/
        public static final int NEED_REFRESH_TOKEN_UPDATE = 2;
    }

    /**
     * ApiUrl
     */
    final class ApiSessionUrl {
        /** 利用規約（新規登録） */
        public static final String TERMSOF_SIGNUP = "termsofsignup";

        /** 利用規約（wi-cert） */
        public static final String TERMSOF_WICERT = "termsofwicert";

        /** ssidの同意一覧 */
        public static final String SSID_LIST = "ssidlist";

        /** ポイントの同意 */
        public static final String POIKATSU = "poikatsu";

        /** パスワードの変更 */
        public static final String PASSWORD_CHANGE = "passwordchange";

        /** 登録端末の管理 */
        public static final String MAC_MANAGEMENT = "macmanagement";
    }

    /**
     * ServiceId
     */
    final class ServiceId {
        /** Wi2 */
        public static final Integer Wi2 = 0;

        /** JCOM */
        public static final Integer JCOM = 1;

        /** BIC_SIM */
        public static final Integer BIC_SIM = 2;

        /** KONICA_MINOLTA */
        public static final Integer KONICA_MINOLTA = 3;

        /** UQ_MOBILE */
        public static final Integer UQ_MOBILE = 4;
    }

    /**
     * Integer states of an in-app billing item: 1 when bought in the Play Store, 2 once sent to
     * the API and -1 once consumed. No state uses 0, so a zero read from any source that defaults
     * to 0 matches none of these constants.
     */
    final class IabItemStatus {
        /** 消費済み */
        public static final int CONSUMED = -1;

        /** Playストアで購入済み */
        public static final int STORE_PURCHASED = 1;

        /** API送信済み */
        public static final int API_SENDED = 2;
    }

    /**
     * 利用規約同意違反状態
     */
    final class AgreementStatus {
        /** 違反無し */
        public static final int AGREEMENT_STATUS_NONE = 0;

        /** VPNの違反 */
        public static final int AGREEMENT_STATUS_VPN = 1;

        /** WIFIの違反 */
        public static final int AGREEMENT_STATUS_WIFI = 2;
    }

    /**
     * TMSステータス種別
     */
    final class ActionType {
        /** 通知情報　表示しない */
        public static final String SHOW_NOTICE_INFO                 = "1";

        /** 外部ブラウザ */
        public static final String SHOW_OUTSIDE                     = "2";

        /** 内部ブラウザ */
        public static final String SHOW_INSIDE                      = "3";

        /** セッションIDつき外部ブラウザ */
        public static final String SHOW_SESSION_OUTSIDE             = "4";

        /** URLスキーム */
        public static final String SHOW_URL_LINK                    = "5";
    }

    /**
     * 端末メーカー名
     */
    final class ManufacturerName {
        /**
         * Exact manufacturer text in upper case. String.equals is case-sensitive, so a reported
         * name spelled in lower case would match only through a case-insensitive comparison.
         */
        public static final String OPPO = "OPPO";
    }

    /**
     * MODE変更可否
     */
    final class changeMode {
        /** 変化なし */
        public static final int NO_CHANGE = 0;

        /** SECURITYに変更する */
        public static final int TO_SECURITY = 1;

        /** STANDARDに変更する */
        public static final int TO_STANDARD = 2;
    }

    /**
     *  アカウント登録状態
     */
    final class AccountStatus {
        /** 未会員 */
        public static final String ACCOUNT_STATUS_NOT_MEMBER = "0";

        /** 仮会員 */
        public static final String ACCOUNT_STATUS_TEMP_REGIST = "1";

        /** 無料トライアル会員 */
        public static final String ACCOUNT_STATUS_FREE_TRIAL = "2";

        /** 無料プラン会員 */
        public static final String ACCOUNT_STATUS_FREE_PLAN = "3";

        /** 無料プラン会員 */
        public static final String ACCOUNT_STATUS_BASIC_MEMBER = "3";

        /** 有料会員 */
        public static final String ACCOUNT_STATUS_PAID_MEMBER = "4";

        /** 請求なし */
        public static final String ACCOUNT_STATUS_NOT_BULLING = "5";
    }

    /**
     * Result codes as three-digit strings in the HTTP status style, compared as text. Many names
     * share one value: "201" has two, "204" four, "403" three, "404" two, "405" two and "412"
     * three. The code alone therefore does not say which meaning applies; it must be read in the
     * context of the request that returned it. Java rejects duplicate case labels, so aliases such
     * as NOTICE_NONE and TMS_NONE cannot be separate cases of one switch.
     */
    final class ApiStatus {
        /** ステータス200　成功 */
        public static final String SUCCESS = "200";

        /** ステータス201 公開リストなし */
        public static final String SUCCESS_NOTICE_NONE = "201";

        /** ステータス201 登録成功 */
        public static final String REGIST_SUCCESS = "201";

        /** ステータス204 公開リストなし */
        public static final String NOTICE_NONE = "204";

        /** すでにチケットを利用している */
        public static final String ALREADY_TICKET_USED_204 = "204";

        /** 非課金ユーザー(エラーコード 403 を返却) */
        public static final String TICKET_NONE_403 = "403";

        /** パラメータエラー */
        public static final String PARAMS_ERROR = "400";

        /** データなし */
        public static final String NOT_DATA = "401";

        /** 無効なステータス */
        public static final String NOT_STATE = "402";

        /** ID不正 */
        public static final String NOT_ID = "404";

        /** ステータス404 MACアドレス不正 */
        public static final String NOT_FOUND = "404";

        /** ステータス204 購入不可 */
        public static final String NOT_PURCHASABLE = "204";

        /** ステータス204 TMSお知らせなし */
        public static final String TMS_NONE = "204";

        /** アカウントロック */
        public static final String ACCOUNT_LOCK = "403";

        /** 有効期限切れ */
        public static final String OUT_OF_DATE = "403";

        /** ステータス408 タイムアウト */
        public static final String TIME_OVER = "408";

        /** 既に利用されているメールアドレス・外部ユーザーIDでの利用規約同意 */
        public static final String ALREADY_REGIST = "412";
        
        /** Google payの決済タイプがAppだった場合に返却される */
        public static final String SETTLEMENT_TYPE_APP = "412";

        /** 認証トークンの処理端末が異なっている場合 */
        public static final String ALREADY_REGIST_ON_SAME_TERMINAL = "413";

        /** 登録済みURLの有効期限切れ */
        public static final String EXPIRED_REGIST_URL = "410";

        /** レシート不正 */
        public static final String INVALID_RECEIPT = "412";

        /** メンテナンス中 */
        public static final String UNDER_MAINTENANCE = "426";

        /** サーバーエラー */
        public static final String SERVER_ERROR = "500";

        /** 他会員種別でのログインに移行させる場合に返される */
        public static final String SPECIFIC_FAILURE = "405";

        /** Netblock登録にてエラーが発生 */
        public static final String KDDI_ERROR = "501";

        /** 登録なりすまし防止 */
        public static final String TEMPORARY_REGIST = "423";

        /** ログインフラグ未ログイン */
        public static final String NOT_GIGAZO_ACCOUNT = "405";
    }

    /**
     * API HEADER
     */
    final class ApiHeader {
        /**
         * Authorization scheme word for OAuth 2.0 bearer tokens. It has no trailing space, so a
         * header value needs a space between this word and the token, as in "Bearer " + token.
         */
        public static final String BEARER = "Bearer";
    }

    /**
     * MethodType
     */
    final class Method {
        /**
         * Request kinds as distinct ints from 1 to 5 rather than an enum, so they can serve as
         * switch case labels. 0 and any value above 5 match none of them.
         */
        public static final int GET                 = 1;
        public static final int POST                = 2;
        public static final int PUT                 = 3;
        public static final int PATCH               = 4;
        /**
         * GET_FILE keeps its own code 5, so a check for GET (1) does not include it.
         */
        public static final int GET_FILE            = 5;
    }

    /**
     * Date-time patterns in the standard Java pattern letters: MM is month, mm minute, HH the
     * 24-hour hour and SSS milliseconds. Swapping MM and mm still yields a valid pattern but gives
     * wrong values.
     */
    final class TimeFormat {
        /**
         * No separators between the date and time fields, but a period before the three
         * millisecond digits: 14 digits, a dot and 3 digits, 18 characters in all.
         */
        public static final String YYYYMMDDHHMMSSSSS_NO_SYMBOL      = "yyyyMMddHHmmss.SSS";
        /**
         * Date only, slash-separated, with a four-digit year and two-digit month and day: 10
         * characters.
         */
        public static final String YYYYMMDD                         = "yyyy/MM/dd";
        /**
         * Adds a 24-hour time after one space, 19 characters. Text that carries milliseconds needs
         * YYYYMMDDHHMMSSSSS instead.
         */
        public static final String YYYYMMDDHHMMSS                   = "yyyy/MM/dd HH:mm:ss";
        /**
         * Same as YYYYMMDDHHMMSS plus a period and three millisecond digits: 23 characters.
         */
        public static final String YYYYMMDDHHMMSSSSS                = "yyyy/MM/dd HH:mm:ss.SSS";
        /**
         * The quoted 'T' is a literal letter between date and time, so the output is 19 characters
         * with no zone or offset. Parsed text is taken as a local time.
         */
        public static final String YYYYMMDDTHHMMSS                  = "yyyy-MM-dd'T'HH:mm:ss";
    }

    /**
     * On/off values in two forms, text and int; both use 1 for on and 0 for off. A String never
     * equals an Integer, so a flag held as text must be compared with ON_STRING, not ON_INT.
     */
    final class Flag {
        public static final String ON_STRING    = "1";
        public static final String OFF_STRING   = "0";
        /**
         * Int form for flags kept as numbers; Integer.parseInt(ON_STRING) yields this same 1.
         */
        public static final int ON_INT          = 1;
        public static final int OFF_INT         = 0;
    }

    /**
     * Plan kinds numbered 0 to 7. Names shared with BannerType carry other numbers there:
     * FAMILY_INSURANCE is 3 here and 5 there, SINGLE 4 and 6, and EDION 5 and 8. A plan type
     * therefore cannot be used as a banner type without mapping it.
     */
    final class PlanType {
        /** 無料 */
        public static final int FREE = 0;

        /** 単月契約　スタンダード */
        public static final int STANDARD = 1;

        /** 長期契約　スタンダード */
        public static final int LONGTERM = 2;

        /** ファミリー保険(J:COM) */
        public static final int FAMILY_INSURANCE = 3;

        /** 単品販売(J:COM) */
        public static final int SINGLE = 4;

        /** (J:COM) エディオン */
        public static final int EDION = 5;

        /** (J:COM) au SMART PASS セキュリティ */
        public static final int AUSP_SECURITY = 6;

        /** (J:COM) au SMART PASS スタンダード */
        public static final int AUSP_STANDARD = 7;
    }

    /**
     * Key strings, most equal to their field name. A lookup matches the string, not the field, so
     * changing a value means entries written under the old text are no longer found. Two fields
     * given the same text would also read and write one shared entry.
     */
    final class PrefKey {
        /** アプリケーションID */
        public static final String APPLICATION_ID                           = "APPLICATION_ID";

        /** 端末固有モバイルID */
        public static final String DEVICE_UNIQUE_ID                         = "DEVICE_UNIQUE_ID";

        /** 機種名 */
        public static final String MODEL                                    = "MODEL";

        /** 端末状態取得時間 */
        public static final String REFRESH_TIME                             = "REFRESH_TIME";

        /** 前回取得時のモバイル通信データ量 */
        public static final String BEFORE_MOBILE_BYTES                      = "BEFORE_MOBILE_BYTES";

        /** 端末トータルバイトカウント */
        public static final String BEFORE_TOTAL_BYTES                       = "BEFORE_TOTAL_BYTES";

        /** 自動暗号化設定 */
        public static final String SETTING_AUTO_ENCRYPTION                  = "SETTING_AUTO_ENCRYPTION";

        /** fringe前回のSSID */
        public static final String CONNECTED_SSID_BEFORE                    = "CONNECTED_SSID_BEFORE";

        /** fringe前回が Wi-fi接続か */
        public static final String CONNECTED_SSID_IS_WIFI_BEFORE            = "CONNECTED_SSID_IS_WIFI_BEFORE";

        /** 利用済みSSID一覧 */
        public static final String MY_USED_SSID                             = "MY_USED_SSID";

        /** 無料Wi-Fi利用履歴 */
        public static final String FREE_WIFI_HISTORY                        = "FREE_WIFI_HISTORY";

        /** お知らせの未読メッセージがあるかどうか */
        public static final String UNREAD_MESSAGE                           = "UNREAD_MESSAGE";

        /** 月次統計モバイルデータカウント */
        public static final String MONTHLY_MOBILE_TOTAL_BYTES               = "MONTHLY_MOBILE_TOTAL_BYTES";

        /** 月次統計Wi-Fiデータカウント */
        public static final String MONTHLY_WI2_TOTAL_BYTES                  = "MONTHLY_WI2_TOTAL_BYTES";

        /** 月次統計その他データカウント */
        public static final String MONTHLY_OTHER_TOTAL_BYTES                = "MONTHLY_OTHER_TOTAL_BYTES";

        /** Wi-Fi接続フラグ */
        public static final String CONNECTED_SSID_IS_WIFI                   = "CONNECTED_SSID_IS_WIFI";

        /** VPNログインフラグ(ログイン時) */
        public static final String VPN_LOGIN_FLG                            = "VPN_LOGIN_FLG";

        /** VPN認証ログアウト待機フラグ(ログアウト時) */
        public static final String VPN_LOGOUT_FLG                           = "VPN_LOGOUT_FLG";

        /** アプリバージョン */
        public static final String APP_VERSION                              = "APP_VERSION";

        /** 最後にアプリを使用した日付 */
        public static final String APP_HOME_DATE                            = "APP_HOME_DATE";

        /** 充電警告ダイアログの非表示 */
        public static final String BATTERY_DIALOG_HIDDEN                    = "BATTERY_DIALOG_HIDDEN";

        /** 接続中SSID */
        public static final String CONNECTED_SSID                           = "CONNECTED_SSID";

        /** 端末ID */
        public static final String DEVICE_ID                                = "DEVICE_ID";

        /** サービスID */
        public static final String SERVICE_ID                               = "SERVICE_ID";

        /** トークンタイプ */
        public static final String TOKEN_TYPE                               = "TOKEN_TYPE";

        /** アクセストークン */
        public static final String ACCESS_TOKEN                             = "ACCESS_TOKEN";

        /** 削除申請で払い戻しが同意済みか */
        public static final String ACCOUNT_CANCELLATION_AGREEMENT           = "ACCOUNT_CANCELLATION_AGREEMENT";

        /** 削除申請で即時請求があるか */
        public static final String ACCOUNT_CANCELLATION_PAYMENT             = "ACCOUNT_CANCELLATION_PAYMENT";

        /** パスワード設定済みか */
        public static final String ACCOUNT_IS_PASSWORD                      = "ACCOUNT_IS_PASSWORD";

        /** MACアドレス登録上限数 */
        public static final String ACCOUNT_MACADDRESS_REGIST_MAX            = "ACCOUNT_MACADDRESS_REGIST_MAX";

        /** 契約期間 */
        public static final String ACCOUNT_PERIOD                           = "ACCOUNT_PERIOD";

        /** サービスタイプ */
        public static final String ACCOUNT_SERVICE_DOMAIN                   = "ACCOUNT_SERVICE_DOMAIN";

        /** 会員ステータス */
        public static final String ACCOUNT_STATUS                           = "ACCOUNT_STATUS";

        /** 利用規約同意状態 */
        public static final String ACCOUNT_AGREEMENT_STATUS                 = "ACCOUNT_AGREEMENT_STATUS";

        /** ユーザーID */
        public static final String ACCOUNT_USER_ID                          = "ACCOUNT_USER_ID";

        /** 決済方法 */
        public static final String ACCOUNT_PAYMENT_TYPE                     = "ACCOUNT_PAYMENT_TYPE";

        /** 無料Wi-Fi同意済みSSID一覧 */
        public static final String AGREE_FREE_WIFI_SSID_LIST                = "AGREE_FREE_WIFI_SSID_LIST";

        /** 無料Wi-Fi未同意SSID一覧 */
        public static final String NOT_AGREE_FREE_WIFI_SSID_LIST            = "NOT_AGREE_FREE_WIFI_SSID_LIST";

        /** 無料Wi-Fi未同意SSID一覧取得日時 */
        public static final String NOT_AGREE_FREE_WIFI_UPDATE_DATE          = "NOT_AGREE_FREE_WIFI_UPDATE_DATE";

        /** 機種ごと広告表示率 インタースティシャル */
        public static final String AD_RATIO_INTERSTITIAL                    = "AD_RATIO_INTERSTITIAL";

        /** 機種ごと広告表示率 リワード */
        public static final String AD_RATIO_REWARDED                        = "AD_RATIO_REWARDED";

        /** プレミアムチケット有効期限 */
        public static final String ACCOUNT_PREMIUM_TICKET_EXPIRE_DATE       = "ACCOUNT_PREMIUM_TICKET_EXPIRE_DATE";

        /** お知らせ種別 登録完了 表示済みフラグ */
        public static final String FIRST_NOTIFICATION_READ                  = "FIRST_NOTIFICATION_READ";

        /** 利用可能Wi-Fi リスト */
        public static final String WI2_SSID_LIST                            = "WI2_SSID_LIST";

        /** 前回更新日時 */
        public static final String HOME_UPDATE_TIME_VALUE                   = "HOME_UPDATE_TIME_VALUE";

        /** 前回Wi-Fi接続率 */
        public static final String HOME_WIFI_PROGRESS_VALUE                 = "HOME_WIFI_PROGRESS_VALUE";

        /** 前回LTE接続率 */
        public static final String HOME_LTE_PROGRESS_VALUE                  = "HOME_LTE_PROGRESS_VALUE";

        /** 初回起動フラグ */
        public static final String APP_FIRST_BOOT                           = "APP_FIRST_BOOT";

        /** ユーザ登録デバイス番号 */
        public static final String DEVICE_NO                                = "DEVICE_NO";

        /** AppsFlyer SDKユーザーID */
        public static final String APPSFLYER_ID                             = "APPSFLYER_ID";

        /** アプリバージョン(Internal) */
        public static final String APP_VERSION_INTERNAL                     = "APP_VERSION_INTERNAL";

        /** アプリAndroidバージョン */
        public static final String APP_VERSION_ANDROID                      = "APP_VERSION_ANDROID";

        /** アプリiOSバージョン */
        public static final String APP_VERSION_I_OS                         = "APP_VERSION_I_OS";

        /** ビルドバージョン */
        public static final String BUILD_VERSION                            = "BUILD_VERSION";

        /** OSタイプ */
        public static final String OS_TYPE                                  = "OS_TYPE";

        /** OSバージョン */
        public static final String OS_VERSION                               = "OS_VERSION";

        /** DeviceToken */
        public static final String PUSH_TOKEN                               = "PUSH_TOKEN";

        public static final String HOME_IMAGE_VALUE                         = "HOME_IMAGE_VALUE";

        /** メニューID */
        public static final String ACCOUNT_MENU_ID                          = "ACCOUNT_MENU_ID";

        /** 登録端末ID */
        public static final String REGIST_DEVICE_ID                         = "REGIST_DEVICE_ID";

        /** アプリバージョンチェック */
        public static final String APP_VERSION_CHECK                         = "APP_VERSION_CHECK";

        /** プロファイルインストールフラグ */
        public static final String REGIST_PROFILE_SSID_FLG                  = "REGIST_PROFILE_SSID_FLG";

        /** バージョンチェックの更新時間 */
        public static final String APP_VERSION_UPDATE_DATE                  = "APP_VERSION_UPDATE_DATE";

        /** 公式ssid 例外フラグ */
        public static final String CONNECTED_SECURE_FLG                     = "CONNECTED_SECURE_FLG";

        /** 接続済みSSIDリスト */
        public static final String CONNECTED_SSID_LIST                      = "CONNECTED_SSID_LIST";

        /** VPN同意ダイアログ表示済みフラグ */
        public static final String VPN_DIALOG_AGREE                         = "VPN_DIALOG_AGREE";

        /** VPNチュートリアル表示済みフラグ */
        public static final String VPN_TUTORIAL_AGREE                         = "VPN_TUTORIAL_AGREE";

        /** 旧トライアル期限 */
        public static final String OLD_TRIAL_LIMIT                          = "99999999";

        /** アカウント紐づき前Service保存 */
        public static final String OLD_SERVICE_ID                           = "OLD_SERVICE_ID";

        /** アカウント紐づき後Service保存 */
        public static final String NOW_SERVICE_ID                           = "NOW_SERVICE_ID";

        /** アカウント紐づき前MenuID保存 */
        public static final String OLD_ACCOUNT_MENU_ID                      = "OLD_ACCOUNT_MENU_ID";

        /** アカウント紐づき後MenuID保存 */
        public static final String NOW_ACCOUNT_MENU_ID                      = "NOW_ACCOUNT_MENU_ID";

        /** 即時請求中 */
        public static final String IMMEDIATE_BILLING                        = "IMMEDIATE_BILLING";

        /** Fringe設定の取得リスト */
        public static final String SETTING_NETWORK_RSSI_DEFAULT_LEVEL_MST   = "SETTING_NETWORK_RSSI_DEFAULT_LEVEL_MST";

        /** Fringe設定の取得リスト */
        public static final String SETTING_NETWORK_PRIORITY_5G_MST          = "SETTING_NETWORK_PRIORITY_5G_MST";

        /** Fringe設定の取得リスト */
        public static final String SETTING_NETWORK_SIGNAL_CHECK_MST         = "SETTING_NETWORK_SIGNAL_CHECK_MST";

        /** Fringe設定の取得日時 */
        public static final String SETTING_NETWORK_UPDATE_DATE              = "SETTING_NETWORK_UPDATE_DATE";

        /** Fringe接続許可範囲 */
        public static final String SETTING_NETWORK_CONNECT_LEVEL            = "SETTING_NETWORK_CONNECT_LEVEL";

        /** Fringe接続許可範囲（詳細） */
        public static final String SETTING_NETWORK_CONNECT_LEVEL1           = "SETTING_NETWORK_CONNECT_LEVEL1";

        /** Fringe接続許可範囲（詳細） */
        public static final String SETTING_NETWORK_CONNECT_LEVEL2           = "SETTING_NETWORK_CONNECT_LEVEL2";

        /** Fringe接続許可範囲（詳細） */
        public static final String SETTING_NETWORK_CONNECT_LEVEL3           = "SETTING_NETWORK_CONNECT_LEVEL3";

        /** Fringe接続許可範囲（詳細） */
        public static final String SETTING_NETWORK_CONNECT_LEVEL4           = "SETTING_NETWORK_CONNECT_LEVEL4";

        /** Fringe接続許可範囲（詳細） */
        public static final String SETTING_NETWORK_CONNECT_LEVEL5           = "SETTING_NETWORK_CONNECT_LEVEL5";

        /** Fringe切断範囲 */
        public static final String SETTING_NETWORK_DISCONNECT_LEVEL1        = "SETTING_NETWORK_DISCONNECT_LEVEL1";

        /** Fringe切断範囲 */
        public static final String SETTING_NETWORK_DISCONNECT_LEVEL2        = "SETTING_NETWORK_DISCONNECT_LEVEL2";

        /** Fringe切断範囲 */
        public static final String SETTING_NETWORK_DISCONNECT_LEVEL3        = "SETTING_NETWORK_DISCONNECT_LEVEL3";

        /** Fringe切断範囲 */
        public static final String SETTING_NETWORK_DISCONNECT_LEVEL4        = "SETTING_NETWORK_DISCONNECT_LEVEL4";

        /** Fringe切断範囲 */
        public static final String SETTING_NETWORK_DISCONNECT_LEVEL5        = "SETTING_NETWORK_DISCONNECT_LEVEL5";

        /** Fringe接続優先度（5GHz） */
        public static final String SETTING_NETWORK_PRIORITY_5G              = "SETTING_NETWORK_PRIORITY_5G";

        /** Fringe接続信号確認タイマー（秒） */
        public static final String SETTING_NETWORK_SIGNAL_CHECK             = "SETTING_NETWORK_SIGNAL_CHECK";

        /** Fringe接続制限時間（分） */
        public static final String SETTING_NETWORK_CONNECT_CONTROL_TIME     = "SETTING_NETWORK_CONNECT_CONTROL_TIME";

        /** Fringe設定 Wi-Fi電波入切設定可否 */
        public static final String SETTING_WIFI_RADIO                       = "SETTING_WIFI_RADIO";

        /** 登録スキップ設定 */
        public static final String SETTING_REGISTER_SKIP                    = "SETTING_REGISTER_SKIP";

        /** 通知設定 */
        public static final String SETTING_NOTIFICATION                     = "SETTING_NOTIFICATION";

        /** オプトアウト設定 */
        public static final String SETTING_OPTOUT                           = "SETTING_OPTOUT";

        /** VPNロール設定 */
        public static final String ROLE_VPN_MST                             = "ROLE_VPN_MST";

        /** アプリ再起動フラグ */
        public static final String REBOOT_APP                               = "REBOOT_APP";

        /** 強制VPN設定 */
        public static final String SETTING_FORCE_VPN                        = "SETTING_FORCE_VPN";

        /** オープンローミング利用設定 */
        public static final String SETTING_OPEN_ROAMING                     = "SETTING_OPEN_ROAMING";

        /** オープンローミング利用設定同意 */
        public static final String SETTING_OPEN_ROAMING_AGREE               = "SETTING_OPEN_ROAMING_AGREE";

        /** 無料Wi-Fi設定 */
        public static final String SETTING_FREE_WIFI                        = "SETTING_FREE_WIFI";

        /** 通信量情報 */
        public static final String TRAFFIC_INFO                             = "TRAFFIC_INFO";

        /** 前回VPNステータス */
        public static final String BF_VPN_STATUS                            = "BF_VP_STATUS";

        /** au IDステータス */
        public static final String AUID_STATUS                              = "AUID_STATUS";

        /** プロファイルアクセス許可 */
        public static final String PROFILE_ACCESS_ALLOWED                   = "PROFILE_ACCESS_ALLOWED";

        /** Wi-Fiチュートリアル同意済みフラグ */
        public static final String WIFI_TUTORIAL_11_AGREE                   = "WIFI_TUTORIAL_11_AGREE";

        /** Wi-Fi設定 EAP認証CA証明書 */
        public static final String EAP_CA_CERT                              = "EAP_CA_CERT";

        /** Wi-Fi設定 EAP認証外部ID */
        public static final String WIFI_EAP_OUTER_IDENTITY                  = "WIFI_EAP_OUTER_IDENTITY";

        /** Wi-Fi認証情報 取得済みSSIDリスト */
        public static final String WIFI_AUTH_INFO_SSID_LIST                 = "WIFI_AUTH_INFO_SSID_LIST";

        /** Wi-Fi認証情報 SSIDリスト取得日時 */
        public static final String WIFI_AUTH_INFO_UPDATE_DATE               = "WIFI_AUTH_INFO_UPDATE_DATE";

        /** Wi-Fi設定 ユーザーID */
        public static final String WIFI_USERNAME                            = "WIFI_USERNAME";

        /** Wi-Fi設定 パスワード */
        public static final String WIFI_PASSWORD                            = "WIFI_PASSWORD";

        /** データ移行判定用フラグ */
        public static final String DATA_MIGRATION_FLAG                      = "DATA_MIGRATION_FLAG";

        /** 前回トークン更新時刻 */
        public static final String EXPIRES_TIME                             = "EXPIRES_TIME";

        /** トークン有効期限 */
        public static final String EXPIRES_IN                               = "EXPIRES_IN";

        /** プラン種別 */
        public static final String PLAN_TYPE                                = "PLAN_TYPE";

        /** BLE用外部デバイスID */
        public static final String BLE_DEVICE_ID                            = "BLE_DEVICE_ID";

        /** 決済リクエスト */
        public static final String REQUEST_PAY                              = "REQUEST_PAY";

        /** WI-FIスタンダードモード監視処理の設定用*/
        public static final String CHECK_STANDARD_MODE                      = "CHECK_STANDARD_MODE";

        /** リフレッシュトークン */
        public static final String REFRESH_TOKEN                            = "REFRESH_TOKEN";

        /** 通知許可ダイアログ表示フラグ */
        public static final String SHOW_POST_NOTIFICATIONS_DIALOG           = "SHOW_POST_NOTIFICATIONS_DIALOG";

        /** ポイ活スタンプURLスキーム遷移フラグ */
        public static final String KEY_IS_POIKATSU_STAMP_URL_SCHEME         = "KEY_IS_POIKATSU_STAMP_URL_SCHEME";

        /** 利用状況確認URLスキーム遷移フラグ */
        public static final String KEY_IS_USAGE_REPORT_URL_SCHEME           = "KEY_IS_USAGE_REPORT_URL_SCHEME";

        /** Wi-FiエリアオプションURLスキーム遷移フラグ */
        public static final String KEY_IS_WIFI_AREA_OPTION_URL_SCHEME       = "KEY_IS_WIFI_AREA_OPTION_URL_SCHEME";
    }

    /**
     * SSID一覧
     */
    final class AccessPoint {
        /** KDDI公式(無料) */
        public static final String SSID_Wi2_free = "Wi2_free";

        /** KDDI公式(無料) */
        public static final String SSID_Wi2_club = "Wi2_club";

        /** KDDI公式(無料) */
        public static final String SSID_Wi2 = "Wi2";

        /** KDDI公式(無料EAP) */
        public static final String SSID_Wi2_EAP = "Wi2eap";

        /** 無料wi-fi施設(無料) */
        public static final String SSID_00000JAPAN = "00000JAPAN";

        /**
         * SSID text must match the network name exactly, including case and leading zeros.
         * "0000Wi2" and "00000JAPAN" differ in their count of zeros, four against five.
         */
        public static final String SSID_0000Wi2 = "0000Wi2";

        /** KDDI公式(有料会員のみ) */
        public static final String SSID_Wi2premium = "Wi2premium";

        /** KDDI公式(有料会員のみ) */
        public static final String SSID_Wi2premium_club = "Wi2premium_club";

        /** KDDI公式(有料会員のみ) */
        public static final String SSID_au_Wi_Fi2 = "au_Wi-Fi2";

        /** KDDI公式 特定場所 */
        public static final String SSID_Wi_cert = "Wi-Cert";

        /**
         * The field name uses underscores because hyphens cannot appear in Java identifiers, while
         * the SSID text keeps the hyphen. Compare against the value, not the name.
         */
        public static final String SSID_otari_kankou = "otari-kankou";

        public static final String SSID_bousai_otari = "bousai-otari";

        /**
         * Same rule: the value "tsugaike-free" keeps its hyphen while the field name has an
         * underscore.
         */
        public static final String SSID_tsugaike_free = "tsugaike-free";

        public static final String SSID_wifi_square = "wifi_square";

        public static final String SSID_cityroam = "cityroam";

        /** 神戸市 */
        public static final String SSID_KOBE_Free_WiFi = "KOBE Free Wi-Fi";

        /** 東京都 */
        public static final String SSID_TOKYO_Free = "TOKYO_FREE_Wi-Fi";

        /**
         * A plain common word used as an SSID, all lower case. Only an exact, case-matching string
         * equals it.
         */
        public static final String SSID_wireless = "wireless";

        /** (J:COM) Aichi_Free_Wi-Fi */
        public static final String SSID_Aichi_Free_WiFi = "Aichi_Free_Wi-Fi";

        /** (J:COM) Anjo-City_app */
        public static final String SSID_Anjo_City_app = "Anjo-City_app";

        /** (J:COM) Beach WiFi */
        public static final String SSID_BeachWiFi = "Beach WiFi";

        /** (J:COM) Be.Okinawa_Free_Wi-Fi */
        public static final String SSID_Be_Okinawa_Free_WiFi = "Be.Okinawa_Free_Wi-Fi";

        /** (J:COM) Ehime_Free_Wi-Fi */
        public static final String SSID_Ehime_Free_WiFi = "Ehime_Free_Wi-Fi";

        /** (J:COM) 00_HAKODATE_FREE_Wi-Fi */
        public static final String SSID_00_HAKODATE_FREE_WiFi = "00_HAKODATE_FREE_Wi-Fi";

        /** (J:COM) HIDA_CITY_FREE_Wi-Fi */
        public static final String SSID_HIDA_CITY_FREE_WiFi = "HIDA_CITY_FREE_Wi-Fi";

        /** (J:COM) 00_NAGOYA_Free_Wi-Fi */
        public static final String SSID_00_NAGOYA_Free_WiFi = "00_NAGOYA_Free_Wi-Fi";

        /** (J:COM) KYOTO Wi-Fi */
        public static final String SSID_KYOTO_WiFi = "KYOTO Wi-Fi";

        /** (J:COM) OKINAWA_01 */
        public static final String SSID_OKINAWA_01 = "OKINAWA_01";

        /** (J:COM) OGAKI_FREE_Wi-Fi */
        public static final String SSID_OGAKI_FREE_WiFi = "OGAKI_FREE_Wi-Fi";

        /** (J:COM) Itami_Free_Wi-Fi */
        public static final String SSID_Itami_Free_WiFi = "Itami_Free_Wi-Fi";

        /** (J:COM) HAKUBAVALLEY-Free-Wi-Fi */
        public static final String SSID_HAKUBAVALLEY_Free_WiFi = "HAKUBAVALLEY-Free-Wi-Fi";

        /** (J:COM) GUJO_Free_Wi-Fi */
        public static final String SSID_GUJO_Free_WiFi = "GUJO_Free_Wi-Fi";

        /** (J:COM) Tokoname City_app */
        public static final String SSID_Tokoname_City_app = "Tokoname City_app";

        /** (J:COM) SENDAI_free_Wi-Fi */
        public static final String SSID_SENDAI_free_WiFi = "SENDAI_free_Wi-Fi";

        /** (J:COM) MiyoshiCity_Free_Wi-Fi_app */
        public static final String SSID_MiyoshiCity_Free_WiFi_app = "MiyoshiCity_Free_Wi-Fi_app";

        /** (J:COM) Tokushima_City_Wi-Fi */
        public static final String SSID_Tokushima_City_WiFi = "Tokushima_City_Wi-Fi";

        /** (J:COM) Toyoyama_Free_WiFi_app */
        public static final String SSID_Toyoyama_Free_WiFi_app = "Toyoyama_Free_WiFi_app";

        /** (J:COM) ToyotaCity_Free_Wi-Fi_app */
        public static final String SSID_ToyotaCity_Free_WiFi_app = "ToyotaCity_Free_Wi-Fi_app";
    }

    /**
     * Service domain names. The J_COM value contains a colon, which a field name cannot, so
     * comparisons must use the value rather than anything built from the name.
     */
    final class ServiceDomain {
        /** Wi2 サービスドメイン */
        public static final String GIGAZO = "GIGAZO";

        /** J:COM サービスドメイン */
        public static final String J_COM = "J:COM";
    }

    /**
     * Menu IDs as ints. Zero means no registration and negative numbers mean temporary
     * registration. The GIGAZO_ trial, basic and paid states are 1 to 3, and the JCOM_ ones are 11
     * to 13. Each JCOM_ value is the matching GIGAZO_ value plus 10, for example paid: 3 + 10 =
     * 13. This numbering is separate from the AccountStatus strings, so a menu ID is not an
     * account status code.
     */
    final class MenuId {
        /**  未登録 */
        public static final int NONE = 0;

        /** 一時登録 */
        public static final int GIGAZO_TEMP_REGIST = -1;

        /**  仮会員ステータス */
        public static final int GIGAZO_FREE_TRIAL = 1;

        /** 登録済ステータス */
        public static final int GIGAZO_BASIC_MEMBER = 2;

        /** 有料会員ステータス */
        public static final int GIGAZO_PAID_MEMBER = 3;

        /** JCOM一時登録 */
        public static final int JCOM_TEMP_REGIST = -2;

        /** JCOM仮会員ステータス */
        public static final int JCOM_FREE_TRIAL = 11;

        /** JCOM登録済ステータス */
        public static final int JCOM_BASIC_MEMBER = 12;

        /** JCOM有料会員ステータス */
        public static final int JCOM_PAID_MEMBER = 13;
    }

    /**
     * Deep-link path names and the full custom-scheme URLs built from them. Each SCHEME_ field
     * joins SCHEME, "://" and one path, and because all parts are constants the compiler folds the
     * join into one string. Of the 16 path names, 11 have a SCHEME_ form. CHANGE_USER_INFO,
     * USE_TICKET, FEEDBACK_POPUP, TERMS_WI_CERT and PROFILE_INSTALL exist only as bare paths.
     */
    final class InternalURL {
        /**
         * Scheme part of every SCHEME_ URL below; changing it changes all eleven at once.
         */
        public static final String SCHEME                       = "jp.ne.wi2.gigazo.smartpass";
        public static final String AU_ID_LOGIN                  = "ausp-login";
        public static final String CHANGE_USER_INFO             = "changeuserinfo";
        public static final String POIKATSU_CLOSE               = "poikatsu-close";
        public static final String USE_TICKET                   = "use-ticket";
        public static final String FEEDBACK_POPUP               = "feedback-popup";
        public static final String REGIST_PAIED_SERVICE         = "regist-paid-service";
        public static final String TERMS_WI_CERT                = "terms-wi-cert";
        public static final String PROFILE_INSTALL              = "profile-install";
        /**
         * The path text is "anshin-report" rather than the field name, so SCHEME_USAGE_REPORT ends
         * in ://anshin-report.
         */
        public static final String USAGE_REPORT                = "anshin-report";
        public static final String VIDEO_AD_EVENT               = "video-ad-event";
        public static final String FRINGE_SETTINGS              = "fringe-settings";
        public static final String MENU                         = "menu";
        public static final String HOME                         = "home";
        public static final String AREA                         = "area";
        public static final String POIKATSU_TOP                 = "poikatsu-top";
        /**
         * A new path gets a full URL only if a matching SCHEME_ field is also added below.
         */
        public static final String WIFI_AREA_OPTION             = "wifi-area-option";

        // scheme Url
        public static final String SCHEME_AU_ID_LOGIN           = SCHEME + "://" + AU_ID_LOGIN;
        /**
         * Every SCHEME_ field is SCHEME + "://" + path with no trailing slash, query or fragment.
         * String.equals against one of these matches only a URL without those extra parts.
         */
        public static final String SCHEME_REGIST_PAIED_SERVICE  = SCHEME + "://" + REGIST_PAIED_SERVICE;
        public static final String SCHEME_USAGE_REPORT          = SCHEME + "://" + USAGE_REPORT;
        public static final String SCHEME_VIDEO_AD_EVENT        = SCHEME + "://" + VIDEO_AD_EVENT;
        public static final String SCHEME_FRINGE_SETTINGS       = SCHEME + "://" + FRINGE_SETTINGS;
        /**
         * Worked example: SCHEME, then "://", then "home", giving the scheme text followed by
         * ://home.
         */
        public static final String SCHEME_HOME                  = SCHEME + "://" + HOME;
        public static final String SCHEME_AREA                  = SCHEME + "://" + AREA;
        public static final String SCHEME_MENU                  = SCHEME + "://" + MENU;
        public static final String SCHEME_POIKATSU_CLOSE        = SCHEME + "://" + POIKATSU_CLOSE;
        public static final String SCHEME_POIKATSU_TOP          = SCHEME + "://" + POIKATSU_TOP;
        public static final String SCHEME_WIFI_AREA_OPTION      = SCHEME + "://" + WIFI_AREA_OPTION;

    }

    /**
     * Text markers for a property-list document. START_STRING opens an XML document type
     * declaration and END_STRING is the plist closing tag, so text from the first through the
     * second covers a whole plist, declaration included.
     */
    final class Profile {
        public static final String START_STRING="<!DOCTYPE";
        /**
         * "</plist>" is 8 characters long. To keep the closing tag in a cut, the end index must be
         * its found position plus 8.
         */
        public static final String END_STRING="</plist>";
    }

    /**
     * Wi-Fi settings constants: a profile file name and the authentication type labels.
     */
    final class Wifi {

        /**
         * A bare file name with a .profile extension and no directory part.
         */
        public static final String PROFILE_NAME="wifi_config.profile";

        /**
         * Authentication type labels compared as text. OPEN is upper case while NONE's value is
         * "None", so case-sensitive equality needs each spelled exactly as here.
         */
        public static final class AuthType {
            public static final String OPEN = "OPEN";

            public static final String NONE = "None";

            public static final String WEP = "WEP";

            public static final String WPA = "WPA";
        }
    }

    /**
     * RequestCode is declared without static, so it is an inner class. Its static final int field
     * is still allowed because it is a compile-time constant, and it is read as
     * Consts.Permission.RequestCode.READ_CONTACTS.
     */
    final class Permission {
        public final class RequestCode{
            /**
             * The only request code defined here. Any other request given a code would need a
             * value other than 0 to be told apart when its result returns.
             */
            public static final int READ_CONTACTS = 0;
        }
    }

    /**
     * Custom key names in mixed case, such as "DeviceID". They differ from upper-case PrefKey
     * texts like "DEVICE_ID", so one set of keys cannot stand in for the other.
     */
    final class FirebaseCustomKey{
        public static final String  DEVICE_ID = "DeviceID";
        public static final String  USER_ID = "UserID";
        public static final String  PLAN_TYPE = "PlanType";
        public static final String  SERVICE_ID = "ServiceID";
    }

    /**
     * Gender values as lower-case words. "none" is a value of its own, distinct from a null
     * reference or an empty string.
     */
    final class GenderType {
        public static final String MALE = "male";
        public static final String FEMALE = "female";
        public static final String NONE = "none";
    }

    /**
     * Event names in lower case with an af_ prefix; the exact text is what distinguishes one event
     * from another.
     */
    final class AppsFlyerEvent {
        public static final String AF_FIRSTBOOT = "af_firstboot";
        public static final String AF_BOOT = "af_boot";
        public static final String AF_COMPLETE_UNREGISTER = "af_complete_unregister";

    }

    /**
     * Parameter names for AppsFlyer events, lower case with underscores; USER_ID's text "user_id"
     * differs from FirebaseCustomKey's "UserID".
     */
    final class AppsFlyerItem {
        public static final String REGIST_TYPE = "regist_type";
        public static final String USER_ID = "user_id";
    }


    /**
     * Message IDs as strings: "0" to "4", then "6" to "8", with "-1" for no message. Being text,
     * they sort as strings, not numbers: "-1" sorts before "0", and an ID like "10" would sort
     * before "6". Ordering or range checks must parse them first.
     */
    final class MessageId {
        // 無料トライアル→ベーシック遷移時
        public static final String MSG_FROM_TRIAL_TO_BASIC = "0";

        // サブスクリプション→ベーシック遷移時
        public static final String MSG_FROM_SUBSCRIPTION_TO_BASIC = "1";

        // ベーシック移行（登録後すぐ）→登録会員
        public static final String MSG_TO_BASIC = "2";

        // 無料トライアルお知らせ（登録直後）
        public static final String MSG_REGISTER = "3";

        // 無料トライアルTMSお知らせ（有効にした時）
        public static final String MSG_TMS_ON = "4";

        // 残り7日を切っている場合のお知らせ
        public static final String FREETRIAL_REMAINING_7 = "6";

        // 残り3日を切っている場合のお知らせ
        public static final String FREETRIAL_REMAINING_3 = "7";

        // 無料期限が切れる当日のお知らせ
        public static final String FREETRIAL_LAST_DATE = "8";

        // なし
        public static final String NOT_MSG = "-1";
    }

}
