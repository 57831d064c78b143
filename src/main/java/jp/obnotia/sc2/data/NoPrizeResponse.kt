/*
 * Holds the style and settings for the screen shown when no coupon can be obtained. It is decoded
 * from JSON with kotlinx.serialization, where the image and button fields use snake_case keys, and
 * is passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order. Each nullable non-string field is preceded by a 1/0
 * presence flag.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmField

/**
 * 取得できるクーポンがない場合に表示するスタイル情報を保持するデータクラス
 */
@Serializable
data class NoPrizeResponse(
    val title: String? = null,
    @SerialName("image_url")
    val imageUrl: String? = null,
    @SerialName("list_coupon_button")
    var listCouponButton: CustomStyle? = null,
    @SerialName("campaign_button")
    var campaignButton: CustomStyle? = null,
    @SerialName("close_button")
    val closeButton: CustomStyle? = null,
    var loginRequired: Boolean? = null,
    var campaignId: Long? = null,
    var couponListButtonText: String? = null,
    var couponListButtonDescription: String? = null,
    var storeId: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoPrizeResponse> =
            object : Parcelable.Creator<NoPrizeResponse> {
                // Reads fields in exactly the order writeToParcel wrote them, and a flag of 0
                // gives null without reading a value. For example, loginRequired = false is
                // written as 1 then 0 and is read back as false, not null.
                override fun createFromParcel(parcel: Parcel) = NoPrizeResponse(
                    title = parcel.readString(),
                    imageUrl = parcel.readString(),
                    listCouponButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(
                        parcel
                    ),
                    campaignButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(
                        parcel
                    ),
                    closeButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(
                        parcel
                    ),
                    loginRequired = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    campaignId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    couponListButtonText = parcel.readString(),
                    couponListButtonDescription = parcel.readString(),
                    storeId = parcel.readString()
                )

                // Used by Parcel when reading arrays of this type, and every slot starts as null.
                override fun newArray(size: Int): Array<NoPrizeResponse?> = arrayOfNulls(size)
            }
    }

    override fun describeContents() = 0

    /**
     * Nested CustomStyle objects are written inline into the same parcel, so CustomStyle's reader
     * must consume exactly what its writer emits.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title)
        writeString(imageUrl)
        // writeInt returns Unit, which is non-null, so the elvis branch writes 0 only when the
        // field itself is null.
        listCouponButton?.let { writeInt(1); it.writeToParcel(parcel, flags) }
            ?: writeInt(0)
        campaignButton?.let { writeInt(1); it.writeToParcel(parcel, flags) }
            ?: writeInt(0)
        closeButton?.let { writeInt(1); it.writeToParcel(parcel, flags) }
            ?: writeInt(0)
        // The Boolean takes two ints: the presence flag, then 1 for true or 0 for false.
        loginRequired?.let { writeInt(1); writeInt(if (it) 1 else 0) }
            ?: writeInt(0)
        campaignId?.let { writeInt(1); writeLong(it) }
            ?: writeInt(0)
        // Strings carry no flag because Parcel.writeString and readString handle null themselves.
        writeString(couponListButtonText)
        writeString(couponListButtonDescription)
        writeString(storeId)
    }
}
