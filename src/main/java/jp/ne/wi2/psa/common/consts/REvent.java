/*
 * Defines the app's event identifiers as constants of nested enums, one enum per screen or feature
 * area, each implementing IREvent. Each constant stores a snake_case event string, which getName
 * returns. getCategory returns one fixed Japanese label shared by all constants of that enum. Code
 * that holds an IREvent therefore reads this string and label, not the Java constant name. A new
 * event goes into the enum for its category, or into a new enum with the same constructor, getName
 * and getCategory shape.
 */
package jp.ne.wi2.psa.common.consts;

public final class REvent {
    /**
     * The private constructor leaves REvent as a holder for the nested enums only; it is never
     * instantiated.
     */
    private REvent() {}

    /**
     * App-wide events: launch, foreground and background status, VPN consent and connection,
     * mobile and Wi-Fi connection results, and push notifications.
     */
    public enum Main implements IREvent {
        APP_FIRST_LAUNCH("app_first_launch"), // アプリ初回起動イベント
        APP_LAUNCH("app_launch"),             // アプリ起動イベント
        STATUS_FOREGROUND("status_foreground"),
        STATUS_BACKGROUND("status_background"),
        VPN_CONSENT_OK("action_consent_for_vpn_ok"),
        VPN_CONSENT_NG("action_consent_for_vpn_ng"),
        VPN_CONNECT_SUCCESS("vpn_connect_success"),
        VPN_CONNECT_ERROR("vpn_connect_error"),
        MOBILE_CONNECT_SUCCESS("mobile_connect_success"),
        WIFI_CONNECT_EAP_SUCCESS("wifi_connect_eap_success"),

        // SSIDごとの接続成功
        WIFI_CONNECT_WI2CLUB_SUCCESS("wifi_connect_wi2club_success"),
        WIFI_CONNECT_WI2_SUCCESS("wifi_connect_wi2_success"),
        WIFI_CONNECT_WI2FREE_SUCCESS("wifi_connect_wi2free_success"),
        WIFI_CONNECT_SQUARE_SUCCESS("wifi_connect_square_success"),
        WIFI_CONNECT_PREMIUMCLUB_SUCCESS("wifi_connect_premiumclub_success"),
        WIFI_CONNECT_PREMIUM_SUCCESS("wifi_connect_premium_success"),
        /**
         * OTHERS covers connections outside the SSID groups listed above. Each string is its
         * constant name in lower case.
         */
        WIFI_CONNECT_OTHERS_SUCCESS("wifi_connect_others_success"),

        // SSIDごとのWISPRの成否
        WIFI_WISPR_0000WI2_SUCCESS("wifi_wispr_0000wi2_success"),
        /**
         * Each SSID group has a success and an error constant; the 0000WI2 pair has no matching
         * connect-success constant above.
         */
        WIFI_WISPR_0000WI2_ERROR("wifi_wispr_0000wi2_error"),
        WIFI_WISPR_WI2CLUB_SUCCESS("wifi_wispr_wi2club_success"),
        WIFI_WISPR_WI2CLUB_ERROR("wifi_wispr_wi2club_error"),
        WIFI_WISPR_WI2_SUCCESS("wifi_wispr_wi2_success"),
        WIFI_WISPR_WI2_ERROR("wifi_wispr_wi2_error"),
        WIFI_WISPR_WI2FREE_SUCCESS("wifi_wispr_wi2free_success"),
        WIFI_WISPR_WI2FREE_ERROR("wifi_wispr_wi2free_error"),
        WIFI_WISPR_SQUARE_SUCCESS("wifi_wispr_square_success"),
        WIFI_WISPR_SQUARE_ERROR("wifi_wispr_square_error"),
        WIFI_WISPR_PREMIUMCLUB_SUCCESS("wifi_wispr_premiumclub_success"),
        WIFI_WISPR_PREMIUMCLUB_ERROR("wifi_wispr_premiumclub_error"),
        WIFI_WISPR_PREMIUM_SUCCESS("wifi_wispr_premium_success"),
        WIFI_WISPR_PREMIUM_ERROR("wifi_wispr_premium_error"),
        WIFI_WISPR_OTHERS_SUCCESS("wifi_wispr_others_success"),
        WIFI_WISPR_OTHERS_ERROR("wifi_wispr_others_error"),

