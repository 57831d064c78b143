/*
 * Groups optional banner, close-button and area-header styles for a campaign detail view, read
 * from JSON and carried as a Parcelable. Each style is written by its own writeToParcel behind an
 * int flag. The creator reads the flags and style data back in the same order: banner, close
 * button, area.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetailCampaignStyle(
    @SerialName("campaign_banner") val banner: BannerStyle? = null,
    @SerialName("close_button") val closeButton: CustomStyle? = null,
    @SerialName("area_header") val areaStyle: AreaStyle? = null
) : Parcelable {
    override fun describeContents() = 0

    // Each nullable style is preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(out: Parcel, flags: Int) {
        // When banner is null only the int 0 is written, so the next int in the parcel is the
        // close button's flag.
        if (banner == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            banner.writeToParcel(out, flags)
        }

        if (closeButton == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            closeButton.writeToParcel(out, flags)
        }

        if (areaStyle == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            areaStyle.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DetailCampaignStyle> {
            override fun createFromParcel(parcel: Parcel): DetailCampaignStyle {
                return DetailCampaignStyle(
                    banner = if (parcel.readInt() == 0) {
                        null
                    } else {
                        BannerStyle.CREATOR.createFromParcel(parcel)
                    },
                    closeButton = if (parcel.readInt() == 0) {
                        null
                    } else {
                        CustomStyle.CREATOR.createFromParcel(parcel)
                    },
                    areaStyle = if (parcel.readInt() == 0) {
                        null
                    } else {
                        AreaStyle.CREATOR.createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<DetailCampaignStyle?> = arrayOfNulls(size)
        }
    }
}
