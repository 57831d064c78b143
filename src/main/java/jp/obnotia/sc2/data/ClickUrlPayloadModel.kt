/*
 * Holds a click URL read from or written to the JSON key click_url.
 */
package jp.obnotia.sc2.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when click_url is absent, as it has no default.
 */
@Serializable
internal data class ClickUrlPayloadModel(
    @SerialName("click_url") val clickUrl: String
)
