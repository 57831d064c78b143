/*
 * Carries a list of in-app messages and a refresh interval in minutes, decoded by
 * kotlinx.serialization with the interval taken from the key "minutes_to_update". Each field is
 * parcelled behind a presence flag, and the list also carries an element count. Each element is
 * delegated to InAppMessage's own writeToParcel and CREATOR, so this layout depends on those two
 * staying symmetric.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InAppMessageResponse(
    val messages: List<InAppMessage>? = null,
    @SerialName("minutes_to_update")
    val minutesToUpdate: Int? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (messages == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // A null list writes only the flag 0, while an empty list writes 1 and then a
                // count of 0, so the reader can tell null from empty.
                writeInt(messages.size)
                messages.forEach { it.writeToParcel(this, flags) }
            }
            if (minutesToUpdate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(minutesToUpdate)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<InAppMessageResponse> {
        override fun createFromParcel(parcel: Parcel): InAppMessageResponse {
            return InAppMessageResponse(
                messages = if (parcel.readInt() == 0) {
                    null
                } else {
                    mutableListOf<InAppMessage>().apply {
                        // The count written by writeToParcel decides how many InAppMessage entries
                        // are read back here, one after another from the same parcel position.
                        repeat(parcel.readInt()) {
                            add(InAppMessage.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                minutesToUpdate = if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<InAppMessageResponse?> {
            return arrayOfNulls(size)
        }
    }
}
