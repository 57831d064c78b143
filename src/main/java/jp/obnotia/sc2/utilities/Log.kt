/*
 * A serializable record of one tracking log entry, with its creation time.
 */
package jp.obnotia.sc2.utilities

import kotlinx.serialization.Serializable

@Serializable
data class Log(
    val id: Long,
    val trackingType: String,
    val content: String,
    val createTime: Long
)
