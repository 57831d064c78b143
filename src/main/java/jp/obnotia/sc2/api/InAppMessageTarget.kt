package jp.obnotia.sc2.api

import android.content.Context
import java.util.concurrent.Executors
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.AppInfo
import jp.obnotia.sc2.tracking.DeviceInfo
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import jp.obnotia.sc2.utilities.minutesToMillisecond
import org.json.JSONObject

/**
 * [InAppMessageTarget].
 *
 * An entry point of in-app message SDK.
 *
 * @param context Application Context.
 * @param repository Target repository that this store uses.
 */
internal class InAppMessageTarget(context: Context, private val repository: Repository) :
    Target(repository) {
    /**
     * One background thread shared by all instances, so requests run one at a time in
     * submission order and never on the caller's thread.
     */
    private val executor = sharedExecutor
    private val sdkInfo = SdkInfo(repository)
    private val deviceInfo = DeviceInfo(context)
    private val appInfo = AppInfo(context, repository)

    /**
     * Kept across calls. Tracking calls report to whichever listener getInAppMessage last stored,
     * and to none if none was ever stored.
     */
    private var listener: ApiCallbacks? = null

    init {
        Logger.d("SC2-PN-SDK", "Initialized.")
    }

    /**
     * get in-app message.
     *
     * @param forceCall Force call the API.
     * @param listener : Callback functions set by integrators.
     */
    fun getInAppMessage(forceCall: Boolean, listener: ApiCallbacks? = null) {
        // A null argument keeps the previous listener. This runs before the throttle check, so
        // even a call that is skipped replaces the stored listener.
        if (listener != null) this.listener = listener
        val lastTimeCallInAppMessageSetting = sdkInfo.lastTimeCallInAppMessageSetting
        // Skip unless forced or LIMIT_TIME minutes have passed since the last call.
        if (!forceCall && lastTimeCallInAppMessageSetting + minutesToMillisecond(LIMIT_TIME) > System.currentTimeMillis()) {
            // Returns without invoking any callback. With LIMIT_TIME = 1, a call 30,000 ms after
            // the last one lands here.
            return
        }
        // Stored before scheduling, so the window restarts even when the request is later rejected
        // for connectivity or fails.
        repository.put("LAST_TIME_IN_APP_MESSAGE_SETTING", System.currentTimeMillis())
        executor.checkConnectivityAndSchedule({
            try {
                var url =
                    "https://api.tracking-service.example/api/v1/in-app-messages/setting?app_id=${sdkInfo.appKeyId}&mid=${sdkInfo.mid}"
                val visitorId = sdkInfo.visitorId
                if (visitorId.isNotEmpty()) url += "&visitor_id=$visitorId"

                Logger.d("SC2-PN-SDK", "getInAppMessage url: $url")
                val jsonRequest = JSONRequest(url = url, method = "GET")
                val response = HTTPClient.execute(jsonRequest)
                if (response.isSuccessful()) {
                    // Callbacks run on the executor thread.
                    this.listener?.onSuccess(response)
                } else {
                    this.listener?.onFailed("Not a status code within 200-299")
                }
            } catch (exception: Exception) {
                this.listener?.onFailed("Failed to get in-app messaging settings API.", exception)
            }
        }, listener = listener)
    }

    /**
     * Post in-app message tracking.
     * @param messageId: message ID of in-app message.
     * @param trackingEventName: tracking event name of in-app message.
     * @param eventTrigger: event trigger of in-app message.
     * @param trackingType: tracking type defined by in-app message.
     * @param imageNo: image No of in-app message shown on your app.
     * @param imageUrl: image url of in-app message shown on your app.
     * @param clickUrl: when user presses the Action Button in an in-app message, your app opens the web page defined in the in-app message.
     * You should send this url to us.
     */
    fun trackingInAppMessage(
        messageId: Int,
        trackingEventName: String?,
        eventTrigger: String,
        trackingType: String?,
        imageNo: Int?,
        imageUrl: String?,
        clickUrl: String?
    ) {
        // Scheduled with a one-second delay, since the default unit is seconds.
        executor.checkConnectivityAndSchedule({
            try {
                // JSONObject.put with a null value drops the key, so null trackingType, imageNo,
                // imageUrl, clickUrl or trackingEventName are left out rather than sent as null.
                val params = JSONObject().put("app_id", sdkInfo.appKeyId)
                    .put("message_id", messageId.toString())
                    .put("visitor", sdkInfo.visitorId)
                    .put("mid", sdkInfo.mid).put("tracking_type", trackingType).put("event_trigger", eventTrigger)
                    .put("image_no", imageNo?.toString()).put("tracking_event_name", trackingEventName)
                    .put("image_url", imageUrl).put("click_url", clickUrl)
                    .put("os", deviceInfo.os).put("device", deviceInfo.geDeviceModelName())
                    .put("app_name", appInfo.appName).put("app_bundle", appInfo.appPackageName)
                    .put("app_version", appInfo.appVersionName).put("mcc", deviceInfo.mcc.toString())
                    .put("mnc", deviceInfo.mnc.toString()).put("sdk_version", sdkInfo.sdkVersion)
                    .put("lang", deviceInfo.lang).put("locale", deviceInfo.locale).put("timezone", deviceInfo.timezone)

                // params is embedded as a serialized string, not as a nested object.
                val body = JSONObject().put("app_id", sdkInfo.appKeyId).put("params", params.toString())
                val jsonRequest = JSONRequest(
                    url = "https://api.tracking-service.example/api/v1/in-app-messages/tracking",
                    method = "POST"
                )
                jsonRequest.body = body.toString()
                val response = HTTPClient.execute(jsonRequest)
                if (response.isSuccessful()) {
                    listener?.onSuccess(response)
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (exception: Exception) {
                listener?.onFailed("Failed to pos in-app tracking API.", exception)
            }
        }, 1, listener = listener)
    }

    private companion object {
        val sharedExecutor = Executors.newSingleThreadScheduledExecutor()
    }
}