        /**
         * WebAPI results exist only as one OTHERS pair, with no per-SSID split.
         */
        WIFI_WEBAPI_OTHERS_SUCCESS("wifi_webapi_others_success"),
        WIFI_WEBAPI_OTHERS_ERROR("wifi_webapi_others_error"),

        PUSH_NOTIFY_RECEIVED("push_notify_received"),
        PUSH_NOTIFY_OPENED("push_notify_opened"),

    /**
     * This semicolon ends the constant list. A new constant goes above it, ending with a comma
     * like the others; the trailing comma before the semicolon is legal.
     */
    ;

        /**
         * Set once by the constructor from each constant's argument; for example, APP_LAUNCH
         * stores "app_launch".
         */
        private String _name;
        Main(String event) {
            _name = event;
        }

        /**
         * Returns the stored event string, not Enum.name(): APP_FIRST_LAUNCH.getName() is
         * "app_first_launch", while name() is "APP_FIRST_LAUNCH".
         */
        @Override
        public String getName() {
            return _name;
        }

        /**
         * Every Main constant reports the same main-features label, so the category tells enums
         * apart, not individual events.
         */
        @Override
        public String getCategory() {
            return "主要機能";
        }
    };

    public enum TABS implements IREvent{
        MENU("action_tab_menu"),

        ;

        private String _name;
        TABS(String event) {
            _name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            // TABS holds a single menu-tab event under the common-tab label.
            return "共通タブ";
        }
    }

    // チュートリアル
    public enum Tutorial implements IREvent {
        /**
         * SCREEN_ constants name views and ACTION_ or TOGGLE_ constants name user actions, and in
         * most cases the string's prefix matches the constant's prefix.
         */
        SCREEN_TUTORIAL("screen_tutorial"),
        ACTION_TUTORIAL_LOGIN("action_tutorial_login"),
        ACTION_TUTORIAL_NEW_REGISTRATION("action_tutorial_new_registration"),
        ;

        private String _name;

        /**
         * Like every enum here, the constructor stores its argument unchanged, so the string
         * literal beside each constant is exactly what getName returns.
         */
        Tutorial(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "チュートリアル";
        }
    }

    /**
     * Login events cover the login screen and the two login routes, including the completion and
     * error screens of the second route.
     */
    public enum Login implements IREvent {
        SCREEN_LOGIN("screen_login"),
        /**
         * This string mixes case ("auId"), so any comparison against it must keep that exact
         * casing; the other strings in this enum are all lower case.
         */
        ACTION_LOGIN_AUID("action_login_auId"),
        ACTION_LOGIN_SMART_PASS_AUID("action_smartpass_auid_login"),
        SCREEN_LOGIN_SMART_PASS_AUID_COMPLETE("screen_smartpass_auid_login_complete"),
        SCREEN_LOGIN_SMART_PASS_AUID_ERROR("screen_smartpass_auid_login_error"),

        ;

        private String _name;

        Login(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "ログイン";
        }

    }

    // 新規登録
    public enum Registration implements IREvent {
        SCREEN_TERMS("screen_terms"),
        ACTION_TERMS_DISAGREE("action_terms_disagree"),
        ACTION_TERMS_AGREE("action_terms_agree"),
        SCREEN_REGISTRATION("screen_registration"),
        ACTION_REGISTRATION_BACK_BUTTON("action_registration_back_button"),
        ;

        private String _name;

        Registration(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "新規登録";
        }
    }

