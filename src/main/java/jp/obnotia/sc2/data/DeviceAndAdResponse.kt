/*
 * Carries an optional device model and an optional campaign info model, decoded from serialized
 * data or passed between Android components as a Parcelable. Each field goes into the parcel as an
 * int presence flag, followed by the nested model only when it is present. The read side consumes
 * flags and models in the same order: device first, then campaign info.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class DeviceAndAdResponse(
    val device: DeviceResponseModel? = null,
    @SerialName("campaign_info") val campaignInfo: AdResponseModel? = null
) : Parcelable {

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceAndAdResponse> =
            object : Parcelable.Creator<DeviceAndAdResponse> {
                override fun createFromParcel(parcel: Parcel): DeviceAndAdResponse {
                    return DeviceAndAdResponse(
                        device = if (parcel.readInt() == 0) {
                            null
                        } else {
                            DeviceResponseModel.CREATOR.createFromParcel(parcel)
                        },
                        campaignInfo = if (parcel.readInt() == 0) {
                            null
                        } else {
                            AdResponseModel.CREATOR.createFromParcel(parcel)
                        }
                    )
                }

                override fun newArray(size: Int): Array<DeviceAndAdResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Returning 0 reports no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Device must be written before campaignInfo because createFromParcel reads in that order.
        if (device == null) {
            writeInt(0)
        } else {
            writeInt(1)
            device.writeToParcel(parcel, flags)
        }

        if (campaignInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            campaignInfo.writeToParcel(parcel, flags)
        }
    }
}
