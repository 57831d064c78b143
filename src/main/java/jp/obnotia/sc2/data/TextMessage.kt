/*
 * Holds an optional header and body text with their colors, serializable under snake_case keys and
 * parcelable between Android components.
 */
package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any key absent from serialized input decodes as null instead of
 * failing.
 */
@Parcelize
@Serializable
data class TextMessage(
    @SerialName("text_header") val textHeader: String? = null,
    @SerialName("text_header_color") val textHeaderColor: String? = null,
    @SerialName("text_body") val textBody: String? = null,
    @SerialName("text_body_color") val textBodyColor: String? = null
) : Parcelable
