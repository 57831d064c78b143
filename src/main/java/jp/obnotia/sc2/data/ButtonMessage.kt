/*
 * Carries a button's optional link, tracking event name, text and color strings, read from JSON
 * with snake_case keys through kotlinx.serialization and passed between Android components as a
 * Parcelable. Parcel values are positional, so writeToParcel and Creator.createFromParcel must
 * keep the same field order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmField

@Serializable
data class ButtonMessage(
    @SerialName("link_button")
    val linkButton: String? = null,
    @SerialName("tracking_event_name")
    val trackingEventName: String? = null,
    @SerialName("text_button")
    val textButton: String? = null,
    @SerialName("text_color_button")
    val textColorButton: String? = null,
    @SerialName("bg_color_button")
    val bgColorButton: String? = null
) : Parcelable {

    /**
     * Writes the five strings in constructor order; a null field is written as a null string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(linkButton)
        parcel.writeString(trackingEventName)
        parcel.writeString(textButton)
        parcel.writeString(textColorButton)
        parcel.writeString(bgColorButton)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ButtonMessage> {
        /**
         * Reads in the same order as writeToParcel, so reordering either side would silently swap
         * fields.
         */
        override fun createFromParcel(parcel: Parcel): ButtonMessage {
            return ButtonMessage(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ButtonMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonMessage> = Creator()
    }

}
