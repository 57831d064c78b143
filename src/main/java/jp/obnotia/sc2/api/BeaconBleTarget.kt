/*
 * Posts one detected beacon's identifiers, together with device, app and SDK details, as a JSON
 * body to the beacon/ble endpoint. call records the listener and stops early when an ID is
 * missing. Otherwise it hands the request block and the listener to checkConnectivityAndExecute
 * with this object's executor. The block builds the body, sends it through HTTPClient and reports
 * the outcome through the stored listener.
 */
package jp.obnotia.sc2.api

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.AppInfo
import jp.obnotia.sc2.tracking.DeviceInfo
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Region
import org.json.JSONObject

internal class BeaconBleTarget(context: Context, repository: Repository) : Target(repository) {
  /**
   * A single-thread executor runs the tasks submitted to it one at a time, in submission order.
   */
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  private val appInfo: AppInfo = AppInfo(context, repository)
  private val deviceInfo: DeviceInfo = DeviceInfo(context)
  private val sdkInfo: SdkInfo = SdkInfo(repository)
  private var region: Region? = null
  /**
   * Kept across calls: passing null to call reuses the listener from an earlier call, and it stays
   * null until one is given.
   */
  private var listener: ApiCallbacks? = null

  init {
    Logger.d("SC2-PN-SDK", "Initialized.")
  }

  /**
   * ビーコンの情報を送信するAPI (/beacon/ble)
   * @param listener listener.onSuccess, listener.onFailedになる
   * @param beacon 送信するビーコンの情報
   */
  fun call(listener: ApiCallbacks? = null, beacon: Beacon) {
    if (listener != null) {
      this.listener = listener
    }

    // Checked on the calling thread before anything is handed to the executor, so a missing app
    // key or visitor ID fails immediately.
    if (sdkInfo.appKeyId.isEmpty() || sdkInfo.visitorId.isEmpty()) {
      this.listener?.onFailed("Cancel the process because the App ID or Visitor ID does not exist")
      return
    }

    checkConnectivityAndExecute(executor, {
      try {
        val body = JSONObject()
          .put("uuid", beacon.id1.toString())
          .put("major", beacon.id2.toString())
          .put("minor", beacon.id3.toString())
          .put("event", "enter")
          .put("app_id", sdkInfo.appKeyId)
          .put("visitor_id", sdkInfo.visitorId)
          .put("timestamp", deviceInfo.timestamp)
          .put("rssi", beacon.distance)
          .put("os", deviceInfo.os)
          .put("os_version", deviceInfo.osVersion)
          .put("device", deviceInfo.geDeviceModelName())
          .put("app_name", appInfo.appName)
          .put("app_bundle", appInfo.appPackageName)
          .put("app_version", appInfo.appVersionName)
          .put("network_type", deviceInfo.networkType)
          .put("sdk_version", sdkInfo.sdkVersion)
          .put("lang", deviceInfo.lang)
          .put("locale", deviceInfo.locale)
          .put("timezone", deviceInfo.timezone)

        // Optional fields are added only when present: an empty mid is left out, and an mcc or mnc
        // of 0 is left out too.
        if (sdkInfo.mid.isNotEmpty()) {
          body.put("mid", sdkInfo.mid)
        }

        if (deviceInfo.mcc != 0) {
          body.put("mcc", deviceInfo.mcc)
        }

        if (deviceInfo.mnc != 0) {
          body.put("mnc", deviceInfo.mnc)
        }

        val requestJson = JSONRequest(
          url = "https://api.sdk-host.example/api/v1/beacon/ble",
          method = "POST"
        )
        requestJson.setBody(body.toString())
        val response = HTTPClient.execute(requestJson)
        // isSuccessful picks the branch; any other status reaches onFailed without the Response,
        // and exceptions from building or sending land in the catch below.
        if (response.isSuccessful) {
          this.listener?.onSuccess(response)
        } else {
          this.listener?.onFailed("Not a status code within 200-299")
        }
      } catch (e: Exception) {
        this.listener?.onFailed("Failed to get /beacon/ble API.", e)
      }
    }, listener)
  }
}
