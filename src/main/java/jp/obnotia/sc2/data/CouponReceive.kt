/*
 * Carries one coupon's data, decoded from JSON and passable between Android components as a
 * Parcelable.
 */
package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON that lacks a key still decodes; couponExpiration is
 * kept as a plain string.
 */
@Parcelize
@Serializable
public data class CouponReceive(
    val code: String? = null,
    val id: Int? = null,
    @SerialName(value = "image_url")
    val imageUrl: String? = null,
    val name: String? = null,
    val title: String? = null,
    val body: String? = null,
    @SerialName(value = "coupon_expiration")
    val couponExpiration: String? = null
) : Parcelable
