/*
 * Collects the event names used with SC2 as enums that implement ISC2Event, one enum per screen or
 * feature. Each constant stores the string it sends and returns it from getName. In each of the
 * fifteen enums, isValid returns true. SC2EventHelper checks isValid before it sends anything, so
 * none of these events is filtered out. CampaingEvent and FeedbackPopup also build parameter maps
 * that the caller passes to sendCustomEvent together with the event.
 */
package jp.ne.wi2.psa.service.marketing;

import java.util.HashMap;
import java.util.List;

import jp.ne.wi2.psa.common.util.StringUtil;

/**
 * SC2イベント定義
 */
public final class SC2Event {

    /**
     * Private, so SC2Event acts only as a namespace for the nested enums.
     */
    private SC2Event() {
    }

    /**
     * 通知イベント
     */
    public enum NotificationEvent implements ISC2Event {
        CLICK("click"),
        OPEN("open");

        NotificationEvent(String name) {
            // Each constant keeps its wire name in _name, and getName returns it unchanged.
            _name = name;
        }
        private String _name;
        @Override
        public String getName() {
            return _name;
        }
        @Override
        public boolean isValid() {
            return true;
        }
    }

    /**
     * キャンペーンイベント
     */
    public enum CampaingEvent implements ISC2Event {
        /**
         * Campaign events that come with parameter maps built by the two methods below.
         */
        WIFI("wifi"),
        BEACON("beacon");

