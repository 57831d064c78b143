/*
 * Holds campaign details decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * properties; every field defaults to null when its key is absent. The same model is Parcelable.
 * writeToParcel writes the fields in declaration order, and CREATOR.createFromParcel reads them
 * back in exactly that order, so the two must change together. Each nullable non-string field is
 * preceded by an int flag, 0 for null and 1 for present, so the reader knows whether a value
 * follows.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CampaignInfoResponseModel(
    @SerialName("campaign_banner_image_url")
    val campaignBannerImageUrl: String? = null,
    @SerialName("carry_out_end_date")
    val carryOutEndDate: String? = null,
    @SerialName("carry_out_start_date")
    val carryOutStartDate: String? = null,
    @SerialName("coupon_id")
    val couponId: Int? = null,
    @SerialName("coupon_image_url")
    val couponImageUrl: String? = null,
    val detail: String? = null,
    @SerialName("how_to_coupon")
    val howToCoupon: String? = null,
    val overview: String? = null,
    val notes: String? = null,
    val stores: HashMap<String, String>? = null,
    @SerialName("view_end_date")
    val viewEndDate: String? = null,
    @SerialName("limit_stamp_per_day")
    val limitStampPerDay: String? = null,
    @SerialName("view_start_date")
    val viewStartDate: String? = null,
    @SerialName("name_stores")
    val nameStores: String? = null,
    @SerialName("campaign_title")
    val campaignTitle: String? = null,
    val styles: DetailCampaignStyle? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.campaignBannerImageUrl)
        dest.writeString(this.carryOutEndDate)
        dest.writeString(this.carryOutStartDate)
        // For example, couponId = 5 writes 1 then 5, while null writes only 0.
        if (this.couponId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(couponId)
        }
        dest.writeString(this.couponImageUrl)
        dest.writeString(this.detail)
        dest.writeString(this.howToCoupon)
        dest.writeString(this.overview)
        dest.writeString(this.notes)
        // Layout is flag, size, then key/value pairs in the map's iteration order. For example,
        // {"a" to "x"} writes 1, 1, "a", "x". An empty map writes 1, 0 and is restored as an empty
        // map, not null.
        if (this.stores == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(stores.size)
            for (item in stores.entries) {
                dest.writeString(item.key)
                dest.writeString(item.value)
            }
        }
        dest.writeString(this.viewEndDate)
        dest.writeString(this.limitStampPerDay)
        dest.writeString(this.viewStartDate)
        dest.writeString(this.nameStores)
        dest.writeString(this.campaignTitle)
        if (styles == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Delegates to DetailCampaignStyle, whose own CREATOR must read the same layout back.
            styles.writeToParcel(
                dest,
                flags
            )
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CampaignInfoResponseModel> {
            override fun createFromParcel(source: Parcel): CampaignInfoResponseModel =
                CampaignInfoResponseModel(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt().run {
                        // The flag is consumed first; the second readInt runs only when the flag
                        // is nonzero, mirroring the writer.
                        if (this == 0) null else source.readInt()
                    },
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt().run {
                        if (this == 0) null else {
                            val size = source.readInt()
                            // Entries are read as written, without null checks
                            val map = HashMap<String?, String?>(size)
                            repeat(size) {
                                // Indexed assignment evaluates the key before the value, matching
                                // the key-then-value write order.
                                map[source.readString()] = source.readString()
                            }
                            // The cast is unchecked because of generic erasure, so no null check
                            // happens at runtime.
                            @Suppress("UNCHECKED_CAST")
                            (map as HashMap<String, String>)
                        }
                    },
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt().run {
                        if (this == 0) null else {
                            // Reads from the current parcel position, so styles must stay the last
                            // field in both methods.
                            DetailCampaignStyle.CREATOR.createFromParcel(
                                source
                            )
                        }
                    }
                )

            // Lets the framework allocate typed arrays when unparceling collections of this model.
            override fun newArray(size: Int): Array<CampaignInfoResponseModel?> =
                arrayOfNulls(size)
        }
    }
}
