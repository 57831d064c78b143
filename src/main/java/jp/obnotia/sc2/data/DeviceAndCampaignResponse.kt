/*
 * Holds an optional device and an optional campaign popup, read from JSON through
 * kotlinx.serialization and passed between Android components as a Parcelable. Each field is
 * parcelled as an int presence flag followed by that model's own parcel data, device first and
 * campaign second. writeToParcel and createFromParcel must keep this same order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceAndCampaignResponse(
    val device: DeviceResponseModel? = null,
    @SerialName("campaign_popup")
    val campaign: CampaignResponseModel? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing 0 with no payload lets a null field round-trip back to null.
        if (device != null) {
            parcel.writeInt(1)
            device.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        if (campaign != null) {
            parcel.writeInt(1)
            campaign.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceAndCampaignResponse> =
            object : Parcelable.Creator<DeviceAndCampaignResponse> {
                override fun createFromParcel(parcel: Parcel): DeviceAndCampaignResponse {
                    // Any nonzero flag means a payload follows. Reading the campaign flag before
                    // the device payload would misalign every later read.
                    val device = if (parcel.readInt() != 0) {
                        DeviceResponseModel.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    }
                    val campaign = if (parcel.readInt() != 0) {
                        CampaignResponseModel.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    }
                    return DeviceAndCampaignResponse(device, campaign)
                }

                override fun newArray(size: Int): Array<DeviceAndCampaignResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
