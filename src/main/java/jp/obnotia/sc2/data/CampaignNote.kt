/*
 * Holds four optional text fields for one note, read from JSON through kotlinx.serialization (the
 * image field under the key image_url) and sent between Android components as a Parcelable.
 * writeToParcel writes the four strings in a fixed order, and CREATOR reads them back in that same
 * order.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CampaignNote(
    var type: String? = null,
    var title: String? = null,
    var body: String? = null,
    @SerialName("image_url")
    var imageUrl: String? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.type)
        dest.writeString(this.title)
        dest.writeString(this.body)
        dest.writeString(this.imageUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CampaignNote> =
            object : Parcelable.Creator<CampaignNote> {
                // Reads by position into the constructor order type, title, body, imageUrl, so
                // reordering a write or a read here silently swaps field values.
                override fun createFromParcel(parcel: Parcel): CampaignNote {
                    return CampaignNote(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<CampaignNote?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
