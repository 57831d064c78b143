/*
 * Serializable per-message display counters: total, daily, image index, and the last counting
 * date.
 */
package jp.obnotia.sc2.utilities

import kotlinx.serialization.Serializable

@Serializable
data class MessageStatistical(
    val messageId: Int,
    var displayTotalCount: Int,
    var displayDailyCount: Int,
    var displayImageIndex: Int,
    var lastCountingDate: Long?
)
