/*
 * Carries an optional height and width through kotlinx.serialization or an Android Parcel, where
 * writeToParcel and Creator must keep the same field order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Size(
    val height: Int? = null,
    val width: Int? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Size> = Creator()
    }

    class Creator : Parcelable.Creator<Size> {
        override fun createFromParcel(parcel: Parcel): Size {
            // Arguments evaluate left to right, so the first flag/value pair becomes height,
            // matching the write order.
            return Size(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<Size?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // Flag 0 means null with no value following; flag 1 precedes the int, so Size(5, null)
        // writes 1, 5, 0.
        if (this.height == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.height)
        }

        if (this.width == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.width)
        }
    }
}
