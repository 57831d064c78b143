package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Style of an ad: its close button.
 */
@Parcelize
@Serializable
data class AdsStyle(
    @SerialName("close_button") val closeButton: CustomStyle? = null
) : Parcelable
