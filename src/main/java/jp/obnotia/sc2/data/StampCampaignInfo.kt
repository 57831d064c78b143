/*
 * Holds one campaign record that kotlinx.serialization decodes from JSON, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes every field in one fixed order.
 * Nullable numbers, booleans, nested objects and the coupon list are each preceded by an int flag
 * (1 present, 0 absent). Strings are written directly. Creator.createFromParcel reads the same
 * sequence back in the same order. Adding, removing, reordering or retyping a field must therefore
 * be done identically in both methods, or every later value is read from the wrong position.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StampCampaignInfo(
    @SerialName("campaign_id")
    val campaignId: Long? = null,
    @SerialName("coupon_id")
    val couponId: Int? = null,
    @SerialName("coupon_image_url")
    var couponImageUrl: String? = null,
    @SerialName("stamp_count")
    var stampCount: Int? = null,
    @SerialName("stamp_image_url")
    var stampImageUrl: String? = null,
    var status: String? = null,
    val text: String? = null,
    var title: String? = null,
    var body: String? = null,
    @SerialName("limit_stamp")
    var limitStamp: Int? = null,
    @SerialName("campaign_explain")
    var campaignExplain: CampaignNote? = null,
    @SerialName("campaign_title")
    var campaignTitle: String? = null,
    @SerialName("campaign_duration")
    var campaignDuration: String? = null,
    @SerialName("stamp_count_text")
    var stampCountText: String? = null,
    @SerialName("receive_coupon_text")
    var receiveCouponText: String? = null,
    @SerialName("coupon_duration")
    var couponDuration: String? = null,
    var styles: StampCampaignInfoStyle? = null,
    @SerialName("carry_out_start_date")
    var carryOutStartDate: String? = null,
    @SerialName("origin_carry_out_start_date")
    var originCarryOutStartDate: String? = null,
    @SerialName("time_left")
    var timeLeft: Long? = null,
    var startCampaignTime: Long? = null,
    @SerialName("campaign_gift_type")
    var campaignGiftType: String? = null,
    @SerialName("list_coupon")
    var listCoupon: List<Ticket>? = null,
    @SerialName("stamp_rally")
    var stampRally: Boolean? = null,
    @SerialName("no_stamp_before_get_status_text")
    var noStampBeforeGetStatusText: String? = null,
    @SerialName("no_stamp_send_coupon_note")
    var noStampSendCouponNote: String? = null,
    @SerialName("no_stamp_history_title") var noStampHistoryTitle: String? = null,
    @SerialName("no_stamp_history_note") var noStampHistoryNote: String? = null,
    @SerialName("coupon_count")
    var couponCount: Int? = null,
    @SerialName("coupon_list_button_text")
    var couponListButtonText: String? = null,
    @SerialName("coupon_list_button_description")
    var couponListButtonDescription: String? = null,
    @SerialName("login_required")
    var loginRequired: Boolean? = null,
    @SerialName("abnormal_styles")
    var abnormalStyles: AbnormalCampaignStyle? = null,
    @SerialName("in_day")
    var inDay: Boolean? = null,
    @SerialName("campaign_detail")
    var campaignDetail: CampaignInfoResponseModel? = null
) : Parcelable
{
    // Returns 0, declaring that the parcel carries no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0;
    }

    // The flag-then-value layout is needed because Parcel has no null form for primitives.
    // createFromParcel reads the flag first to decide whether a value follows.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, campaignId = 42 writes int 1 then long 42, while null writes only int 0.
        // The reader therefore consumes one or two slots depending on the flag.
        if (this.campaignId != null){
            parcel?.writeInt(1)
            parcel?.writeLong(this.campaignId)
        }else{
            parcel?.writeInt(0)
        }
        if (this.couponId != null){
            parcel?.writeInt(1)
            parcel?.writeInt(this.couponId)
        }else{
            parcel?.writeInt(0)
        }
        // No flag is written here because Parcel.writeString accepts null and readString returns
        // it. The nullable string fields round-trip without extra bookkeeping.
        parcel?.writeString(this.couponImageUrl)
        if (this.stampCount != null){
            parcel?.writeInt(1)
            parcel?.writeInt(this.stampCount!!)
        }else{
            parcel?.writeInt(0)
        }
        parcel?.writeString(this.stampImageUrl)
        parcel?.writeString(this.status)
        parcel?.writeString(this.text)
        parcel?.writeString(this.title)
        parcel?.writeString(this.body)
        if (this.limitStamp != null){
            parcel?.writeInt(1)
            parcel?.writeInt(this.limitStamp!!)
        }else{
            parcel?.writeInt(0)
        }
        // The nested object writes its own fields inline after the flag. CampaignNote.CREATOR must
        // read exactly what CampaignNote.writeToParcel writes, or the fields after it shift.
        if(this.campaignExplain != null){
            parcel?.writeInt(1)
            this.campaignExplain!!.writeToParcel(parcel, flags)
        }else{
            parcel?.writeInt(0)
        }

        parcel?.writeString(this.campaignTitle)
        parcel?.writeString(this.campaignDuration)
        parcel?.writeString(this.stampCountText)
        parcel?.writeString(this.receiveCouponText)
        parcel?.writeString(this.couponDuration)
        // Same flag-then-inline layout as campaignExplain, paired with
        // StampCampaignInfoStyle.CREATOR on the read side.
        if (this.styles != null) {
            parcel?.writeInt(1)
            this.styles!!.writeToParcel(parcel, flags)
        } else {parcel?.writeInt(0)}

        parcel?.writeString(this.carryOutStartDate)
        parcel?.writeString(this.originCarryOutStartDate)
        // timeLeft and startCampaignTime are Longs, so each is written as an int flag followed by
        // writeLong. They must be read back with readLong.
        if (this.timeLeft != null) {
            parcel?.writeInt(1)
            parcel?.writeLong(this.timeLeft!!)
        } else {parcel?.writeInt(0)}
        if (this.startCampaignTime != null) {
            parcel?.writeInt(1)
            parcel?.writeLong(this.startCampaignTime!!)
        } else {parcel?.writeInt(0)}

        parcel?.writeString(this.campaignGiftType)

        // The list is written as flag, size, then each Ticket inline. For two tickets that is 1,
        // 2, ticket0 fields, ticket1 fields. An empty list writes 1, 0 and comes back as an empty
        // list, not null.
        if (this.listCoupon != null){
            parcel?.writeInt(1)
            parcel?.writeInt(this.listCoupon!!.size)
            for (item in this.listCoupon!!) {
                item.writeToParcel(parcel, flags)
            }
        } else {parcel?.writeInt(0)}

        // A Boolean takes two ints: the presence flag, then 1 or 0 for the value. So true gives
        // 1,1, false gives 1,0 and null gives a single 0.
        if(this.stampRally != null){
            parcel?.writeInt(1)
            parcel?.writeInt(if (this.stampRally!!) 1 else 0)
        }else{parcel?.writeInt(0)}

        parcel?.writeString(this.noStampBeforeGetStatusText)
        parcel?.writeString(this.noStampSendCouponNote)
        parcel?.writeString(this.noStampHistoryTitle)
        parcel?.writeString(this.noStampHistoryNote)
        if (this.couponCount != null){
            parcel?.writeInt(1)
            parcel?.writeInt(this.couponCount!!)
        } else{parcel?.writeInt(0)}
        parcel?.writeString(this.couponListButtonText)
        parcel?.writeString(this.couponListButtonDescription)
        if (this.loginRequired != null) {
            parcel?.writeInt(1)
            parcel?.writeInt(if (this.loginRequired!!) 1 else 0)
        } else {parcel?.writeInt(0)}

        // abnormalStyles is paired with AbnormalCampaignStyle.CREATOR on the read side.
        if (this.abnormalStyles != null){
            parcel?.writeInt(1)
            this.abnormalStyles!!.writeToParcel(parcel,flags)
        } else{parcel?.writeInt(0)}

        if (this.inDay != null) {
            parcel?.writeInt(1)
            parcel?.writeInt(if (this.inDay!!) 1 else 0)
        } else {parcel?.writeInt(0)}

        // campaignDetail is the last value written. It must stay the last value read in
        // createFromParcel.
        if (this.campaignDetail != null){
            parcel?.writeInt(1)
            this.campaignDetail!!.writeToParcel(parcel, flags)
        } else {parcel?.writeInt(0)}

    }

    // Android looks up a static field named CREATOR to rebuild Parcelable objects. @JvmField
    // exposes this property as that plain static field instead of a getter.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StampCampaignInfo> = Creator()
    }

    // Creator rebuilds an instance from the values writeToParcel wrote.
    class Creator : Parcelable.Creator<StampCampaignInfo> {
        /**
         * Kotlin evaluates named arguments in the order they are written at the call site. The
         * reads below therefore happen top to bottom, and this list must keep the same order as
         * the writes in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): StampCampaignInfo {
            return StampCampaignInfo(
                campaignId = if (parcel?.readInt() != 0) parcel!!.readLong() else null,
                couponId = if (parcel?.readInt() != 0) parcel!!.readInt() else null,
                couponImageUrl = parcel?.readString(),
                stampCount = if (parcel?.readInt() != 0) parcel!!.readInt() else null,
                stampImageUrl = parcel?.readString(),
                status = parcel?.readString(),
                text = parcel?.readString(),
                title = parcel?.readString(),
                body = parcel?.readString(),
                limitStamp = if (parcel?.readInt() != 0) parcel!!.readInt() else null,
                campaignExplain = if (parcel?.readInt() != 0) CampaignNote.CREATOR.createFromParcel(parcel) else null,
                campaignTitle = parcel?.readString(),
                campaignDuration = parcel?.readString(),
                stampCountText = parcel?.readString(),
                receiveCouponText = parcel?.readString(),
                couponDuration = parcel?.readString(),
                styles = if (parcel?.readInt() != 0) StampCampaignInfoStyle.CREATOR.createFromParcel(parcel) else null,
                carryOutStartDate = parcel?.readString(),
                originCarryOutStartDate = parcel?.readString(),
                timeLeft = if (parcel?.readInt() != 0) parcel!!.readLong() else null,
                startCampaignTime = if (parcel?.readInt() != 0) parcel!!.readLong() else null,
                campaignGiftType = parcel?.readString(),
                listCoupon = if (parcel?.readInt() != 0) {
                                // The size read here is the count written after the presence flag.
                                // The ArrayList is given that capacity before the Tickets are
                                // read.
                                val size = parcel.readInt()
                                val list = ArrayList<Ticket>(size)
                                // With size 0 the loop body never runs and an empty list is
                                // returned. Each pass reads one Ticket inline through
                                // Ticket.CREATOR.
                                for (i in 0..<size){
                                    list.add(Ticket.CREATOR.createFromParcel(parcel))
                                }
                                list
                            } else {null},
                stampRally = if (parcel?.readInt() != 0) (parcel!!.readInt() != 0) else null,
                noStampBeforeGetStatusText = parcel?.readString(),
                noStampSendCouponNote = parcel?.readString(),
                noStampHistoryTitle = parcel?.readString(),
                noStampHistoryNote = parcel?.readString(),
                couponCount = if (parcel?.readInt() != 0) parcel!!.readInt() else null,
                couponListButtonText = parcel?.readString(),
                couponListButtonDescription = parcel?.readString(),
                loginRequired = if(parcel?.readInt() != 0) (parcel!!.readInt() != 0) else null,
                abnormalStyles = if (parcel?.readInt() != 0) AbnormalCampaignStyle.CREATOR.createFromParcel(parcel) else null,
                inDay = if (parcel?.readInt() != 0) (parcel!!.readInt() != 0) else null,
                campaignDetail = if (parcel?.readInt() != 0) CampaignInfoResponseModel.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Returns an array of p0 null slots for the framework to fill when a typed array of these
         * objects is unparceled.
         */
        override fun newArray(p0: Int): Array<StampCampaignInfo?> {
            return arrayOfNulls(p0)
        }
    }
}