        CampaingEvent(String name) {
            _name = name;
        }
        private String _name;
        @Override
        public String getName() {
            return _name;
        }
        /**
         * Example: major 5 and a null minor give major "5" and minor "". A null uuid or sessionId
         * is stored as null, and toStringArray in SC2EventHelper keeps it null.
         */
        public HashMap<String, Object> getBeaconParams(String uuid, Integer major, Integer minor, String sessionId) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uuid", uuid);
            params.put("major", major != null ? major.toString() : "");
            params.put("minor", minor != null ? minor.toString() : "");
            params.put("session_id", sessionId);
            return params;
        }
        /**
         * Example: bssid "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A null bssid or a null
         * apMacList throws NullPointerException. An empty list adds no ap-mac keys.
         */
        public HashMap<String, Object> getWiFiParams(String ssid, String bssid, String sessionId, List<String> apMacList) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ssid", ssid);
            params.put("bssid", bssid.replace(":", "").toUpperCase());
            params.put("session_id", sessionId);
            // キーは ap-mac1 から連番
            for (int i = 0; i < apMacList.size(); i++) {
                // With two access points, the keys are ap-mac1 and ap-mac2, and each value is
                // normalised the same way as the bssid.
                params.put("ap-mac" + (i + 1), apMacList.get(i).replace(":", "").toUpperCase());
            }
            return params;
        }
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * アプリ起動情報イベント
     */
    public enum Main implements ISC2Event {
        /**
         * Launch events, sent by name only, with no parameter map.
         */
        APP_FIRST_LAUNCH("app_first_launch"),
        APP_LAUNCH("app_launch"),
        APP_STARTUP("app_startup");

        private  Main(String name) {
            _name = name;
        }
        private String _name;
        @Override
        public String getName() {
            return _name;
        }

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * WiFi無接続時問い合わせイベント
     */
    public enum CheckWhenNoWifiConnection implements ISC2Event {
        /**
         * A single-constant enum; its name is the string shown.
         */
        ACTION_CONTACT_CHECK_WHEN_NO_WIFI_CONNECTION("action_contact_check_when_no_wifi_connection");

        private CheckWhenNoWifiConnection(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;
        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * 安心レポートイベント
     */
    public enum UsageReport implements ISC2Event {
        /**
         * Sent strings keep the screen_ and action_ prefixes of the constant names.
         */
        SCREEN_ANSHIN_REPORT("screen_anshin_report"),
        ACTION_HOME_ANSHIN_REPORT("action_home_anshin_report");

        private UsageReport(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;
        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * 接続最適化イベント
     */
    public enum FringeSetting implements ISC2Event {
        /**
         * One constant for each on or off state of the two toggles.
         */
        TOGGLE_OPTIMIZE_DISCONNECT_ON("toggle_optimize_disconnect_on"),
        TOGGLE_OPTIMIZE_DISCONNECT_OFF("toggle_optimize_disconnect_off"),
        TOGGLE_OPTIMIZE_5G_ON("toggle_optimize_5g_on"),
        TOGGLE_OPTIMIZE_5G_OFF("toggle_optimize_5g_off");

        private FringeSetting(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * OpenRoaming設定イベント
     */
    public enum WifiSetting implements ISC2Event {
        /**
         * The sent string leaves out "setting", for example toggle_wifi_openroaming_on.
         */
        TOGGLE_WIFI_OPENROAMING_SETTING_ON("toggle_wifi_openroaming_on"),
        TOGGLE_WIFI_OPENROAMING_SETTING_OFF("toggle_wifi_openroaming_off");

        private WifiSetting(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }


    /**
     * メニューイベント
     */
    public enum Menu implements ISC2Event {
        /**
         * This constant sends "screen_wifi_optimize", so data for it has to be matched by that
         * string, not by the constant name.
         */
        ACTION_MENU_WIFI_OPTIMIZE("screen_wifi_optimize"),
        ACTION_MENU_CONTACT("action_menu_contact");

        private Menu(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * ホーム画面イベント
     */
    public enum Home implements ISC2Event {
        /**
         * A single screen-view event.
         */
        SCREEN_HOME("screen_home");

        private Home(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * ログイン画面イベント
     */
    public enum Login implements ISC2Event {
        /**
         * The sent strings order the words differently from the constant names, for example
         * action_smartpass_auid_login.
         */
        ACTION_LOGIN_SMART_PASS_AUID("action_smartpass_auid_login"),
        SCREEN_LOGIN_SMART_PASS_AUID_COMPLETE("screen_smartpass_auid_login_complete"),
        SCREEN_LOGIN_SMART_PASS_AUID_ERROR("screen_smartpass_auid_login_error");

        private Login(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * 会員登録画面イベント
     */
    public enum Registration implements ISC2Event {
        /**
         * Terms screen view plus the agree and disagree actions.
         */
        SCREEN_TERMS("screen_terms"),
        ACTION_TERMS_DISAGREE("action_terms_disagree"),
        ACTION_TERMS_AGREE("action_terms_agree");

        private Registration(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * チュートリアル画面イベント
     */
    public enum Tutorial implements ISC2Event {
        /**
         * A single screen-view event.
         */
        SCREEN_TUTORIAL("screen_tutorial");

        private Tutorial(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    /**
     * タブクリックイベント
     */
    public enum Tabs implements ISC2Event {
        /**
         * Only the menu tab has an event here.
         */
        MENU("action_tab_menu");

        private Tabs(String name) {
            _name = name;
        }
        @Override
        public String getName() {
            return _name;
        }
        private String _name;

        /**
         * {@inheritDoc}
         * @return 無条件で true
         */
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    // フィードバックポップアップイベント
    public enum FeedbackPopup implements ISC2Event {
        ACTION_SEND_FEEDBACK("action_send_feedback"),
        ACTION_CLOSE_FEEDBACK("action_close_feedback");

        FeedbackPopup(String name) {
            _name = name;
        }
        private String _name;
        @Override
        public String getName() {
            return _name;
        }
        /**
         * The score is stored unchanged under "rating". The comment goes under "comment" after
         * passing through StringUtil.trimToSpecifiedLength with a limit of 180.
         */
        public HashMap<String, Object> getParams(String score, String comment){
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("rating", score);
            params.put("comment", StringUtil.trimToSpecifiedLength(comment, 180));
            return params;
        }
        @Override
        public final boolean isValid() {
            return true;
        }
    }

    // ポイ活イベント
    public enum Poikatsu implements ISC2Event {
        /**
         * Screen view plus the ad load and ad complete actions.
         */
        SCREEN_POIKATSU("screen_poikatsu"),
        ACTION_POIKATSU_AD_LOAD("action_poikatsu_ad_load"),
        ACTION_POIKATSU_AD_COMPLETE("action_poikatsu_ad_complete");

        Poikatsu(String name) {
            _name = name;
        }
        private String _name;
        @Override
        public String getName() {
            return _name;
        }
        @Override
        public final boolean isValid() {
            return true;
        }
    }
}
