/*
 * Holds one ad entry decoded from JSON whose snake_case keys are mapped by SerialName, and can be
 * passed between Android components as a Parcelable.
 */
package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON that omits any key still decodes and leaves that
 * property null.
 */
@Parcelize
@Serializable
data class Ads(
    @SerialName("ads_type")
    val adsType: String? = null,
    val id: Int? = null,
    val link: String? = null,
    val size: Size? = null,
    val type: Int? = null,
    @SerialName("endcard_url")
    val endcardUrl: String? = null,
) : Parcelable
