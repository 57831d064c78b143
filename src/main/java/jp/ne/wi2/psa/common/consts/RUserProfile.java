/*
 * Fixed values for user profile properties. Keys maps each property to its lowercase key string,
 * and UserStatus and DataSavingStatus map each status to a Japanese display label. All three enums
 * expose their value through getName(). The outer class only groups these enums and cannot be
 * instantiated.
 */
package jp.ne.wi2.psa.common.consts;

/**
 * ユーザプロパティに関連する固定値クラス
 */
public final class RUserProfile {

    /**
     * The private constructor blocks instantiation, so the class is used only through its nested
     * enums.
     */
    private RUserProfile() {}

    /**
     * Callers should use getName() rather than name(), because the key string does not always
     * follow the constant name; OS_VERSION, for example, maps to "device_os_version".
     */
    public enum Keys{
        /**
         * ユーザーID
         */
        USER_ID("user_id"),

        /**
         * ユーザーステータス
         */
        USER_STATUS("user_status"),

        /**
         * ユーザーの性別
         */
        GENDER("gender"),

        /**
         * ユーザーの生年月日
         */
        BIRTHDAY("birthday"),

        /**
         * デバイスID
         */
        DEVICE_ID("device_id"),

        /**
         * 契約プラン
         */
        PLAN_TYPE("plan_type"),

        /**
         * プロダクトID
         */
        PRODUCT_ID("product_id"),

        /**
         * サービスID
         */
        SERVICE_ID("service_id"),

        /**
         * 規約同意ステータス
         */
        TERMS_ACCEPTANCE_STATUS("terms_acceptance_status"),

        /**
         * OSバージョン
         */
        OS_VERSION("device_os_version"),

        /**
         * アプリバージョン
         */
        APP_VERSION("app_version"),


        /**
         * データ節約状態
         */
        DATA_SAVING_STATUS("data_saving_status"),
        /**
         * 評価フィードバックポップアップの表示
         */
        IS_ENABLE_FEEDBACK_POPUP("is_enable_feedback_popup"),
        /**
         * OPTION_1 to OPTION_9 map one-to-one to "option_1" to "option_9" and carry no further
         * meaning in this code.
         */
        OPTION_1("option_1"),
        OPTION_2("option_2"),
        OPTION_3("option_3"),
        OPTION_4("option_4"),
        OPTION_5("option_5"),
        OPTION_6("option_6"),
        OPTION_7("option_7"),
        OPTION_8("option_8"),
        OPTION_9("option_9")
        ;

        /**
         * Set once by the constructor and returned unchanged by getName(); no setter exists.
         */
        private String _name;

        private Keys(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    }

    /**
     * ユーザーステータス
     */
    public enum UserStatus {
        /**
         * 無料トライアルユーザ
         */
        FREE_TRIAL("無料トライアル"),
        /**
         * 無料会員ユーザ
         */
        FREE_PLAN("無料会員"),
        /**
         * 有料会員ユーザ
         */
        PAID_MEMBER("有料会員"),
        /**
         * 非会員ユーザ
         */
        NOT_MEMBER("非会員");

        /**
         * Holds the Japanese label passed to the constructor, for example "無料会員" for FREE_PLAN.
         */
        private String _name;

        private UserStatus(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    }


    /**
     * データ節約状態
     */
    public enum DataSavingStatus {
        /**
         * 100MB未満
         */
        LESS_THAN_100MB("100MB未満"),
        /**
         * 100MB以上
         */
        OVER_100MB("100MB以上"),
        /**
         * 500MB以上
         */
        OVER_500MB("500MB以上"),
        /**
         * 1GB以上
         */
        OVER_1GB("1GB以上"),
        /**
         * 3GB以上
         */
        OVER_3GB("3GB以上"),
        /**
         * 5GB以上
         */
        OVER_5GB("5GB以上"),
        /**
         * 10GB以上
         */
        OVER_10GB("10GB以上")
        ;
        /**
         * Holds the label for the size band, for example "1GB以上" for OVER_1GB.
         */
        private String _name;

        private DataSavingStatus(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    }

}
