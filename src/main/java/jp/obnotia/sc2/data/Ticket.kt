/*
 * Holds one ticket record that kotlinx.serialization decodes from JSON with snake_case keys and
 * that can be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, because a Parcel has
 * no field names. Nullable Int, Boolean, Long and TicketStyle fields are written as a presence int
 * followed by the value. String fields rely on writeString and readString to carry null
 * themselves.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that leaves out any of these keys still
 * decodes, and the missing fields come back as null.
 */
@Serializable
data class Ticket(
    /**
     * ID
     */
    val id: Int? = null,
    /**
     * チケット名
     */
    val title: String? = null,
    /**
     * チケット名
     */
    val name: String? = null,
    /**
     * 利用開始日
     */
    @SerialName(value = "start_date")
    val startDate: String? = null,
    /**
     * 利用期限
     */
    @SerialName(value = "end_date")
    val endDate: String? = null,
    /**
     * 利用期限の日付フォーマット
     */
    @SerialName(value = "end_date_format")
    val endDateFormat: String? = null,
    /**
     * 画像データのURL
     */
    @SerialName(value = "image_url")
    val imageUrl: String? = null,
    /**
     * 使用コード
     */
    val code: String? = null,
    /**
     * 使用コードのQRコード
     */
    @SerialName(value = "qr_code")
    val qrCode: String? = null,
    /**
     * 「使用済みにする」ボタンを非表示にするかのフラグ
     */
    @SerialName(value = "hidden_button_use_done")
    val hiddenButtonUseDone: Boolean? = null,
    /**
     * チケットのステータス
     */
    val status: String? = null,
    /**
     * 新着のフラグ
     */
    @SerialName(value = "is_new")
    val isNew: Boolean? = null,
    /**
     * 表示スタイル
     */
    val style: TicketStyle? = null,
    /**
     * updated_at
     */
    @SerialName(value = "updated_at")
    val updatedAt: String? = null,
    /**
     * 有効期限
     */
    @SerialName(value = "ticket_expiration")
    val ticketExpiration: String? = null,
    /**
     * キャンペーンID
     */
    @SerialName(value = "campaign_id")
    val campaignId: Long? = null,
    /**
     * チケット取得時に表示する文言
     */
    @SerialName(value = "get_ticket_display_text")
    var getTicketDisplayText: String? = null,
    /**
     * 確認文言
     */
    @SerialName(value = "confirm_text")
    var confirmText: String? = null,
    /**
     * 最後にスタンプを取得した時刻
     */
    @SerialName(value = "last_pick_stamp_time")
    var lastPickStampTime: String? = null,
    /**
     * 備考
     */
    var note: String? = null,
    /**
     * URL
     */
    var url: String? = null,
) : Parcelable {

    /**
     * Returns 0 because the written contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // also returns its non-null receiver, so run executes only when id is null. For example,
        // id = 5 writes the ints 1 and 5, while a null id writes only 0.
        id?.also {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(endDateFormat)
        parcel.writeString(imageUrl)
        parcel.writeString(code)
        parcel.writeString(qrCode)
        hiddenButtonUseDone?.also {
            parcel.writeInt(1)
            // The Boolean is stored as the int 1 or 0 after the presence marker, and
            // createFromParcel turns it back with != 0.
            parcel.writeInt(if (hiddenButtonUseDone) 1 else 0)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        isNew?.also {
            parcel.writeInt(1)
            parcel.writeInt(if (isNew) 1 else 0)
        } ?: run {
            parcel.writeInt(0)
        }
        // TicketStyle writes its own fields after the marker, and they are read back through
        // TicketStyle.CREATOR, so that class's write and read orders must match each other too.
        style?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(updatedAt)
        parcel.writeString(ticketExpiration)
        // campaignId is a Long and is written with writeLong. The reader must use readLong here,
        // or every string after it would be read from the wrong position.
        campaignId?.also {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(getTicketDisplayText)
        parcel.writeString(confirmText)
        parcel.writeString(lastPickStampTime)
        parcel.writeString(note)
        parcel.writeString(url)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Ticket> = object : Parcelable.Creator<Ticket> {

            // Each nullable non-String field first reads its presence int and reads the value only
            // when that int is non-zero, mirroring writeToParcel.
            override fun createFromParcel(parcel: Parcel): Ticket {
                // Kotlin evaluates named arguments in the order they are written at the call site,
                // so this list must keep the same order as the writes in writeToParcel.
                return Ticket(
                    id = if (parcel.readInt() == 0) null else parcel.readInt(),
                    title = parcel.readString(),
                    name = parcel.readString(),
                    startDate = parcel.readString(),
                    endDate = parcel.readString(),
                    endDateFormat = parcel.readString(),
                    imageUrl = parcel.readString(),
                    code = parcel.readString(),
                    qrCode = parcel.readString(),
                    hiddenButtonUseDone = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    status = parcel.readString(),
                    isNew = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    style = if (parcel.readInt() == 0) null else TicketStyle.CREATOR.createFromParcel(parcel),
                    updatedAt = parcel.readString(),
                    ticketExpiration = parcel.readString(),
                    campaignId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    getTicketDisplayText = parcel.readString(),
                    confirmText = parcel.readString(),
                    lastPickStampTime = parcel.readString(),
                    note = parcel.readString(),
                    url = parcel.readString(),
                )
            }

            // Gives Parcel a null-filled array of the requested size when it reads Ticket arrays.
            override fun newArray(size: Int): Array<Ticket?> = arrayOfNulls(size)
        }
    }
}
