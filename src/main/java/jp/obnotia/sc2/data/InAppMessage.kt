/*
 * Holds one in-app message record decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped to properties, and lets it move between Android components as a Parcelable. writeToParcel
 * writes every field in a fixed order, and Creator.createFromParcel reads them back in that same
 * order, so the two must always change together. Nullable numbers and nested objects go out as a
 * 0/1 presence int, then the value only when present. Strings use writeString directly, and nested
 * image, button and text objects are written by their own writeToParcel.
 */
package jp.obnotia.sc2.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any key missing from the JSON decodes as null instead of
 * failing.
 */
@Serializable
data class InAppMessage(
    @SerialName("background_color")
    val backgroundColor: String? = null,
    @SerialName("campaign_name")
    val campaignName: String? = null,
    @SerialName("daily_display_limit")
    val dailyDisplayLimit: Int? = null,
    @SerialName("end_time")
    val endTime: String? = null,
    @SerialName("event_name")
    val eventName: String? = null,
    val id: Int? = null,
    val images: List<ImageMessage>? = null,
    val buttons: List<ButtonMessage>? = null,
    @SerialName("start_time")
    val startTime: String? = null,
    @SerialName("template_type")
    val templateType: String? = null,
    @SerialName("total_display_limit")
    val totalDisplayLimit: Int? = null,
    @SerialName("trigger_type")
    val triggerType: String? = null,
    @SerialName("unix_start_time")
    val unixStartTime: Long? = null,
    @SerialName("unix_end_time")
    val unixEndTime: Long? = null,
    val content: String? = null,
    @SerialName("delay_minutes")
    val delayMinutes: Int? = null,
    val occurrence: Int? = null,
    val texts: TextMessage? = null,
    val priority: Int? = null,
) : Parcelable {
    /**
     * Zero marks that the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int = 0

    /**
     * The layout here is the whole contract with createFromParcel. For example, dailyDisplayLimit
     * = 5 writes the ints 1 then 5, while null writes a single 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(backgroundColor)
        dest.writeString(campaignName)
        if (dailyDisplayLimit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(dailyDisplayLimit)
        }
        dest.writeString(endTime)
        dest.writeString(eventName)
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        // An empty list writes 1 then a count of 0, so it reads back as an empty list, not null.
        if (images == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(images.size)
            images.forEach { it.writeToParcel(dest, flags) }
        }
        if (buttons == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(buttons.size)
            buttons.forEach { it.writeToParcel(dest, flags) }
        }
        dest.writeString(startTime)
        dest.writeString(templateType)
        if (totalDisplayLimit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalDisplayLimit)
        }
        dest.writeString(triggerType)
        // The flag is still an int even though the value that follows is a long.
        if (unixStartTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(unixStartTime)
        }
        if (unixEndTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(unixEndTime)
        }
        dest.writeString(content)
        if (delayMinutes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(delayMinutes)
        }
        if (occurrence == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(occurrence)
        }
        // No count is written for texts because it is a single object, so its own fields follow
        // the flag directly.
        if (texts == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            texts.writeToParcel(dest, flags)
        }
        if (priority == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(priority)
        }
    }

    class Creator : Parcelable.Creator<InAppMessage> {
        override fun createFromParcel(source: Parcel): InAppMessage {
            // Kotlin evaluates named arguments in the order they appear at the call site, so this
            // list must mirror the write order exactly. Moving one line would shift every later
            // read.
            return InAppMessage(
                backgroundColor = source.readString(),
                campaignName = source.readString(),
                dailyDisplayLimit = if (source.readInt() == 0) null else source.readInt(),
                endTime = source.readString(),
                eventName = source.readString(),
                id = if (source.readInt() == 0) null else source.readInt(),
                // A presence flag precedes the element count
                images = source.readInt().run {
                    // Here this is the presence flag. The count is read only when the flag is
                    // nonzero, and the List builder then runs the lambda count times, each run
                    // consuming one image from the parcel.
                    if (this == 0) null
                    else List<ImageMessage>(source.readInt()) { parcelableCreator<ImageMessage>().createFromParcel(source) }
                },
                buttons = source.readInt().run {
                    // Elements are rebuilt in index order, matching the forEach order used when
                    // writing.
                    if (this == 0) null
                    else List<ButtonMessage>(source.readInt()) { ButtonMessage.CREATOR.createFromParcel(source) }
                },
                startTime = source.readString(),
                templateType = source.readString(),
                totalDisplayLimit = if (source.readInt() == 0) null else source.readInt(),
                triggerType = source.readString(),
                unixStartTime = if (source.readInt() == 0) null else source.readLong(),
                unixEndTime = if (source.readInt() == 0) null else source.readLong(),
                content = source.readString(),
                delayMinutes = if (source.readInt() == 0) null else source.readInt(),
                occurrence = if (source.readInt() == 0) null else source.readInt(),
                texts = source.readInt().run {
                    // Exactly one TextMessage is read after a nonzero flag, with no count.
                    if (this == 0) null
                    else parcelableCreator<TextMessage>().createFromParcel(source)
                },
                priority = if (source.readInt() == 0) null else source.readInt(),
            )
        }

        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<InAppMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field on the class, which is where Android's Parcel
         * machinery looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InAppMessage> = Creator()
    }
}
