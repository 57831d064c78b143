/*
 * Holds optional styles for parts of a ticket screen, read from JSON through kotlinx.serialization
 * under snake_case keys and passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the six styles in the same fixed order, or every later
 * field is read from the wrong place.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TicketStyle(
    @SerialName("header_style")
    val header: CustomStyle? = null,
    @SerialName("text_count_down")
    val textCountDown: CustomStyle? = null,
    @SerialName("cancel_button")
    val cancelButton: CustomStyle? = null,
    @SerialName("confirm_button")
    val confirmButton: CustomStyle? = null,
    @SerialName("use_button")
    val useButton: CustomStyle? = null,
    @SerialName("close_button")
    val closeButton: CustomStyle? = null,
) : Parcelable {
    /**
     * Returns 0 because no special contents such as file descriptors are flagged.
     */
    override fun describeContents() = 0

    /**
     * Each style gets a presence flag, 0 for null or 1 followed by its own parcel data; with only
     * textCountDown set, this writes 0, 1, its data, then 0, 0, 0, 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (header == null) out.writeInt(0)
        else {
            out.writeInt(1)
            header.writeToParcel(out, flags)
        }
        if (textCountDown == null) out.writeInt(0)
        else {
            out.writeInt(1)
            textCountDown.writeToParcel(out, flags)
        }
        if (cancelButton == null) out.writeInt(0)
        else {
            out.writeInt(1)
            cancelButton.writeToParcel(out, flags)
        }
        if (confirmButton == null) out.writeInt(0)
        else {
            out.writeInt(1)
            confirmButton.writeToParcel(out, flags)
        }
        if (useButton == null) out.writeInt(0)
        else {
            out.writeInt(1)
            useButton.writeToParcel(out, flags)
        }
        if (closeButton == null) out.writeInt(0)
        else {
            out.writeInt(1)
            closeButton.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TicketStyle> = Creator()
    }

    class Creator : Parcelable.Creator<TicketStyle> {
        /**
         * Named arguments run in the order written, so each readInt consumes the next flag; any
         * nonzero value means a CustomStyle follows.
         */
        override fun createFromParcel(parcel: Parcel) = TicketStyle(
            header = if (parcel.readInt() == 0) null
            else CustomStyle.CREATOR.createFromParcel(parcel),
            textCountDown = if (parcel.readInt() == 0) null
            else CustomStyle.CREATOR.createFromParcel(parcel),
            cancelButton = if (parcel.readInt() == 0) null
            else CustomStyle.CREATOR.createFromParcel(parcel),
            confirmButton = if (parcel.readInt() == 0) null
            else CustomStyle.CREATOR.createFromParcel(parcel),
            useButton = if (parcel.readInt() == 0) null
            else CustomStyle.CREATOR.createFromParcel(parcel),
            closeButton = if (parcel.readInt() == 0) null
            else CustomStyle.CREATOR.createFromParcel(parcel),
        )

        /**
         * Every slot starts as null.
         */
        override fun newArray(size: Int) = Array<TicketStyle?>(size) { null }
    }
}