    //ホーム
    public enum Home implements IREvent {
        /**
         * Home holds screen views, settings toggles, detail and past-saving actions, and the
         * pull-to-refresh gesture, all under the home label.
         */
        SCREEN_HOME("screen_home"),
        ACTION_HOME_SETTINGS("action_home_settings"),
        SCREEN_HOME_SETTINGS("screen_home_settings"),
        /**
         * TOGGLE_ events come in _ON and _OFF pairs, one constant for each resulting switch state.
         */
        TOGGLE_HOME_MOBILE_SAVING_ON("toggle_home_mobile_saving_on"),
        TOGGLE_HOME_MOBILE_SAVING_OFF("toggle_home_mobile_saving_off"),
        TOGGLE_HOME_VPN_ON("toggle_home_vpn_on"),
        TOGGLE_HOME_VPN_OFF("toggle_home_vpn_off"),
        TOGGLE_HOME_WEAK_WIFI_ON("toggle_home_weak_wifi_on"),
        TOGGLE_HOME_WEAK_WIFI_OFF("toggle_home_weak_wifi_off"),
        ACTION_HOME_SAVE_DETAILS("action_home_save_details"),
        SCREEN_HOME_SAVE_DETAILS("screen_home_save_details"),
        ACTION_HOME_PAST_SAVING("action_home_past_saving"),
        SCREEN_HOME_PAST_SAVING("screen_home_past_saving"),
        ACTION_HOME_PULL_TO_REFRESH("action_home_pull_to_refresh"), // プルダウン操作
        ;

        private String _name;

        Home(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "ホーム";
        }
    }

    //お知らせ
    public enum Notice implements IREvent {
        /**
         * Notice spans notices, area information and the free Wi-Fi connection log, all reported
         * under one notices label.
         */
        SCREEN_NOTIFY("screen_notify"),
        ACTION_NOTICE_DETAIL("action_notice_detail"),
        ACTION_NOTIFY_READED("action_notify_readed"),

        SCREEN_NOTICE_DETAIL("screen_notice_detail"),

        ACTION_AREAINFO_DETAIL("action_areainfo_detail"),
        SCREEN_AREAINFO_DETAIL("screen_areainfo_detail"),

        SCREEN_FREEWIFI_CONNECTLOG("screen_freewifi_connectlog"),
        ACTION_FREEWIFI_CONNECTLOG_DELETE_HISTORY ("action_freewifi_connectlog_delete_history"), // 履歴をすべて削除
        ;

        private String _name;

        Notice(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "お知らせ";
        }
    }

    //メニュー
    public enum Menu implements IREvent {
        /**
         * Menu constants map one-to-one to menu entries, each under the menu label.
         */
        SCREEN_MENU("screen_menu"),
        ACTION_MENU_CHANGE_USER_INFO("action_menu_change_user_info"),
        ACTION_MENU_WIFI_AREA_OPTION("action_menu_wifi_area_option"),
        /**
         * The string carries the screen_ prefix although the constant is named ACTION_, so getName
         * returns "screen_wifi_optimize" for this menu action.
         */
        ACTION_MENU_WIFI_OPTIMIZE("screen_wifi_optimize"),
        ACTION_MENU_DISASTER_OPTION("action_menu_disaster_option"),
        ACTION_MENU_CANCEL_PAID_SERVICE("action_menu_cancel_paid_service"),
        ACTION_MENU_OPTION_AREA_TICKET("action_menu_option_area_ticket"),
        ACTION_MENU_CONTACT("action_menu_contact"),
        ACTION_MENU_PROFILE_DOWNLOAD("action_menu_profile_download"),
        ACTION_MENU_WIFI_SPOT("action_menu_wifi_spot"),
        ACTION_MENU_MAC_ADDRESS_MANAGEMENT("action_menu_mac_address_management"),// Use Wi-fi> MACアドレス認証手続き
        ACTION_MENU_NOTICE("action_menu_notice"),
        ACTION_MENU_FREE_WIFI_HISTORY("action_menu_free_wifi_history"),
        ACTION_MENU_TUTORIAL("action_menu_tutorial"),
        ACTION_MENU_TERMS("action_menu_terms"),
        ACTION_MENU_PRIVACY("action_menu_privacy"),
        ACTION_MENU_RULES("action_menu_rules"),
        ACTION_MENU_TERMS_WI_CERT("action_menu_terms_wi_cert"),

        ACTION_MENU_COPYRIGHT("action_menu_copyright"),

        ;

        private String _name;

        Menu(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "メニュー";
        }
    }

    //このアプリについて
    public enum AboutThis implements IREvent {
        /**
         * A single event, filed under the about-this-app label.
         */
        ACTION_FREEWIFI_TERM_AGREE("action_freewifi_term_agree"),
        ;

        private String _name;

        AboutThis(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "このアプリについて";
        }
    }

    //登録情報
    public enum ChangeUserInfo implements IREvent {
        /**
         * A single event for changing user information, under the registered-information label.
         */
        ACTION_CHANGE_USER_INFO_CHANGE("action_change_user_info_change"),
        ;

