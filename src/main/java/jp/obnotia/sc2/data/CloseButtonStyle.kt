package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the style of a close button.
 *
 * @property bgColor The background color of the close button.
 * @property textColor The color of the text displayed on the close button.
 */
@Parcelize
@Serializable
public data class CloseButtonStyle(
    @SerialName("bg_color") public val bgColor: String? = null,
    @SerialName("text_color") public val textColor: String? = null
) : Parcelable
