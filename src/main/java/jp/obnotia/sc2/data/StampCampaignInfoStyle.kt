/*
 * Holds optional style settings for parts of a stamp campaign screen. kotlinx.serialization builds
 * it from JSON with snake_case keys, and it is passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must walk the six fields in the same order, because a
 * Parcel carries no field names.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName maps a JSON key to a property. The null defaults leave a property null when its
 * key is missing.
 */
@Serializable
public data class StampCampaignInfoStyle(
    @SerialName("campaign_explain")
    var campaignExplain: CustomStyle? = null,
    @SerialName("campaign_button")
    var campaignButton: CustomStyle? = null,
    @SerialName("home_button")
    var homeButton: CustomStyle? = null,
    @SerialName("list_coupon_button")
    var listCouponButton: CustomStyle? = null,
    @SerialName("count_down_text_color")
    var countDownTextColor: String? = null,
    @SerialName("use_now_button")
    var useNowButton: CustomStyle? = null,
) : Parcelable {
    /**
     * Zero tells Android the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable CustomStyle is written as a presence flag, 1 or 0, followed by the style's own
     * data only when the flag is 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy lets Kotlin smart-cast the mutable property to non-null.
        val campaignExplain = campaignExplain
        if (campaignExplain == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            campaignExplain.writeToParcel(parcel, flags)
        }

        val campaignButton = campaignButton
        if (campaignButton == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            campaignButton.writeToParcel(parcel, flags)
        }

        val homeButton = homeButton
        if (homeButton == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            homeButton.writeToParcel(parcel, flags)
        }

        val listCouponButton = listCouponButton
        if (listCouponButton == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            listCouponButton.writeToParcel(parcel, flags)
        }

        // writeString records null itself, so this field needs no flag.
        parcel.writeString(countDownTextColor)

        val useNowButton = useNowButton
        if (useNowButton == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            useNowButton.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StampCampaignInfoStyle> {
            // Reads follow the write order exactly. For example, if campaignExplain was null, the
            // first int read is 0, so the next readInt is campaignButton's flag.
            override fun createFromParcel(parcel: Parcel): StampCampaignInfoStyle {
                return StampCampaignInfoStyle(
                    campaignExplain = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                    campaignButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                    homeButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                    listCouponButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                    countDownTextColor = parcel.readString(),
                    useNowButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                )
            }

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<StampCampaignInfoStyle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
