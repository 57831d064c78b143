package jp.obnotia.sc2.tracking

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import jp.obnotia.sc2.logger.Logger
import kotlin.concurrent.thread

/**
 * The device's advertising ID from Google Play services, fetched off the calling thread (the
 * client refuses the main thread). The callback gets it only when it could be read; without Play
 * services, or with ad tracking limited, it is not called.
 */
object AdvertisingId {
    @JvmStatic
    fun getAdvertisingId(context: Context, callback: (String) -> Unit) {
        val appContext = context.applicationContext ?: context
        thread(name = "sc2-advertising-id", isDaemon = true) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                val id = info.id
                if (!info.isLimitAdTrackingEnabled && id != null) {
                    callback(id)
                }
            } catch (e: Exception) {
                Logger.w("SC2-PN-SDK", "Advertising ID is not available: ${e.message}")
            }
        }
    }
}
