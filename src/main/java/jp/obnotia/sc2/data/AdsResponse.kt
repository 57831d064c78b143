package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @hide
 */
@Parcelize
@Serializable
data class AdsResponse(
    @SerialName("ads")
    val ads: Ads? = null,
    @SerialName("backend")
    val backend: String? = null,
    @SerialName("backend_id")
    val backendId: String? = null,
    @SerialName("tracking")
    val tracking: Tracking? = null,
    @SerialName("styles")
    val styles: AdsStyle? = null
) : Parcelable
