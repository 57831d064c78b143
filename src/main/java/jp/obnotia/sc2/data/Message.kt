/*
 * Serializable message record holding display limits, schedule, trigger and images; every field
 * defaults to null, so absent keys still decode.
 */
package jp.obnotia.sc2.data

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val background_color: String? = null,
    val campaign_name: String? = null,
    val daily_display_limit: Int? = null,
    val end_time: String? = null,
    val event_name: String? = null,
    val id: Int? = null,
    val images: List<ImageMessage>? = null,
    val start_time: String? = null,
    val template_type: String? = null,
    val total_display_limit: Int? = null,
    val trigger_type: String? = null
)
