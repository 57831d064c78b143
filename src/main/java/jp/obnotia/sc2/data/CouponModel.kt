/*
 * Carries coupon data decoded by kotlinx.serialization from snake_case JSON keys and passes it
 * between Android components as a Parcelable, so the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CouponModel(
        @SerialName("campaign_id")
        val campaignId: Long? = null,
        @SerialName("coupon_id")
        val couponId: Long? = null,
        val mid: String? = null,
        @SerialName("store_id")
        val storeId: String? = null,
        val timestamp: String? = null) : Parcelable {

    /**
     * Each nullable Long is read as an int flag, 0 meaning null, followed by the long only when
     * the flag is nonzero.
     */
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun describeContents(): Int {
        // 内容物の特殊なオブジェクトを含む場合は1を、含まない場合は0を返す
        return 0
    }

    /**
     * 格納
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeLong takes a primitive, so presence is flagged first; a couponId of 42 writes 1
        // then 42.
        if(campaignId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(campaignId)
        }
        if(couponId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(couponId)
        }
        // writeString accepts null, so the strings need no flag.
        out.writeString(mid)
        out.writeString(storeId)
        out.writeString(timestamp)
    }

    companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<CouponModel> = object : Parcelable.Creator<CouponModel> {
            public override fun createFromParcel(parcel: Parcel): CouponModel {
                return CouponModel(parcel)
            }

            public override fun newArray(size: Int): Array<CouponModel?> {
                return arrayOfNulls<CouponModel>(size)
            }
        }
    }
}
