/*
 * Bundles an optional Cl with link and rd strings for kotlinx.serialization or Parcel transport. A
 * present Cl is written inline after a 1 flag, so reading must hand off to Cl.CREATOR at exactly
 * that point, before the two strings.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Click(
    val cl: Cl? = null,
    val link: String? = null,
    val rd: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Click> = object : Parcelable.Creator<Click> {
            override fun createFromParcel(parcel: Parcel): Click {
                return Click(
                    if (parcel.readInt() != 0) {
                        Cl.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    },
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Click?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        cl?.let {
            out.writeInt(1)
            // Cl's own flags and URL are appended here, before link, in the order the reader
            // expects.
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        out.writeString(link)
        out.writeString(rd)
    }
}