        private String _name;

        ChangeUserInfo(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "登録情報";
        }
    }

    // 復活店舗紐づけ顧客アカウント
    public enum RevivalBusinessAssociatedCustomerAccount implements IREvent {
        ACTION_REVIVAL_BUSINESS_ASSOCIATED_CUSTOMER_ACCOUNT("action_revival_business_associated_customer_account"),
        ;

        private String _name;

        RevivalBusinessAssociatedCustomerAccount(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            // Returns the help label, so events for this account link are grouped under help
            // rather than under a label named after the enum.
            return "ヘルプ";
        }
    }

    // Wi-fi設定
    public enum WifiSetting implements IREvent {
        TOGGLE_WIFI_AREA_OPTION_AUTO_CONNECT_ON("toggle_wifi_area_option_auto_connect_on"),
        TOGGLE_WIFI_AREA_OPTION_AUTO_CONNECT_OFF("toggle_wifi_area_option_auto_connect_off"),

        /**
         * The strings leave out the SETTING part of the constant name; for example, getName
         * returns "toggle_wifi_openroaming_on".
         */
        TOGGLE_WIFI_OPENROAMING_SETTING_ON("toggle_wifi_openroaming_on"),
        TOGGLE_WIFI_OPENROAMING_SETTING_OFF("toggle_wifi_openroaming_off"),

        // useWi-fi>オプションエリアチケット
        ACTION_WIFI_AREA_OPTION_OPTION_AREA_TICKET("action_wifi_area_option_option_area_ticket"),

        /**
         * Unlike the constants above, this one lacks the WIFI_AREA_OPTION prefix, yet it still
         * reports the Wi-Fi settings category.
         */
        ACTION_OPTION_AREA_TICKET_USE("action_option_area_ticket_use"),
        ;

        private String _name;

        WifiSetting(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "Wi-Fi設定";
        }
    }

    // ポイ活
    public enum Poikatsu implements IREvent {
        /**
         * Poikatsu records the screen view plus separate ad-load and ad-complete events.
         */
        SCREEN_POIKATSU("screen_poikatsu"),
        ACTION_POIKATSU_AD_LOAD("action_poikatsu_ad_load"),
        ACTION_POIKATSU_AD_COMPLETE("action_poikatsu_ad_complete"),
        ;

        private String _name;

        Poikatsu(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "ポイ活";
        }
    }

    // あんしんレポート
    public enum UsageReport implements IREvent {
        /**
         * These strings use "anshin" while the enum is UsageReport. ACTION_HOME_ANSHIN_REPORT
         * carries a home prefix but reports this enum's category, not the Home enum's label.
         */
        SCREEN_ANSHIN_REPORT("screen_anshin_report"),
        ACTION_HOME_ANSHIN_REPORT("action_home_anshin_report"),
        ;

        private String _name;

        UsageReport(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "あんしんレポート";
        }
    }

    // Wi-Fiスポット接続最適化
    public enum FringeSetting implements IREvent {
        // 無料Wi-Fi接続の改善 トグルボタン
        TOGGLE_OPTIMIZE_DISCONNECT_ON("toggle_optimize_disconnect_on"),
        TOGGLE_OPTIMIZE_DISCONNECT_OFF("toggle_optimize_disconnect_off"),
        // 5G優先接続 トグルボタン
        TOGGLE_OPTIMIZE_5G_ON("toggle_optimize_5g_on"),
        TOGGLE_OPTIMIZE_5G_OFF("toggle_optimize_5g_off"),
        ;

        private String _name;

        FringeSetting(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            return "Wi-Fiスポット接続最適化";
        }
    }

    // フィードバックポップアップ
    public enum FeedbackPopup implements IREvent {
        /**
         * Send and close are separate events, so each choice from the popup gets its own string.
         */
        ACTION_SEND_FEEDBACK("action_send_feedback"),
        ACTION_CLOSE_FEEDBACK("action_close_feedback"),

        ;

        private String _name;

        FeedbackPopup(final String event) {
            this._name = event;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getCategory() {
            // Reports the rating-popup label, the text under which both feedback actions are
            // categorised.
            return "評価ポップアップ";
        }
    }
}
