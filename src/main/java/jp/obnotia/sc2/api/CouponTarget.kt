/*
 * Wraps the coupon service's HTTP endpoints: each public method hands one task to
 * checkConnectivityAndSchedule on the executor shared by every instance, and that task builds a
 * JSON body or URL, sends it with HTTPClient and reports the outcome to the optional ApiCallbacks.
 * Request fields come from the AppInfo, DeviceInfo and SdkInfo helpers built once in init. Except
 * in getStampByVisitorId, those fields are read when the task runs rather than when the method is
 * called. Every task turns a 2xx response into onSuccess, any other status into onFailed, and a
 * thrown Exception into onFailed with the error.
 */
package jp.obnotia.sc2.api

import android.content.Context
import android.net.Uri
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.AppInfo
import jp.obnotia.sc2.tracking.DeviceInfo
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.ContentLog
import jp.obnotia.sc2.utilities.TrackingEvent
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance keeps its own info helpers but shares one executor with every other instance, so
 * two CouponTarget objects still queue their requests behind each other.
 */
class CouponTarget(context: Context, repository: Repository) : Target(repository) {

    /**
     * With a single worker thread shared by all instances, every request runs one at a time, in the
     * order it was submitted. A slow call delays all the calls queued behind it.
     */
    private val executor: ScheduledExecutorService = sharedExecutor

    /**
     * Built once per instance in init and then only read, mostly from the executor thread inside
     * the scheduled tasks.
     */
    private val appInfo: AppInfo
    private val deviceInfo: DeviceInfo
    private val sdkInfo: SdkInfo


    /**
     * AppInfo and SdkInfo draw on the repository, while DeviceInfo needs only the context, so
     * identifiers held in the repository are looked up through these helpers at request time.
     */
    init {
        appInfo = AppInfo(context, repository)
        deviceInfo = DeviceInfo(context)
        sdkInfo = SdkInfo(repository)
        Logger.d("SC2-PN-SDK", "StampTarget is initialized.")
    }

