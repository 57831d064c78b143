/*
 * Converts Dates to and from text: storage uses a fixed ISO 8601 pattern in UTC with US locale,
 * and parse failures print a stack trace and give null, while dateToString takes any pattern,
 * defaulting to the device locale and time zone.
 */
package jp.obnotia.sc2.utilities

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Z writes a numeric offset, so storage strings carry +0000.
 */
const val DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
const val DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd"

/**
 * Date型の変換
 */
internal fun Date.formatDateForStorage(locate: Locale = Locale.US): String {
    return SimpleDateFormat(DATE_FORMAT_ISO_8601, locate).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(this)
}

/**
 * Date型にparseする
 */
internal fun parseDateFromStorage(dateString: String): Date? {
    val format = SimpleDateFormat(DATE_FORMAT_ISO_8601, Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    try {
        return format.parse(dateString)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

internal fun Date.dateToString(
    locale: Locale = Locale.getDefault(),
    timeZone: TimeZone = TimeZone.getDefault(),
    formatDate: String,
): String {
    val simpleDateFormat = SimpleDateFormat(formatDate, locale)
    simpleDateFormat.timeZone = timeZone
    return simpleDateFormat.format(this)
}
