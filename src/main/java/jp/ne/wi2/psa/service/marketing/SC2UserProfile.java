/*
 * Collects user attributes and turns them into a property map keyed by the names in Keys. Setters
 * fill private String fields, converting int arguments to their decimal text, and getUserProfile
 * copies a field into a fresh HashMap only when StringUtil.isNotBlank accepts its value. The map
 * can be built any number of times, and setter calls made in between show up in the next one.
 */
package jp.ne.wi2.psa.service.marketing;

import java.util.HashMap;

import jp.ne.wi2.psa.common.util.StringUtil;

public final class SC2UserProfile {
    private static String LOG_TAG = SC2UserProfile.class.getSimpleName();

    /**
     * ユーザプロパティのキー定義
     */
    public enum Keys {
        USER_ID("user_id"),
        TERMS_ACCEPTANCE_STATUS("terms_acceptance_status"),
        PLAN_TYPE("plan_type"),
        PRODUCT_ID("product_id"),
        SERVICE_ID("service_id"),
        /**
         * The three AppsFlyer keys contain a colon and a space and are used verbatim as map keys,
         * unlike the snake_case keys above.
         */
        APPSFLYER_CLICK_ID("AppsFlyer: clickid"),
        APPSFLYER_MEDIA_SOURCE("AppsFlyer: media_source"),
        APPSFLYER_CAMPAIGN("AppsFlyer: campaign");

        private String _name;

        private Keys(String name) {
            _name = name;
        }

        /**
         * getUserProfile uses this text, not the constant's name(), as the map key; e.g.
         * APPSFLYER_CAMPAIGN maps to "AppsFlyer: campaign".
         */
        public String getName() {
            return _name;
        }
    }

    private String userId;
    private String termsAcceptanceStatus;
    private String planType;
    private String productId;
    private String serviceId;

    private String appsflyerClickId;
    private String appsflyerMediaSource;
    private String appsflyerCampaign;

    /**
     * ユーザIDを設定
     * @param userId ユーザID
     */
    public void setUerId(String userId) {
        this.userId = userId;
    }

    /**
     * 利用規約の同意状況を設定
     * @param status 利用規約の同意状況
     */
    public void setTermsAcceptanceStatus(int status) {
        // Stored as text so getUserProfile can treat every field the same way; e.g. status 1
        // becomes "1" and -1 becomes "-1".
        this.termsAcceptanceStatus = String.valueOf(status);
    }

    /**
     * 料金プランを設定
     * @param planType 料金プラン
     */
    public void setPlanType(int planType) {
        this.planType = String.valueOf(planType);
    }

    /**
     * 商品IDを設定
     * @param productId 商品ID
     */
    public void setProductId(int productId) {
        this.productId = String.valueOf(productId);
    }

    /**
     * サービスIDを設定
     * @param serviceId サービスID
     */
    public void setServiceId(int serviceId) {
        this.serviceId = String.valueOf(serviceId);
    }

    /**
     * appsflyer アプリのインストールに繋がったClick ID
     * @param appsflyerClickId appsflyer アプリのインストールに繋がったClick ID
     */
    public void setAppsflyerClickId(String appsflyerClickId) {
        this.appsflyerClickId = appsflyerClickId;
    }

    /**
     * appsflyer アプリのインストールに繋がったinstallerID
     * @param appsflyerMediaSource appsflyer アプリのインストールに繋がったinstallerID
     */
    public void setAppsflyerMediaSource(String appsflyerMediaSource) {
        this.appsflyerMediaSource = appsflyerMediaSource;
    }

    /**
     * appsflyer アプリのインストールに繋がったcampaignID
     * @param appsflyerCampaign appsflyer アプリのインストールに繋がったcampaignID
     */
    public void setAppsflyerCampaign(String appsflyerCampaign) {
        this.appsflyerCampaign = appsflyerCampaign;
    }

    /**
     * Builds a new map on each call; HashMap keeps no insertion order, so callers must not rely on
     * the order of the checks below. E.g. after setPlanType(2) the map holds plan_type -> "2".
     */
    public HashMap<String, Object> getUserProfile() {
        // Values are typed Object, but every value put here is a String.
        HashMap<String, Object> params = new HashMap<String, Object>();

        if (StringUtil.isNotBlank(this.userId)) {
            params.put(Keys.USER_ID.getName(), this.userId);
        }

        if (StringUtil.isNotBlank(this.termsAcceptanceStatus)) {
            params.put(Keys.TERMS_ACCEPTANCE_STATUS.getName(), this.termsAcceptanceStatus);
        }

        if (StringUtil.isNotBlank(this.planType)) {
            params.put(Keys.PLAN_TYPE.getName(), this.planType);
        }

        if (StringUtil.isNotBlank(this.productId)) {
            params.put(Keys.PRODUCT_ID.getName(), this.productId);
        }

        if (StringUtil.isNotBlank(this.serviceId)) {
            params.put(Keys.SERVICE_ID.getName(), this.serviceId);
        }

        if (StringUtil.isNotBlank(this.appsflyerClickId)) {
            params.put(Keys.APPSFLYER_CLICK_ID.getName(), this.appsflyerClickId);
        }

        if (StringUtil.isNotBlank(this.appsflyerMediaSource)) {
            params.put(Keys.APPSFLYER_MEDIA_SOURCE.getName(), this.appsflyerMediaSource);
        }

        if (StringUtil.isNotBlank(this.appsflyerCampaign)) {
            params.put(Keys.APPSFLYER_CAMPAIGN.getName(), this.appsflyerCampaign);
        }

        TEST_LOG(params);
        return params;
    }

    private void TEST_LOG(HashMap<String, Object> params) {
    }
}
