/*
 * Reads SDK identifiers, tokens and settings from Repository on every access, so values stored
 * later show up at once; only sdkVersion is a fixed string.
 */
package jp.obnotia.sc2.tracking

import jp.obnotia.sc2.repository.Repository

/**
 * Management class for SDK information.
 */
class SdkInfo(repository: Repository) {
    private val repository: Repository

    init {
        this.repository = repository
    }

    val appKeyId get() = repository.get("APP_KEY", "")

    val visitorId get() = repository.get("VISITOR_ID", "")

    val mid get() = repository.get("MID", "")

    val fcmToken get() = repository.get("FCM_TOKEN", "")

    val sdkVersion get() = "1.2.1"

    val adPermission get() = repository.get("ENABLED_AD_TRACKING", true)

    val isUseAdsID get() = repository.get("USE_ADS_ID", false)

    /**
     * Gives 0L when no time for the in-app message setting call has been stored.
     */
    val lastTimeCallInAppMessageSetting get() = repository.get("LAST_TIME_IN_APP_MESSAGE_SETTING", 0L)
}
