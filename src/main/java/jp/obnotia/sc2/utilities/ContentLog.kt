/*
 * Serializable record of one button event; campaignId may be null.
 */
package jp.obnotia.sc2.utilities

@kotlinx.serialization.Serializable
data class ContentLog(
    val buttonId: String,
    val timestamp: String,
    val visitorId: String,
    val campaignId: Long?
)
