/*
 * Holds one ad campaign response, decoded from JSON with snake_case keys through
 * kotlinx.serialization and passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel form a pair that must handle fields in the same order: campaignId, ads,
 * campaignTitle, campaignGiftType, stampRally, prNotation. The ads list is written inline, each
 * element through its own writeToParcel, and rebuilt with the creator that parcelableCreator
 * supplies for AdsResponse.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdResponseModel(
    @SerialName("campaign_id") val campaignId: Long? = null,
    val ads: List<AdsResponse>? = null,
    @SerialName("campaign_title") val campaignTitle: String? = null,
    @SerialName("campaign_gift_type") var campaignGiftType: String? = null,
    @SerialName("stamp_rally") var stampRally: Boolean? = null,
    @SerialName("pr_notation") var prNotation: String? = null
): Parcelable {

    /* ---------- Parcelable ---------- */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        if (campaignId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(campaignId)
        }

        // 可変長Listをカスタム処理
        if (ads == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the elements so the reader knows how many to rebuild; two ads
            // give 1, 2, then both entries.
            parcel.writeInt(ads.size)
            ads.forEach { adsResponse ->
                adsResponse.writeToParcel(parcel, flags)
            }
        }

        // writeString encodes null by itself, so strings need no presence flag.
        parcel.writeString(campaignTitle)
        parcel.writeString(campaignGiftType)
        val stampRally = this.stampRally
        if (stampRally == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (stampRally) 1 else 0)
        }
        parcel.writeString(prNotation)
    }

    class Creator : Parcelable.Creator<AdResponseModel> {
        override fun createFromParcel(parcel: Parcel): AdResponseModel {
            // Any change to this read order must match writeToParcel, or every later field reads
            // the wrong bytes.
            val campaignId: Long? = if (parcel.readInt() == 0) null else parcel.readLong()

            val ads = if (parcel.readInt() != 0) {
                // リストサイズを読み込む
                val size = parcel.readInt()
                MutableList(size) {
                    parcelableCreator<AdsResponse>().createFromParcel(parcel)
                }
            } else null

            val campaignTitle: String? = parcel.readString()

            val campaignGiftType: String? = parcel.readString()

            // Flag 1 followed by value 0 decodes to false, while flag 0 gives null.
            val stampRally: Boolean? = if (parcel.readInt() != 0) parcel.readInt() != 0 else null

            val prNotation: String? = parcel.readString()

            return AdResponseModel(
                campaignId, ads, campaignTitle, campaignGiftType, stampRally, prNotation
            )
        }

        override fun newArray(size: Int): Array<AdResponseModel?> =
            arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdResponseModel> = Creator()
    }
}
