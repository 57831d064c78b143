/*
 * Holds three optional color strings for one styled element, read from JSON under snake_case keys
 * and passed between Android components as a Parcelable. The parcel holds just the three strings
 * in a fixed order, so writeToParcel and createFromParcel must stay in step.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomStyle(
    @SerialName("bg_color") val bgColor: String? = null,
    @SerialName("text_color") val textColor: String? = null,
    @SerialName("border_color") val borderColor: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bgColor)
        out.writeString(textColor)
        out.writeString(borderColor)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomStyle> {
            // Reads the strings in the order writeToParcel wrote them, and reordering either side
            // would swap colors without error. A null color comes back as null.
            override fun createFromParcel(parcel: Parcel) =
                CustomStyle(
                    bgColor = parcel.readString(),
                    textColor = parcel.readString(),
                    borderColor = parcel.readString()
                )

            override fun newArray(size: Int): Array<CustomStyle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
