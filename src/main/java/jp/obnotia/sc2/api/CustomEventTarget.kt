/*
 * Sends one custom event, identified by eventId with optional name and value lists, to the
 * custom-event-detection endpoint after an optional delay. call hands the whole block, the delay
 * and the listener to checkConnectivityAndSchedule on a single-thread scheduled executor. Unlike
 * the other request types, the listener is stored and the visitor ID is checked inside that block,
 * so both happen only when it runs. The app key is never checked. Device and app details travel in
 * a nested params object.
 */
package jp.obnotia.sc2.api

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.AppInfo
import jp.obnotia.sc2.tracking.DeviceInfo
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import org.json.JSONArray
import org.json.JSONObject

internal class CustomEventTarget (
  context: Context,
  repository: Repository,
  private val eventId: String,
  private val name: Array<String>? = arrayOf(),
  private val value: Array<String>? = arrayOf()
) : Target(repository) {
  private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

  private val appInfo: AppInfo = AppInfo(context, repository)
  private val deviceInfo: DeviceInfo = DeviceInfo(context)
  private val sdkInfo: SdkInfo = SdkInfo(repository)
  private var listener: ApiCallbacks? = null

  init {
    Logger.d("SC2-PN-SDK", "Initialized.")
  }

  /**
   * カスタムイベントの情報を送信する (/custom-event-detection)
   * @param listener 成功時: listener.onSuccess, listener.onFailedになる
   * @param delayTime 実行までの遅延時間
   */
  fun call(listener: ApiCallbacks? = null, delayTime: Int = 0) {
    checkConnectivityAndSchedule(executor, {
      // Assigned inside the scheduled block, so an earlier listener stays in place until the
      // delayed task starts.
      if (listener != null) {
        this.listener = listener
      }

      if (sdkInfo.visitorId.isEmpty()) {
        this.listener?.onFailed("Cancel the process because the Visitor ID does not exist")
        return@checkConnectivityAndSchedule
      }

      try {
        val body = JSONObject()
          .put("eventid", eventId)
          .put("app_id", sdkInfo.appKeyId)
          .put("visitor_id", sdkInfo.visitorId)
          .put("timestamp", deviceInfo.timestamp)

        // Each list is sent as a string holding a JSON array, not as an array: names a and b give
        // "name": "[\"a\",\"b\"]".
        val namesJsonArray = JSONArray()
        name?.let {
          for (aName in name) {
            namesJsonArray.put(aName)
          }

          if (namesJsonArray.length() != 0) {
            body.put("name", namesJsonArray.toString())
          }
        }

        val valuesJsonArray = JSONArray()
        value?.let {
          for (aValue in value) {
            valuesJsonArray.put(aValue)
          }

          if (valuesJsonArray.length() != 0) {
            body.put("value", valuesJsonArray.toString())
          }
        }

        if (sdkInfo.mid.isNotEmpty()) {
          body.put("mid", sdkInfo.mid)
        }

        val params = JSONObject()
          .put("os", deviceInfo.os)
          .put("device", deviceInfo.deviceName)
          .put("app_name", appInfo.appName)
          .put("app_bundle", appInfo.appPackageName)
          .put("app_version", appInfo.appVersionName)
          .put("sdk_version", sdkInfo.sdkVersion)
          .put("lang", deviceInfo.lang)
          .put("locale", deviceInfo.locale)
          .put("timezone", deviceInfo.timezone)

        // A zero mcc or mnc is left out of params, and params is attached to the body only after
        // these checks.
        if (deviceInfo.mcc != 0) {
          params.put("mcc", deviceInfo.mcc)
        }

        if (deviceInfo.mnc != 0) {
          params.put("mnc", deviceInfo.mnc)
        }

        body.put("params", params)

        val requestJson = JSONRequest(
          url = "https://api.sdk-host.example/api/v1/custom-event-detection",
          method = "POST"
        )
        requestJson.setBody(body.toString())
        val response = HTTPClient.execute(requestJson)
        if (response.isSuccessful) {
          this.listener?.onSuccess(response)
        } else {
          this.listener?.onFailed("Not a status code within 200-299")
        }
      } catch (e: Exception) {
        this.listener?.onFailed("Failed to get /beacon/ble API.", e)
      }
    }, delayTime, null, listener, null)
  }
}
