/*
 * Carries an optional sequence number, type code and URL that can be serialized with
 * kotlinx.serialization or passed through an Android Parcel; writeToParcel and CREATOR must use
 * the same field order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Cl(
    val seq: Int? = null,
    val type: Int? = null,
    val url: String? = null,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cl> =
            object : Parcelable.Creator<Cl> {
                override fun createFromParcel(parcel: Parcel) = Cl(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                )

                override fun newArray(size: Int) = arrayOfNulls<Cl>(size)
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        seq?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)

        type?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)

        out.writeString(url)
    }
}
