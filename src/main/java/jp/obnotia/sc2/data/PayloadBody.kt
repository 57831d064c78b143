/*
 * Serializable payload whose properties are written under other JSON keys, such as app, vi and
 * schedule_id.
 */
package jp.obnotia.sc2.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so their keys may be absent when decoding.
 */
@Serializable
data class PayloadBody(
    val id: String,
    @SerialName("app")
    val appid: String,
    val pi: String? = null,
    @SerialName("vi")
    val visitorId: String,
    val mid: String,
    @SerialName(value = "schedule_id")
    val scheduleID: Int? = null,
    @SerialName("delivery_id")
    val deliveryId: String? = null,
)
