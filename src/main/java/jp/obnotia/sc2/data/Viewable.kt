package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Viewable(
    val seq: Int? = null,
    val type: Int? = null,
    val url: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each Int field takes one int when null and two when set (seq=5 writes 1 then 5), and the
     * order must match createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        seq?.let {
            // If object is not null, write "1" to indicate this isn't null,
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            // .. otherwise write 0 to indicate it _is_ null
            parcel.writeInt(0)
        }
        type?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        // writeString records null by itself, so url needs no flag and readString gives back null
        // for it.
        parcel.writeString(url)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Viewable> = object: Parcelable.Creator<Viewable> {

            override fun createFromParcel(parcel: Parcel): Viewable {
                return Viewable(
                    // Check if a certain object is null or not before attempting
                    // to restore it.
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Viewable?> {
                return arrayOfNulls(size)
            }
        }
    }
}
