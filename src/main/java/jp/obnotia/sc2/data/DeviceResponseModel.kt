package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The device API's answer: the visitor ID that this device is registered under and the SDK's
 * switches for it.
 *
 * @property visitorId 匿名ID
 * @property config SwitchControl のコンフィグ
 */
@Serializable
data class DeviceResponseModel(
    @SerialName("visitor_id") val visitorId: String? = null,
    val config: SDKConfig? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(visitorId)
        if (config == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            config.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceResponseModel> {
            override fun createFromParcel(parcel: Parcel) = DeviceResponseModel(
                visitorId = parcel.readString(),
                config = if (parcel.readInt() == 0) null else parcelableCreator<SDKConfig>().createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<DeviceResponseModel?> = arrayOfNulls(size)
        }
    }
}
