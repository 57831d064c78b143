/*
 * Tracking event names, each paired with the lowercase string held in value.
 */
package jp.obnotia.sc2.utilities

enum class TrackingEvent(val value: String) {
    APP_START("app_start"),
    ADS_DISPLAY("ads_display"),
    ADS_CLICK("ads_click"),
    ADS_END("ads_end"),
    ADS_SKIP("ads_skip"),
    SCREEN_DISPLAY("screen_display"),
    COUPON_GET("coupon_get");
}
