/*
 * Reports device, locale, carrier and network facts for tracking. Every value except the two
 * system services is worked out again on each read. Carrier codes are cut from the SIM operator
 * string, and network type comes from the active network's capabilities.
 */
package jp.obnotia.sc2.tracking

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Management class for device information.
 */
class DeviceInfo(context: Context) {

    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Formatted in the device's default time zone to millisecond precision.
     */
    val timestamp
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date().time)

    val os get() = "Android"

    val osVersion get() = Build.VERSION.RELEASE

    fun geDeviceModelName(): String = Build.MODEL

    val networkType get() = networkTypeNow

    /**
     * Takes the first three characters of the SIM operator as the country code, so an operator
     * string of 44010 gives 440; an empty or non-numeric string gives 0.
     */
    val mcc: Int get() {
        val simOperator = telephonyManager.simOperator
        return try {
            Integer.parseInt(simOperator.substring(0, 3))
        } catch (e: NumberFormatException) {
            0
        } catch (e: StringIndexOutOfBoundsException) {
            0
        }
    }

    /**
     * Everything after the first three characters is the network code, so 44010 gives 10; a
     * three-character string leaves an empty remainder, which fails to parse and yields 0.
     */
    val mnc: Int get() {
        val simOperator = telephonyManager.simOperator
        return try {
            Integer.parseInt(simOperator.substring(3))
        } catch (e: NumberFormatException) {
            0
        } catch (e: StringIndexOutOfBoundsException) {
            0
        }
    }

    val lang get() = Locale.getDefault().language

    val locale get() = Locale.getDefault().toString()

    val timezone get() = TimeZone.getDefault().id

    val deviceName get() = Build.MODEL

    private val networkTypeLegacy get() = when (connectivityManager.activeNetworkInfo?.type) {
        ConnectivityManager.TYPE_MOBILE -> "carrier"
        ConnectivityManager.TYPE_WIFI   -> "wifi"
        else                            -> ""
    }

    /**
     * Cellular is checked before Wi-Fi, so a network reporting both transports is labelled
     * carrier; no active network yields an empty string.
     */
    private val networkTypeNow: String get() {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return if (networkCapabilities != null) {
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "carrier"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)     -> "wifi"
                else                                                                     -> ""
            }
        } else ""
    }
}
