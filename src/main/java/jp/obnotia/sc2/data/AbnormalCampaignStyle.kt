/*
 * Describes the colours and button styles of an abnormal-campaign screen, read from JSON through
 * kotlinx.serialization under snake_case keys and passed between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in the same order,
 * or every later field reads the wrong bytes. Each nullable object field is written as an int flag
 * followed by that object only when the flag is 1. The three colour strings are written directly.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key missing from the JSON leaves its property null through the default values.
 */
@Serializable
data class AbnormalCampaignStyle (
    @SerialName("close_button")
    val closeButton: CustomStyle? = null,
    @SerialName("campaign_button")
    val campaignButton: CustomStyle? = null,
    @SerialName("list_coupon_button")
    var listCouponButton: CustomStyle? = null,
    @SerialName("title_text_color")
    var titleTextColor: String? = null,
    @SerialName("body_text_color")
    var bodyTextColor: String? = null,
    @SerialName("count_down_text_color")
    var countDownTextColor: String? = null,
    @SerialName("use_now_button")
    var useNowButton: CustomStyle? = null,
    @SerialName("list_ticket_button")
    var listTicketButton: CustomStyle? = null,
    @SerialName("no_prize")
    var noPrize: NoPrizeResponse? = null
) : Parcelable {

    /**
     * Zero means no file descriptors or other special objects are flagged in this parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, if closeButton is null and campaignButton is set, the parcel starts with 0,
     * then 1, then campaignButton's own bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (closeButton != null) {
            parcel.writeInt(1)
            closeButton.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }

        if (campaignButton != null) {
            parcel.writeInt(1)
            campaignButton.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }

        if (listCouponButton != null) {
            parcel.writeInt(1)
            listCouponButton!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }

        // writeString accepts null, so the colours need no presence flag.
        parcel.writeString(titleTextColor)
        parcel.writeString(bodyTextColor)
        parcel.writeString(countDownTextColor)

        if (useNowButton != null) {
            parcel.writeInt(1)
            useNowButton!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }

        if (listTicketButton != null) {
            parcel.writeInt(1)
            listTicketButton!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }

        if (noPrize != null) {
            parcel.writeInt(1)
            noPrize!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AbnormalCampaignStyle> = Creator()
    }

    class Creator : Parcelable.Creator<AbnormalCampaignStyle> {
        /**
         * Kotlin evaluates named arguments in the order written, so each readInt flag is consumed
         * right before the object it guards.
         */
        override fun createFromParcel(parcel: Parcel): AbnormalCampaignStyle {
            return AbnormalCampaignStyle(
                closeButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                campaignButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                listCouponButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                titleTextColor = parcel.readString(),
                bodyTextColor = parcel.readString(),
                countDownTextColor = parcel.readString(),
                useNowButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                listTicketButton = if (parcel.readInt() == 0) null else CustomStyle.CREATOR.createFromParcel(parcel),
                noPrize = if (parcel.readInt() == 0) null else NoPrizeResponse.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Returns an empty array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<AbnormalCampaignStyle?> {
            return arrayOfNulls(size)
        }
    }

}
