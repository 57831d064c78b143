/*
 * Builds event-report JSON bodies from the event ID and SDK, app and device data, POSTs them, and
 * reports the outcome to an ApiCallbacks listener. One overload takes a schedule ID and optional
 * ID and posts to a fixed endpoint. The other takes everything, including the URL, from the
 * ReportRequestModel given at construction. Both pass their work to Target's
 * checkConnectivityAndSchedule, which runs it on this instance's executor after delayTime seconds,
 * or calls the passed listener's onFailed at once when connectivity is off.
 */
package jp.obnotia.sc2.api

import android.content.Context
import java.util.concurrent.Executors
import jp.obnotia.sc2.data.ReportRequestModel
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.AppInfo
import jp.obnotia.sc2.tracking.DeviceInfo
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import org.json.JSONObject

/**
 * Report API.
 *
 * Implement the API call functions required for Tap or BLE tracking.
 *
 * @param context Object of Context.
 * @param repository Target repository that this store uses.
 * @param eventId Event ID.
 * @param reportRequest Request body JSON object.
 */
internal class ReportTarget(
    context: Context,
    repository: Repository,
    private val eventId: String,
    private val reportRequest: ReportRequestModel? = null
) : Target(repository) {
    /**
     * Private to each instance, so one ReportTarget runs its reports one at a time in scheduling
     * order, apart from other instances.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val appInfo = AppInfo(context, repository)
    private val deviceInfo = DeviceInfo(context)
    private val sdkInfo = SdkInfo(repository)

    /**
     * Keeps the last non-null listener given to either overload; a later call with no listener
     * reports through it.
     */
    private var listener: ApiCallbacks? = null

    init {
        Logger.d("SC2-PN-SDK", "Initialized.")
    }

    /**
     * Executes an API call.
     *
     * @param scheduleId The schedule ID or slot ID to use (depending on the ad's purpose).
     * @param id ID to send, if any.
     * @param listener Callback functions.
     * @param delayTime Delay time to execute the API call.
     *
     */
    fun call(scheduleId: String, id: String?, listener: ApiCallbacks? = null, delayTime: Int = 0) {
        // The default unit is seconds, so delayTime 3 runs the task about three seconds later; no
        // functionName is passed, so both the SDK and server connectivity flags must be on.
        executor.checkConnectivityAndSchedule({
            // Set only when the task runs on the executor, not when call is made, so a rejected
            // connectivity check leaves the field unchanged.
            if (listener != null) this.listener = listener
            // Reject API call if Visitor Id does not exist.
            if (sdkInfo.visitorId.isEmpty()) {
                // No request is sent; the failure goes to the stored listener, which may come from
                // an earlier call when none was passed.
                this.listener?.onFailed("Cancel the process because the Visitor ID does not exist")
                return@checkConnectivityAndSchedule
            }

            try {
                // Every call on one instance reports the same eventid from the constructor; only
                // schedule_id and the optional keys vary.
                val payload = JSONObject().put("eventid", eventId)
                    .put("app_id", sdkInfo.appKeyId).put("schedule_id", scheduleId)
                    .put("timestamp", deviceInfo.timestamp).put("visitor_id", sdkInfo.visitorId)

                // A null id leaves the key out, while an empty string would still be sent as
                // "id":"".
                if (id != null) payload.put("id", id)
                if (sdkInfo.mid.isNotEmpty()) payload.put("mid", sdkInfo.mid)

                // Nested as a JSON object, not as a string; device and app values are read when
                // the task runs.
                val params = JSONObject().put("os", deviceInfo.os).put("device", deviceInfo.deviceName)
                    .put("app_name", appInfo.appName).put("app_bundle", appInfo.appPackageName)
                    .put("app_version", appInfo.appVersionName).put("sdk_version", sdkInfo.sdkVersion)
                    .put("lang", deviceInfo.lang).put("locale", deviceInfo.locale)
                    .put("timezone", deviceInfo.timezone).put("ad_permission", sdkInfo.adPermission)
                    .put("push_permission", appInfo.notificationEnabled)
                    .put("gps_permission", appInfo.gpsPermissionStatus)
                    .put("ble_permission", appInfo.blePermissionStatus)
                    .put("wifi_permission", appInfo.wifiPermissionStatus)
                    .put("network_type", deviceInfo.networkType)
                    .put("os_version", deviceInfo.osVersion)

                val advertisingId = appInfo.advertisingId
                if (advertisingId.isNotEmpty()) params.put("aaid", advertisingId)
                // Zero carrier codes are left out; non-zero ones are sent as numbers.
                if (deviceInfo.mcc != 0) params.put("mcc", deviceInfo.mcc)
                if (deviceInfo.mnc != 0) params.put("mnc", deviceInfo.mnc)

                payload.put("params", params)
                val jsonRequest = JSONRequest(url = "https://api.tracking-service.example/api/v1/ev", method = "POST")
                jsonRequest.body = payload.toString()

                // The request runs on the executor thread, so the listener callbacks below are
                // invoked there, not on the caller's thread.
                val response = HTTPClient.execute(jsonRequest)
                if (response.isSuccessful()) {
                    this.listener?.onSuccess(response)
                } else {
                    // A non-2xx response fails without an exception.
                    this.listener?.onFailed("Not a status code within 200-299")
                }
            } catch (exception: Exception) {
                // Exceptions while building the JSON or sending the request end here; both
                // overloads use this same message text.
                this.listener?.onFailed("Failed to get /beacon/ble API.", exception)
            }
        }, delayTime.toLong(), listener = listener)
    }

    /**
     * Executes an API call.
     *
     * @param listener Callback functions.
     * @param delayTime Delay time to execute the API call.
     *
     */
    fun call(listener: ApiCallbacks? = null, delayTime: Int = 0) {
        executor.checkConnectivityAndSchedule({
            // The same run-time listener assignment as the other overload.
            if (listener != null) this.listener = listener

            // Reject API call if reportPayLoad does not exist.
            reportRequest ?: run {
                // reportRequest is a val, so after this early return the compiler treats it as
                // non-null for the rest of the task.
                this.listener?.onFailed("Cancel the process because the Payload Body does not exist")
                return@checkConnectivityAndSchedule
            }

            // Reject API call if Visitor Id does not exist.
            if (sdkInfo.visitorId.isEmpty()) {
                // The check reads the SDK's stored visitor ID, while the payload below sends the
                // visitor ID from the request model.
                this.listener?.onFailed("Cancel the process because the Visitor ID does not exist")
                return@checkConnectivityAndSchedule
            }

            try {
                // Null IDs become empty strings, so schedule_id and delivery_id are always
                // present; for example, a null deliveryId sends "delivery_id":"".
                val scheduleId = reportRequest.body.scheduleID ?: ""
                val deliverId = reportRequest.body.deliveryId ?: ""

                Logger.d("SC2-PN-SDK", "scheduleId: $scheduleId, deliveryId: $deliverId")

                val payload = JSONObject().put("eventid", eventId)
                    .put("app_id", reportRequest.body.appid)
                    .put("schedule_id", scheduleId)
                    .put("delivery_id", deliverId)
                    .put("timestamp", deviceInfo.timestamp)
                    .put("visitor_id", reportRequest.body.visitorId)

                // Unlike the other overload, id and mid here are added only when non-empty.
                if (reportRequest.body.id.isNotEmpty()) payload.put("id", reportRequest.body.id)
                if (reportRequest.body.mid.isNotEmpty()) payload.put("mid", reportRequest.body.mid)

                // The same parameter set as the schedule-ID overload, including the conditional
                // aaid, mcc and mnc below.
                val params = JSONObject().put("os", deviceInfo.os).put("device", deviceInfo.deviceName)
                    .put("app_name", appInfo.appName).put("app_bundle", appInfo.appPackageName)
                    .put("app_version", appInfo.appVersionName).put("sdk_version", sdkInfo.sdkVersion)
                    .put("lang", deviceInfo.lang).put("locale", deviceInfo.locale)
                    .put("timezone", deviceInfo.timezone).put("ad_permission", sdkInfo.adPermission)
                    .put("push_permission", appInfo.notificationEnabled)
                    .put("gps_permission", appInfo.gpsPermissionStatus)
                    .put("ble_permission", appInfo.blePermissionStatus)
                    .put("wifi_permission", appInfo.wifiPermissionStatus)
                    .put("network_type", deviceInfo.networkType)
                    .put("os_version", deviceInfo.osVersion)

                val advertisingId = appInfo.advertisingId
                if (advertisingId.isNotEmpty()) params.put("aaid", advertisingId)
                if (deviceInfo.mcc != 0) params.put("mcc", deviceInfo.mcc)
                if (deviceInfo.mnc != 0) params.put("mnc", deviceInfo.mnc)

                payload.put("params", params)
                // The endpoint comes from the model instead of the fixed URL.
                val jsonRequest = JSONRequest(url = reportRequest.url, method = "POST")

                jsonRequest.body = payload.toString()

                val response = HTTPClient.execute(jsonRequest)
                if (response.isSuccessful()) {
                    this.listener?.onSuccess(response)
                } else {
                    this.listener?.onFailed("Not a status code within 200-299")
                }
            } catch (exception: Exception) {
                this.listener?.onFailed("Failed to get /beacon/ble API.", exception)
            }
        }, delayTime.toLong(), listener = listener)
    }
}
