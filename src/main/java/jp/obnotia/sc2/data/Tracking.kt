/*
 * Tracking holds three optional parts (click, imp, viewables) that kotlinx serialization can
 * encode and Android can pass in a Parcel. writeToParcel writes each part in a fixed order as an
 * int flag, followed by that part's own parcel data when it is present. CREATOR reads the parts
 * back in that same order, so both sides must change together.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Tracking(
    val click: Click? = null,
    val imp: Imp? = null,
    val viewables: Viewable? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        click?.let {
            // If object is not null, write "1" to indicate this isn't null,
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            // .. otherwise write 0 to indicate it _is_ null
            parcel.writeInt(0)
        }
        // With click null, imp set and viewables null, the parcel holds 0, then 1 and imp's data,
        // then 0.
        imp?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        viewables?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Tracking> = object: Parcelable.Creator<Tracking> {

            // Arguments are evaluated left to right, so each flag is read just before its part,
            // matching the write order.
            override fun createFromParcel(parcel: Parcel): Tracking {
                return Tracking(
                    // Check if a certain object is null or not before attempting
                    // to restore it.
                    if (parcel.readInt() == 0) null else Click.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else Imp.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else Viewable.CREATOR.createFromParcel(parcel)
                )
            }

            // Gives an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<Tracking?> {
                return arrayOfNulls(size)
            }
        }
    }
}
