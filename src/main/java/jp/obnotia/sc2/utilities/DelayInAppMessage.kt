/*
 * Serializable record that pairs a Long showTime with the list of integer message ids it carries.
 */
package jp.obnotia.sc2.utilities

import kotlinx.serialization.Serializable

@Serializable
data class DelayInAppMessage(
    val showTime: Long,
    val messageIds: List<Int>
)
