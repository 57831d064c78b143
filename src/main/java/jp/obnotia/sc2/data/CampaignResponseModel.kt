/*
 * Holds one campaign record decoded from JSON by kotlinx.serialization and passes it between
 * Android components through a hand-written Parcelable implementation. A Parcel stores values
 * without field names, so writeToParcel and Creator.createFromParcel must handle the fields in
 * exactly the same order, and that order is the order of the constructor parameters. Each nullable
 * non-string value is preceded by a 0/1 presence flag, each list also by its size, and nested
 * objects write and read their own contents. Adding, removing or reordering a property means
 * changing both methods in step, or every value after that point is misread.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null except isBeforeGetCoupon, which defaults to false, so JSON keys
 * that are absent still decode. Properties without SerialName, such as startCampaignTime, are
 * matched by their Kotlin name.
 */
@Serializable
data class CampaignResponseModel(
    var body: String? = null,
    @SerialName("campaign_id") val campaignId: Long? = null,
    @SerialName("coupon_image_url")var couponImageUrl: String? = null,
    @SerialName("image_stamp_url")var imageStampUrl: String? = null,
    @SerialName("limit_stamp") var limitStamp: Int? = null,
    @SerialName("limit_stamp_per_day") val limitStampPerDay: Int? = null,
    @SerialName("stamp_count") var stampCount: Int? = null,
    val status: String? = null,
    var title: String? = null,
    @SerialName("view_end_date") val viewEndDate: String? = null,
    @SerialName("view_start_date") val viewStartDate: String? = null,
    @SerialName("store_name") val storeName: String? = null,
    val description: String? = null,
    @SerialName("coupon_receive") var couponReceive: CouponReceive? = null,
    @SerialName("winner_limit_count") val winnerLimitCount: Int? = null,
    val ads: List<AdsResponse>? = null,
    @SerialName("campaign_title") val campaignTitle: String? = null,
    @SerialName("campaign_duration") var campaignDuration: String? = null,
    var styles: CampaignStyle? = null,
    @SerialName("abnormal_styles") var abnormalStyles: AbnormalCampaignStyle? = null,
    @SerialName("carry_out_start_date") var carryOutStartDate: String? = null,
    @SerialName("origin_carry_out_start_date") var originCarryOutStartDate: String? = null,
    @SerialName("time_left") var timeLeft: Long? = null,
    var startCampaignTime: Long? = null,
    @SerialName("campaign_gift_type") var campaignGiftType: String? = null,
    @SerialName("stamp_rally") var stampRally: Boolean? = null,
    @SerialName("abnormal_list_coupon_button_text") var textAbnormalListCoupon: String? = null,
    @SerialName("store_id") var storeId: String? = null,
    @SerialName("coupon_list_button_text") var couponListButtonText: String? = null,
    @SerialName("coupon_list_button_description") var couponListButtonDescription: String? = null,
    @SerialName("login_required") var loginRequired: Boolean? = null,
    var coupons: List<CouponModel>? = null,
    @SerialName("in_day") var inDay: Boolean? = null,
    @SerialName("abnormal_before_get_coupon") var isBeforeGetCoupon: Boolean = false,
) : Parcelable {
    // Returns 0 because the flattened fields contain no file descriptors.
    override fun describeContents(): Int = 0

    // Nullable non-string values are preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings need no presence flag because Parcel.writeString accepts null and readString
        // gives null back.
        parcel.writeString(body)
        // The property is copied into a local so the null check can smart-cast it. Kotlin will not
        // smart-cast var properties such as limitStamp, so the same pattern is used for all of
        // them.
        val campaignId = this.campaignId
        if (campaignId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(campaignId)
        }
        parcel.writeString(couponImageUrl)
        parcel.writeString(imageStampUrl)
        val limitStamp = this.limitStamp
        if (limitStamp == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(limitStamp)
        }
        val limitStampPerDay = this.limitStampPerDay
        if (limitStampPerDay == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(limitStampPerDay)
        }
        val stampCount = this.stampCount
        if (stampCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(stampCount)
        }
        parcel.writeString(status)
        parcel.writeString(title)
        parcel.writeString(viewEndDate)
        parcel.writeString(viewStartDate)
        parcel.writeString(storeName)
        parcel.writeString(description)
        val couponReceive = this.couponReceive
        if (couponReceive == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // The nested object writes its fields right after the flag, and the reader rebuilds it
            // at that point with parcelableCreator<CouponReceive>().
            couponReceive.writeToParcel(parcel, flags)
        }
        val winnerLimitCount = this.winnerLimitCount
        if (winnerLimitCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(winnerLimitCount)
        }
        val ads = this.ads
        if (ads == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // The size comes before the elements so the reader knows how many to read. Two ads
            // give 1, 2, then each ad's own data. A present empty list gives 1, 0 and reads back
            // as an empty list, not null.
            parcel.writeInt(ads.size)
            for (ads1 in ads) {
                ads1.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(campaignTitle)
        parcel.writeString(campaignDuration)
        val styles = this.styles
        if (styles == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            styles.writeToParcel(parcel, flags)
        }
        val abnormalStyles = this.abnormalStyles
        if (abnormalStyles == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            abnormalStyles.writeToParcel(parcel, flags)
        }
        parcel.writeString(carryOutStartDate)
        parcel.writeString(originCarryOutStartDate)
        val timeLeft = this.timeLeft
        if (timeLeft == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(timeLeft)
        }
        val startCampaignTime = this.startCampaignTime
        if (startCampaignTime == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(startCampaignTime)
        }
        parcel.writeString(campaignGiftType)
        val stampRally = this.stampRally
        if (stampRally == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // A Boolean becomes a flag followed by an int: null writes 0, true writes 1, 1, and
            // false writes 1, 0.
            parcel.writeInt(if (stampRally) 1 else 0)
        }
        parcel.writeString(textAbnormalListCoupon)
        parcel.writeString(storeId)
        parcel.writeString(couponListButtonText)
        parcel.writeString(couponListButtonDescription)
        val loginRequired = this.loginRequired
        if (loginRequired == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (loginRequired) 1 else 0)
        }
        val coupons = this.coupons
        // This is the same flag, size and elements layout as ads, written as a when instead of an
        // if.
        when (coupons) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(coupons.size)
                for (coupon in coupons) {
                    coupon.writeToParcel(parcel, flags)
                }
            }
        }
        val inDay = this.inDay
        if (inDay == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (inDay) 1 else 0)
        }
        // The property is non-nullable, so it is written as one int with no presence flag, and it
        // must stay the last value written.
        parcel.writeInt(if (isBeforeGetCoupon) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CampaignResponseModel> = Creator()
    }

    class Creator : Parcelable.Creator<CampaignResponseModel> {
        /**
         * Arguments are passed by position and Kotlin evaluates them left to right. Each readInt()
         * == 0 check therefore uses up the presence flag before the value is read, matching the
         * order in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): CampaignResponseModel {
            return CampaignResponseModel(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // parcelableCreator from kotlinx.parcelize finds the CREATOR of the reified
                    // type, which mirrors the inline write at couponReceive.
                    parcelableCreator<CouponReceive>().createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) null else parcel.readInt(),
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        // Reads the element count written before the ads. That count sets the
                        // ArrayList's starting capacity and limits the loop, so each iteration
                        // reads exactly one serialized AdsResponse.
                        val readInt = parcel.readInt()
                        val arrayList = ArrayList<AdsResponse>(readInt)
                        var i = 0
                        while (i < readInt) {
                            arrayList.add(parcelableCreator<AdsResponse>().createFromParcel(parcel))
                            i++
                        }
                        arrayList
                    }
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // Reads the styles through CampaignStyle's own CREATOR, matching
                    // styles.writeToParcel.
                    CampaignStyle.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) null else {
                    AbnormalCampaignStyle.CREATOR.createFromParcel(parcel)
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                when (parcel.readInt()) {
                    // A flag of 0 gives null; otherwise the next int gives the value, and any
                    // nonzero int counts as true.
                    0 -> null
                    else -> parcel.readInt() != 0
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt() != 0
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        // The coupons use the same count-then-elements layout as ads, but each one
                        // is built through CouponModel.CREATOR.
                        val readInt = parcel.readInt()
                        val arrayList = ArrayList<CouponModel>(readInt)
                        var i = 0
                        while (i < readInt) {
                            arrayList.add(CouponModel.CREATOR.createFromParcel(parcel))
                            i++
                        }
                        arrayList
                    }
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt() != 0
                },
                parcel.readInt() != 0
            )
        }

        /**
         * Android uses this to make typed arrays when reading arrays of this Parcelable. The slots
         * start as null and are filled by createFromParcel.
         */
        override fun newArray(i: Int): Array<CampaignResponseModel?> {
            return arrayOfNulls(i)
        }
    }
}