    /**
     * Posts the event type, store and caller identifiers to the campaign-popup endpoint. The zero
     * delay still means the request waits behind any task already queued on the shared thread.
     */
    fun getCampaign(listener: ApiCallbacks? = null, eventType: String, storeId: String, demo: Boolean? = null){
        checkConnectivityAndSchedule(executor, {
            try {
                // Read inside the task, on the executor thread, so a call made from the main
                // thread does not block while the advertising id is fetched.
                val aaid = appInfo.advertisingId

                val jsonBody = JSONObject()
                jsonBody.put("event_type", eventType)
                jsonBody.put("app_id", sdkInfo.appKeyId)
                jsonBody.put("visitor_id", sdkInfo.visitorId)
                jsonBody.put("aaid", aaid)
                jsonBody.put("mid", sdkInfo.mid)
                jsonBody.put("store_id", storeId)
                // The timestamp is taken when the task runs, so a request that waited in the queue
                // carries its send time, not its call time.
                jsonBody.put("timestamp", deviceInfo.timestamp)
                // Any demo value, true or false, marks the request as a demo
                if(demo != null){
                    jsonBody.put("demo_received_coupon", true)
                }
                val url = "https://api.coupon-service.example/api/v1/campaign-popup"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(jsonBody.toString())
                }
                // The call blocks the single worker thread until it returns, which is why every
                // request goes through the queue instead of running on the caller's thread.
                val response = HTTPClient.execute(request)
                // Success means a status from 200 to 299. Any other status reaches the listener
                // without an exception, so callers must treat both onFailed forms as failure.
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                // Catches any Exception from building the body, reading the helpers or sending.
                // With a null listener the failure is dropped without trace.
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }

    /**
     * Asks the campaign-info endpoint for one campaign. campaignId is put as a Long, so it goes
     * out as a JSON number, unlike the string ids sent by tracking.
     */
    fun getCampaignDetail(listener: ApiCallbacks? = null, campaignId: Long){
        checkConnectivityAndSchedule(executor, {
            try {
                val aaid = appInfo.advertisingId

                val jsonBody = JSONObject()
                jsonBody.put("app_id", sdkInfo.appKeyId)
                jsonBody.put("visitor_id", sdkInfo.visitorId)
                jsonBody.put("aaid", aaid)
                jsonBody.put("mid", sdkInfo.mid)
                jsonBody.put("campaign_id", campaignId)
                jsonBody.put("timestamp", deviceInfo.timestamp)


                val url = "https://api.coupon-service.example/api/v1/campaign-info"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(jsonBody.toString())
                }
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }

    /**
     * Same shape as getCampaign, except that store_id is optional and no event_type is sent.
     */
    fun getStampCampaignInfo(listener: ApiCallbacks? = null, storeId: String?, demo: Boolean? = null){
        checkConnectivityAndSchedule(executor, {
            try {
                val aaid = appInfo.advertisingId

                val jsonBody = JSONObject()
                jsonBody.put("app_id", sdkInfo.appKeyId)
                jsonBody.put("visitor_id", sdkInfo.visitorId)
                jsonBody.put("aaid", aaid)
                jsonBody.put("mid", sdkInfo.mid)
                jsonBody.put("timestamp", deviceInfo.timestamp)
                // A null storeId leaves the key out entirely rather than sending a JSON null.
                if(storeId != null){
                    jsonBody.put("store_id", storeId)
                }
                // Any demo value, true or false, marks the request as a demo
                if(demo != null){
                    jsonBody.put("demo_received_coupon", true)
                }

                val url = "https://api.coupon-service.example/api/v1/stamp-campaign-info"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(jsonBody.toString())
                }
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }
    /**
     * Unlike the methods above, storeId comes first and the listener second, so named arguments
     * are safer when calling it. No demo flag is sent.
     */
    fun getCampaignAndStampInfo(storeId: String?, listener: ApiCallbacks? = null){
        checkConnectivityAndSchedule(executor, {
            try {
                val aaid = appInfo.advertisingId

                val jsonBody = JSONObject()
                jsonBody.put("app_id", sdkInfo.appKeyId)
                jsonBody.put("visitor_id", sdkInfo.visitorId)
                jsonBody.put("aaid", aaid)
                jsonBody.put("mid", sdkInfo.mid)
                jsonBody.put("timestamp", deviceInfo.timestamp)
                if(storeId != null){
                    jsonBody.put("store_id", storeId)
                }

                val url = "https://api.coupon-service.example/api/v1/campaign-and-stamp-info"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(jsonBody.toString())
                }
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)
    }
    /**
     * Sends a bodiless GET to whatever URL the caller passes, using the same queue and result
     * handling as the other requests.
     */
    fun executeURL(
        url: String,
        listener: ApiCallbacks? = null,
    ){
        checkConnectivityAndSchedule(executor, {
            try {
                val request = JSONRequest(url, "GET")
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }

    /**
     * Sends one analytics event. Which optional arguments are used depends on trackingEvent, and
     * arguments not used by that event are ignored even if supplied.
     */
    fun tracking(
        trackingEvent: TrackingEvent,
        storeId: String? = null,
        adsId: Int? = null,
        campaignId: Long? = null,
        viewTime: Long? = null,
        screenId: String? = null,
        couponId: Int? = null,
        listener: ApiCallbacks? = null
    ){
        checkConnectivityAndSchedule(executor, {
            try {
                // The outer object names the event and caller. The event-specific fields go in the
                // nested params object built next.
                val json = JSONObject().apply {
                    put("eventid", trackingEvent.value)
                    put("app_id", sdkInfo.appKeyId)
                    put("visitor_id", sdkInfo.visitorId)
                }

                // Base fields sent with every event, including ones that fall to the else branch
                // below.
                val  params = JSONObject().apply {
                    put("app_id", sdkInfo.appKeyId)
                    put("mid", sdkInfo.mid)
                    put("aaid", appInfo.advertisingId)
                    put("visitor_id", sdkInfo.visitorId)
                    put("timestamp", deviceInfo.timestamp)

                }

                // With org.json, putting a null value removes the key, so a null argument simply
                // leaves its field out. For example ADS_SKIP with viewTime null sends ads_id and
                // campaign_id but no view_time.
                when (trackingEvent) {
                    TrackingEvent.ADS_DISPLAY ->{
                       params.run {
                            put("store_id", storeId)
                            // Numeric ids are converted to strings here, so adsId 42 goes out as
                            // "42" rather than 42.
                            put("ads_id", adsId?.toString())
                            put("campaign_id", campaignId?.toString())
                        }
                    }
                    TrackingEvent.ADS_CLICK -> {
                        params.run {
                            put("store_id", storeId)
                            put("ads_id", adsId?.toString())
                            put("campaign_id", campaignId?.toString())
                            put("view_time", viewTime?.toString())
                        }
                    }
                    TrackingEvent.ADS_SKIP -> {
                        params.run {
                            put("ads_id", adsId?.toString())
                            put("view_time", viewTime?.toString())
                            put("campaign_id", campaignId?.toString())
                        }
                    }
                    TrackingEvent.ADS_END -> {
                        params.run {
                            put("ads_id", adsId?.toString())
                            put("campaign_id", campaignId?.toString())
                            put("store_id", storeId)
                        }
                    }
                    TrackingEvent.SCREEN_DISPLAY -> {
                        params.run {
                            put("screen_id", screenId)
                            put("store_id", storeId)
                            put("campaign_id", campaignId?.toString())
                            // The explicit null check has the same effect as the null-removing put
                            // used in the other branches.
                            if (couponId != null) {
                                put("coupon_id", couponId.toString())
                            }
                        }
                    }
                    TrackingEvent.COUPON_GET -> {
                        params.run {
                            put("coupon_id", couponId?.toString())
                            put("campaign_id", campaignId?.toString())
                            put("store_id", storeId)
                        }
                    }
                    else -> {}
                }

                // params is nested as an object under the top-level body, so the server sees both
                // the outer identifiers and this inner set.
                json.put("params", params)

                val url = "https://api.coupon-service.example/api/v1/ev/tracking"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(json.toString())
                }
                // The full body, including visitor and advertising ids, is written to the debug
                // log before sending.
                Logger.d("Tag-Tracking", json.toString())
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }

    /**
     * Batches all logs into one tracking request whose top-level eventid is always "button_click".
     * An empty list still sends a request, with params as an empty array.
     */
    fun sendLogsToServer(logs: List<ContentLog>, listener: ApiCallbacks? = null) {
        checkConnectivityAndSchedule(executor, {
            try {
                val json = JSONObject().apply {
                    put("app_id", sdkInfo.appKeyId)
                    put("visitor_id", sdkInfo.visitorId)
                    put("eventid", "button_click")
                }

                // Here params is an array of entries, unlike tracking, where it is a single
                // object.
                val arr = JSONArray()

                // Each entry keeps the visitor id and timestamp stored in its ContentLog, so logs
                // recorded under an earlier visitor id are sent with that id. Only app_id is taken
                // from the current SdkInfo.
                for (v in logs){
                    val  params = JSONObject().apply {
                        put("app_id", sdkInfo.appKeyId)
                        put("button_id", v.buttonId)
                        // A null campaignId drops the key from that entry alone.
                        put("campaign_id", v.campaignId?.toString())
                        put("timestamp", v.timestamp)
                        put("visitor_id", v.visitorId)
                    }
                    arr.put(params)
                }
                json.put("params", arr)

                val url = "https://api.coupon-service.example/api/v1/ev/tracking"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(json.toString())
                }
                Logger.d("Tag-Tracking", json.toString())
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }

    /**
     * Asks the server for stamps held under oldVisitorId so they can be linked to the current
     * visitor id. The request goes as a GET with query parameters instead of a JSON body.
     */
    fun getStampByVisitorId(oldVisitorId: String, listener: ApiCallbacks? = null) {

        // These values are read on the caller's thread when the method is called, not when the
        // task runs, so a visitor id that changes while the task waits in the queue is not picked
        // up.
        val appId = sdkInfo.appKeyId
        val newVisitorId = sdkInfo.visitorId
        val mid = sdkInfo.mid

        // appendQueryParameter percent-encodes each value, so ids with reserved characters such as
        // '&' or spaces do not break the query string.
        val uri = Uri.parse("https://api.coupon-service.example/api/v1/get-stamp-by-visitor")
            .buildUpon()
            .appendQueryParameter("app_id", appId)
            .appendQueryParameter("old_visitor_id", oldVisitorId)
            .appendQueryParameter("new_visitor_id", newVisitorId)
            .appendQueryParameter("mid", mid)
            .build()

        checkConnectivityAndSchedule(executor, {
            try {
                val url = uri.toString()
                val request = JSONRequest(url, "GET")
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)

    }
    /**
     * Sends the full device, app, permission and SDK profile together with the event, and receives
     * the ads response in the same call.
     */
    fun registerDeviceAndGetAds(listener: ApiCallbacks? = null, eventType: String, storeId: String){
        checkConnectivityAndSchedule(executor, {
            try {
                val aaid = appInfo.advertisingId

                val jsonBody = JSONObject()
                jsonBody.put("app_id", sdkInfo.appKeyId)
                jsonBody.put("os", deviceInfo.os)
                jsonBody.put("os_version", deviceInfo.osVersion)
                // The device model name comes from geDeviceModelName, the only helper value here
                // fetched through a method call instead of a property.
                jsonBody.put("device", deviceInfo.geDeviceModelName())
                jsonBody.put("app_name", appInfo.appName)
                jsonBody.put("app_bundle", appInfo.appPackageName)
                jsonBody.put("app_version", appInfo.appVersionName)
                jsonBody.put("network_type", deviceInfo.networkType)
                jsonBody.put("sdk_version", sdkInfo.sdkVersion)
                jsonBody.put("lang", deviceInfo.lang)
                jsonBody.put("locale", deviceInfo.locale)
                jsonBody.put("timezone", deviceInfo.timezone)

                // Permission states are sent as the helpers report them, with no conversion here.
                jsonBody.put("ad_permission", sdkInfo.adPermission )
                jsonBody.put("push_permission", appInfo.notificationEnabled)
                jsonBody.put("gps_permission", appInfo.gpsPermissionStatus)
                jsonBody.put("ble_permission", appInfo.blePermissionStatus)
                jsonBody.put("wifi_permission", appInfo.wifiPermissionStatus)

                jsonBody.put("event_type", eventType)
                jsonBody.put("store_id", storeId)
                jsonBody.put("timestamp", deviceInfo.timestamp)

                // Optional identifiers are only sent when present
                if (sdkInfo.visitorId.isNotEmpty()) {
                    jsonBody.put("visitor_id", sdkInfo.visitorId)
                }
                if (aaid.isNotEmpty()) {
                    jsonBody.put("aaid", aaid)
                }
                if (sdkInfo.fcmToken.isNotEmpty()) {
                    jsonBody.put("fcm_token", sdkInfo.fcmToken)
                }
                if (sdkInfo.mid.isNotEmpty()) {
                    jsonBody.put("mid", sdkInfo.mid)
                }
                // A zero mcc or mnc is treated as unknown and left out, so a request from a device
                // with no network operator has neither key.
                if (deviceInfo.mcc != 0) {
                    jsonBody.put("mcc", deviceInfo.mcc)
                }
                if (deviceInfo.mnc != 0){
                    jsonBody.put("mnc", deviceInfo.mnc)
                }

                val url = "https://api.coupon-service.example/api/v1/register-device-and-get-ads"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(jsonBody.toString())
                }
                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    listener?.onFailed("Not a status code within 200-299")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)
    }

    /**
     * Here demo is required, though it may be null. Its own value is sent, so demo false sends
     * "demo_received_coupon": false, whereas getCampaign and getStampCampaignInfo send true for
     * any non-null demo.
     */
    fun getAds(listener: ApiCallbacks? = null, eventType: String, storeId: String, demo: Boolean?){
        checkConnectivityAndSchedule(executor, {
            try {
                val aaid = appInfo.advertisingId

                val jsonBody = JSONObject()
                jsonBody.put("event_type", eventType)
                jsonBody.put("app_id", sdkInfo.appKeyId)
                jsonBody.put("visitor_id", sdkInfo.visitorId)
                jsonBody.put("aaid", aaid)
                jsonBody.put("mid", sdkInfo.mid)
                jsonBody.put("store_id", storeId)
                jsonBody.put("timestamp", deviceInfo.timestamp)

                if (demo != null){
                    jsonBody.put("demo_received_coupon", demo)
                }

                val url = "https://api.coupon-service.example/api/v1/get-ads"
                val request = JSONRequest(url, "POST").apply {
                    this.setBody(jsonBody.toString())
                }

                val response = HTTPClient.execute(request)
                if (response.isSuccessful) {
                    listener?.onSuccess(response )
                } else {
                    // Only this method puts the response body into the failure message, which
                    // gives callers the server's reason for a non-2xx status.
                    listener?.onFailed("Not a status code within 200-299 - ${response.body}")
                }
            } catch (err: Exception) {
                listener?.onFailed("Failed to get /device API.", err)
            }
        }, 0, TimeUnit.SECONDS, listener, null)
    }

    /**
     * Being in the companion object, the executor is created once when the class is first used and
     * is then shared by every instance for the life of the process.
     */
    private companion object {
        /**
         * A single-thread scheduled executor, so tasks never overlap and any delay given to
         * checkConnectivityAndSchedule is applied on this same thread.
         */
        val sharedExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    }
}
