/*
 * Serializable container that ties a visitor and a settings ID to per-message statistics.
 */
package jp.obnotia.sc2.utilities

import kotlinx.serialization.Serializable

@Serializable
data class Statistical(
    val visitorId: String,
    var settingsID: String,
    val statisticalData: ArrayList<MessageStatistical>
)
