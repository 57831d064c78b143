/*
 * Holds optional styles for five campaign buttons, read from serialized keys such as
 * "close_button" and passed between Android components as a Parcelable. writeToParcel writes each
 * style in a fixed order, each preceded by an int flag: 1 when present, 0 when null. The Creator
 * reads the five styles back in that same order, so the writer and reader must stay in step.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CampaignStyle(
    @SerialName("close_button")
    val closeButton: CustomStyle? = null,
    @SerialName("campaign_button")
    val campaignButton: CustomStyle? = null,
    @SerialName("list_coupon_button")
    var listCouponButton: CustomStyle? = null,
    @SerialName("use_now_button")
    var useNowButton: CustomStyle? = null,
    @SerialName("campaign_stamp_button")
    val campaignStampButton: CustomStyle? = null
) : Parcelable {

  /**
   * The write order here must match the constructor argument order in createFromParcel, so a new
   * field has to go at the same position in both.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      if (closeButton != null) {
        writeInt(1)
        closeButton.writeToParcel(parcel, flags)
      } else {
        writeInt(0)
      }
      if (campaignButton != null) {
        writeInt(1)
        campaignButton.writeToParcel(parcel, flags)
      } else {
        writeInt(0)
      }
      if (listCouponButton != null) {
        writeInt(1)
        // listCouponButton is a var, so Kotlin cannot smart-cast it after the null check, and !!
        // is used instead.
        listCouponButton!!.writeToParcel(parcel, flags)
      } else {
        writeInt(0)
      }
      if (useNowButton != null) {
        writeInt(1)
        useNowButton!!.writeToParcel(parcel, flags)
      } else {
        writeInt(0)
      }
      if (campaignStampButton != null) {
        writeInt(1)
        campaignStampButton.writeToParcel(parcel, flags)
      } else {
        writeInt(0)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CampaignStyle> = Creator()
  }

  class Creator : Parcelable.Creator<CampaignStyle> {
    override fun createFromParcel(parcel: Parcel): CampaignStyle {
      return with(parcel) {
        // Each readInt flag decides whether a CustomStyle follows. A 0 gives null and reads
        // nothing more for that slot.
        CampaignStyle(
            readInt().let { if (it == 0) null else CustomStyle.CREATOR.createFromParcel(parcel) },
            readInt().let { if (it == 0) null else CustomStyle.CREATOR.createFromParcel(parcel) },
            readInt().let { if (it == 0) null else CustomStyle.CREATOR.createFromParcel(parcel) },
            readInt().let { if (it == 0) null else CustomStyle.CREATOR.createFromParcel(parcel) },
            readInt().let { if (it == 0) null else CustomStyle.CREATOR.createFromParcel(parcel) }
            )
      }
    }

    override fun newArray(size: Int): Array<CampaignStyle?> {
      return arrayOfNulls(size)
    }
  }
}
