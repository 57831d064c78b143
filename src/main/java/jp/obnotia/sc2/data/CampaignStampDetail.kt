/*
 * Pairs optional stamp info with optional campaign detail, read from JSON under the keys
 * stamp_info and campaign_detail and sent through a Parcel. Each nested value is written as an int
 * presence flag followed by that value's own parcel data. CREATOR reads each flag and its data
 * back in the same order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CampaignStampDetail(
    @SerialName("stamp_info")
    val stampInfo: StampCampaignInfo? = null,
    @SerialName("campaign_detail")
    val campaignDetail: CampaignInfoResponseModel? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag of 0 on its own marks null, so the reader skips the nested read.
        if (stampInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            stampInfo.writeToParcel(parcel, flags)
        }
        if (campaignDetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            campaignDetail.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CampaignStampDetail> = object : Parcelable.Creator<CampaignStampDetail> {
            override fun createFromParcel(parcel: Parcel): CampaignStampDetail {
                // Named arguments are evaluated in the order written, so stampInfo's flag and data
                // are read before campaignDetail's, matching the writer. Any nonzero flag counts
                // as present.
                return CampaignStampDetail(
                    stampInfo = if (parcel.readInt() != 0) {
                        StampCampaignInfo.CREATOR.createFromParcel(parcel)
                    } else null,
                    campaignDetail = if (parcel.readInt() != 0) {
                        CampaignInfoResponseModel.CREATOR.createFromParcel(parcel)
                    } else null
                )
            }

            override fun newArray(size: Int): Array<CampaignStampDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
