/*
 * Serializable record that ties a visitorId string to a mutable ArrayList of DelayInAppMessage
 * entries.
 */
package jp.obnotia.sc2.utilities

import kotlinx.serialization.Serializable

@Serializable
data class DelayMessageSetting(
    val visitorId: String,
    val delayInAppMessages: ArrayList<DelayInAppMessage>
)
