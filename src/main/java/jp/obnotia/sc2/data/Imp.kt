/*
 * Holds an optional sequence number, type code and URL that can be decoded with
 * kotlinx.serialization and passed between Android components as a Parcel. writeToParcel writes
 * each nullable Int as a presence flag of 0 or 1, followed by the value only when the flag is 1,
 * and then writes the url string. Creator.createFromParcel reads the same fields in the same
 * order, so any change to one method must be matched in the other.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Imp(
    val seq: Int? = null,
    val type: Int? = null,
    val url: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (seq == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(seq)
            }

            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(type)
            }

            writeString(url)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<Imp> {
        override fun createFromParcel(parcel: Parcel): Imp {
        // For example, seq = 5 and type = null are written as 1, 5, 0 and then the url. On
        // reading, a flag of 0 yields null and no value is consumed for that field.
        return Imp(
            seq = if (parcel.readInt() == 0) null else parcel.readInt(),
            type = if (parcel.readInt() == 0) null else parcel.readInt(),
            url = parcel.readString()
        )
        }

        override fun newArray(size: Int): Array<Imp?> {
            return arrayOfNulls(size)
        }
    }
}
