/*
 * Maps a JSON object with an optional status flag and an optional nested CampaignResponseModel
 * under "data", and writes both into one Parcel. writeToParcel and Creator must keep the same
 * order: for each field, a presence int comes first, then the value only if present.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MergeCampaignResponseModel(
    var status: Boolean? = null,
    @SerialName("data")
    val dara: CampaignResponseModel? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 0/1 marker says whether a value follows, so null writes just 0, while false writes 1
        // then 0.
        parcel.writeInt(if (status == null) 0 else 1)
        if (status != null) {
            parcel.writeInt(if (status == true) 1 else 0)
        }

        parcel.writeInt(if (dara == null) 0 else 1)
        dara?.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MergeCampaignResponseModel> = Creator()
    }

    class Creator : Parcelable.Creator<MergeCampaignResponseModel> {
        override fun createFromParcel(parcel: Parcel): MergeCampaignResponseModel {
            // Kotlin evaluates arguments left to right, so the status ints are read before the
            // data marker, matching the write order.
            return MergeCampaignResponseModel(
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() != 0) CampaignResponseModel.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<MergeCampaignResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
