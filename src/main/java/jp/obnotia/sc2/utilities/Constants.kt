/*
 * Holds compile-time string constants for the SDK: endpoint URLs built from a protocol, a domain
 * switched between production and development, and an API path, plus a log tag, a version string
 * and storage key names. Every URL is a const template, so the whole set is resolved at compile
 * time from whichever domain DOMAIN names.
 */
package jp.obnotia.sc2.utilities

class Constants {
    companion object {
        /**
         * These parts must stay const val, since a template made only of const values is itself a
         * constant, and every URL below depends on that.
         */
        private const val PROTOCOL = "https"

        private const val PROD_DOMAIN = "api.vendor.example"
        private const val DEV_DOMAIN = "dev.vendor.example"

        // environment setting
        // If you want to change the environment,
        // Please modify the value of the constant DOMAIN
        // PROD or DEV
        private const val DOMAIN = PROD_DOMAIN

        private const val API_VERSION = "v1"

        // API end point
        const val API_URL_CUSTOM_EVENT = "$PROTOCOL://$DOMAIN/api/$API_VERSION/custom-event-detection"

        /**
         * Each URL is the protocol, then DOMAIN, then /api/v1/ and the endpoint path,
         * campaign-info here; switching DOMAIN to DEV_DOMAIN changes every one of them at once.
         */
        const val API_URL_CAMPAIGN_INFO = "$PROTOCOL://$DOMAIN/api/v1/campaign-info"

        const val API_URL_DEVICE = "$PROTOCOL://$DOMAIN/api/v1/device"
        const val API_URL_BEACON = "$PROTOCOL://$DOMAIN/api/v1/beacon"
        const val API_URL_BEACON_BLE = "$PROTOCOL://$DOMAIN/api/v1/beacon/ble"
        const val API_URL_ADS = "$PROTOCOL://$DOMAIN/api/v1/get-ads"
        const val API_URL_CAMPAIGN_POPUP = "$PROTOCOL://$DOMAIN/api/v1/campaign-popup"
        const val API_URL_DEVICE_HISTORY = "$PROTOCOL://$DOMAIN/api/v1/delivery_history"

        const val API_SET_USER_PROFILE = "$PROTOCOL://$DOMAIN/api/v1/set_user_profile"
        const val API_REGISTER_DEVICE_AND_ADS =
            "$PROTOCOL://$DOMAIN/api/v1/register-device-and-get-ads"
        const val API_REGISTER_DEVICE_AND_CAMPAIGN_POPUP =
            "$PROTOCOL://$DOMAIN/api/v1/register-device-and-campaign-popup"
        const val API_URL_IN_APP_MESSAGE_SETTING =
            "$PROTOCOL://$DOMAIN/api/v1/in-app-messages/setting"
        const val API_URL_IN_APP_MESSAGE_TRACKING =
            "$PROTOCOL://$DOMAIN/api/v1/in-app-messages/tracking"

        const val API_URL_REPORT = "$PROTOCOL://$DOMAIN/api/v1/ev"
        const val API_URL_TRACKING = "$PROTOCOL://$DOMAIN/api/v1/ev/tracking"

        // スタンプ情報取得
        const val API_URL_STAMP_CAMPAIGN_INFO = "$PROTOCOL://$DOMAIN/api/v1/stamp-campaign-info"
        // スタンプ押した情報
        const val API_URL_GET_STAMP_BY_VISITOR = "$PROTOCOL://$DOMAIN/api/v1/get-stamp-by-visitor"
        const val API_UPDATE_TICKET_STATUS = "$PROTOCOL://$DOMAIN/api/v1/my-ticket"

        const val API_URL_CAMPAIGN_AND_STAMP_INFO = "$PROTOCOL://$DOMAIN/api/v1/campaign-and-stamp-info"

        const val BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
        const val LOG_TAG = "SC2-PN-SDK"

        const val SDK_VERSION = "1.2.1"

        /**
         * Lookups match on the key strings, and several differ from their constant names, such as
         * ADVERTISING_ID for PREFERENCE_KEY_AD_ID; changing a string stops this constant finding
         * values saved under the old one.
         */
        const val PREFERENCE_KEY_APP_KEY = "APP_KEY"
        const val PREFERENCE_KEY_FCM_TOKEN = "FCM_TOKEN"
        const val PREFERENCE_KEY_MID = "MID"
        const val PREFERENCE_KEY_VISITOR_ID = "VISITOR_ID"
        const val PREFERENCE_KEY_USE_ADS_ID = "USE_ADS_ID"
        const val PREFERENCE_KEY_USER_REQUEST = "USER_REQUEST"
        const val PREFERENCE_KEY_USER_REQUEST_OPTIONS = "USER_REQUEST_OPTIONS"
        const val PREFERENCE_KEY_AD_ID = "ADVERTISING_ID"
        const val PREFERENCE_KEY_ENABLED_CONNECTIVITY = "ENABLED_CONNECTIVITY"
        const val PREFERENCE_KEY_ENABLED_API = "ENABLED_API"
        const val PREFERENCE_KEY_ENABLED_AD_TRACKING = "ENABLED_AD_TRACKING"
        const val PREFERENCE_KEY_NEED_SYNC_PROFILE = "KEY_NEED_SYNC_PROFILE"
        const val PREFERENCE_KEY_LAST_TIME_SETTING_IN_APP_MESSAGING =
            "LAST_TIME_IN_APP_MESSAGE_SETTING"
        const val PREFERENCE_KEY_CACHE_INIT_PARAMETER = "INIT_PARAMETER"

        const val PREFERENCE_KEY_GACHA_URL = "GACHA_URL"
    }
}
