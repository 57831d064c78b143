/*
 * Carries an optional banner size type, read by kotlinx.serialization from the "size_type" key,
 * and lets Android pass it between components as a Parcelable. writeToParcel writes that one
 * string, and CREATOR reads it back in the same order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BannerStyle(
        @SerialName("size_type") val sizeType: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sizeType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerStyle> = object : Parcelable.Creator<BannerStyle> {
            override fun createFromParcel(source: Parcel): BannerStyle {
                // Reads the single string that writeToParcel wrote, so a null sizeType comes back
                // as null.
                return BannerStyle(source.readString())
            }

            override fun newArray(size: Int): Array<BannerStyle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
