/*
 * Carries an area header's two colour strings from the JSON through a Parcel, writing and reading
 * them by hand in one fixed order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Colours of an area header in the campaign detail.
 */
@Serializable
data class AreaStyle(
    @SerialName("bg_color") val bgColor: String? = null,
    @SerialName("text_color") val textColor: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bgColor)
        out.writeString(textColor)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AreaStyle> {
            // Reads the strings back in the order writeToParcel wrote them, background first and
            // then text, so a null that was written comes back null.
            override fun createFromParcel(parcel: Parcel) = AreaStyle(parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<AreaStyle?> = arrayOfNulls(size)
        }
    }
}
