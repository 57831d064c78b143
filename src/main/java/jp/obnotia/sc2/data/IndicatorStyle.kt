/*
 * Holds an optional progress color taken from the "progress_color" JSON key and passes it through
 * an Android Parcel as one string, which the Creator reads back.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class IndicatorStyle(
    @SerialName("progress_color")
    val progressColor: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(progressColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IndicatorStyle> = Creator()
    }

    class Creator : Parcelable.Creator<IndicatorStyle> {
        /**
         * readString gives back null when null was written, so a missing color stays null after
         * the round trip.
         */
        override fun createFromParcel(parcel: Parcel): IndicatorStyle = IndicatorStyle(parcel.readString())
        override fun newArray(size: Int): Array<IndicatorStyle?> = arrayOfNulls(size)
    }
}
