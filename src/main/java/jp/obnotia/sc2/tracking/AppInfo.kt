/*
 * Gathers the host app's identity, advertising ID, notification state and permission grants for
 * tracking. Name, package and version come from the Context and PackageManager once, at
 * construction. The permission and notification getters ask the system again on each read. The
 * advertising ID starts from the value stored in Repository and is replaced, and written back,
 * when the AdvertisingId callback delivers a different one. The USE_ADS_ID flag, read once in
 * init, decides whether callers see that ID at all.
 */
package jp.obnotia.sc2.tracking

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository

/**
 * Management class for application information.
 */
class AppInfo(context: Context, repository: Repository) {

    /**
     * Mutable because the AdvertisingId callback set up in init can overwrite it after
     * construction; it is seeded from the ADVERTISING_ID entry.
     */
    private var currentAdvertisingId: String?
    private val packageManager: PackageManager? = context.packageManager
    private val packageName: String? = context.packageName
    /**
     * Null when the package name is missing or the lookup throws NameNotFoundException, in which
     * case appVersionName becomes an empty string.
     */
    private val packageInfo: PackageInfo? = packageName?.let {
        try {
            context.packageManager.getPackageInfo(it, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e("SC2-PN-SDK", "Failed to get current package info.", e)
            null
        }
    }
    private val appLabel: String? = packageManager?.getApplicationLabel(context.applicationInfo)?.toString()
    private val notificationManagerCompat = NotificationManagerCompat.from(context)
    private val repository: Repository
    /**
     * Read only once in init, so a later change to USE_ADS_ID in Repository does not affect this
     * instance.
     */
    private val useAdsID: Boolean

    val appName: String get() = appLabel ?: ""
    val appPackageName: String get() = packageName ?: ""
    val appVersionName: String get() = packageInfo?.versionName ?: ""
    /**
     * Returns the fixed placeholder when ads ID use is off; otherwise it returns the latest known
     * ID, or an empty string if none is known.
     */
    val advertisingId: String
        get() = if (!useAdsID) {
            EMPTY_AAID
        } else {
            currentAdvertisingId ?: ""
        }
    val notificationEnabled get() = notificationManagerCompat.areNotificationsEnabled()
    val blePermissionStatus get() = bluetoothPermissionStatus && bluetoothAdminPermissionStatus
    private val bluetoothPermissionStatus get() = checkAppPermission(Manifest.permission.BLUETOOTH)
    private val bluetoothAdminPermissionStatus get() = checkAppPermission(Manifest.permission.BLUETOOTH_ADMIN)
    val hardwareSupportedBleStatus get() = packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ?: false
    /**
     * On Android 10 (Q) and above, background location is also required, so an app holding only
     * the foreground grants reports false there.
     */
    val gpsPermissionStatus get() = run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            accessCoarseLocationPermissionStatus &&
            accessFineLocationPermissionStatus &&
            accessBackgroundLocationPermissionStatus
        } else {
            accessCoarseLocationPermissionStatus &&
            accessFineLocationPermissionStatus
        }
    }
    private val accessCoarseLocationPermissionStatus
        get() = checkAppPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    private val accessFineLocationPermissionStatus
        get() = checkAppPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private val accessBackgroundLocationPermissionStatus
        get() = checkAppPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    val wifiPermissionStatus get() = checkAppPermission(Manifest.permission.ACCESS_WIFI_STATE)

    init {
        this.repository = repository
        useAdsID = repository.get("USE_ADS_ID", false)
        currentAdvertisingId = this.repository.get("ADVERTISING_ID", "")
        // Only an ID that differs from the current one is stored and written to Repository, so
        // repeating the stored value causes no write.
        AdvertisingId.getAdvertisingId(context) { aaid ->
            Logger.d("SC2-PN-SDK", "getAdvertisingId $aaid")
            if (aaid != currentAdvertisingId) {
                currentAdvertisingId = aaid
                this.repository.put("ADVERTISING_ID", aaid)
            }
        }
    }
    // Whether the given permission is granted to this app.
    private fun checkAppPermission(parmName: String): Boolean {
        // With no PackageManager the check yields false instead of throwing.
        return packageManager != null &&
                packageManager.checkPermission(parmName, appPackageName) == PackageManager.PERMISSION_GRANTED
    }

    private companion object {
        // Advertising ID reported when use of the real one is not allowed.
        const val EMPTY_AAID = "00000000-0000-0000-0000-000000000000"
    }
}
