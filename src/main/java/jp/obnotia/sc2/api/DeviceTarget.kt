package jp.obnotia.sc2.api

import android.content.Context
import java.util.concurrent.Executors
import jp.obnotia.sc2.OnCompleteCallback
import jp.obnotia.sc2.SC2App
import jp.obnotia.sc2.data.DeviceResponseModel
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.AppInfo
import jp.obnotia.sc2.tracking.DeviceInfo
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.Constants
import jp.obnotia.sc2.utilities.FunctionName
import jp.obnotia.sc2.utilities.RequestCache
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Device API (/device): registers this device with its user ID, push token and permissions, and
 * gets back the visitor ID and the SDK config. With oldVisitorId the server issues a new visitor
 * ID in place of that one.
 *
 * On success the visitor ID is stored, the config's enable_api becomes the server switch
 * (ENABLED_API), and in-app messaging is set up or stopped as the config says before the callback
 * is called.
 *
 * @param application Application Context.
 * @param repository Target repository that this store uses.
 * @param oldVisitorId Visitor ID to replace, for renewVisitorId.
 */
internal class DeviceTarget(
    private val application: Context,
    private val repository: Repository,
    private val oldVisitorId: String? = null
) : Target(repository) {
    private val executor = sharedExecutor
    private val appInfo = AppInfo(application, repository)
    private val deviceInfo = DeviceInfo(application)
    private val sdkInfo = SdkInfo(repository)

    /**
     * @param callback Called once with the outcome, on the executor thread.
     * @param functionName The public call this registration serves.
     */
    fun call(callback: (ApiResult) -> Unit, functionName: FunctionName) {
        val listener = apiCallbacks(callback)
        executor.checkConnectivityAndSchedule({
            try {
                val body = JSONObject()
                    .put("app_id", sdkInfo.appKeyId)
                    .put("push_permission", appInfo.notificationEnabled)
                    .put("app_version", appInfo.appVersionName)
                    .put("sdk_version", sdkInfo.sdkVersion)
                    .put("os", deviceInfo.os).put("os_version", deviceInfo.osVersion)
                    .put("device", deviceInfo.deviceName)
                    .put("app_name", appInfo.appName).put("app_bundle", appInfo.appPackageName)
                    .put("lang", deviceInfo.lang).put("locale", deviceInfo.locale)
                    .put("timezone", deviceInfo.timezone).put("network_type", deviceInfo.networkType)
                    .put("aaid", appInfo.advertisingId).put("ad_permission", sdkInfo.adPermission)
                    .put("timestamp", deviceInfo.timestamp)
                if (oldVisitorId != null) {
                    body.put("old_visitor_id", oldVisitorId)
                } else if (sdkInfo.visitorId.isNotEmpty()) {
                    body.put("visitor_id", sdkInfo.visitorId)
                }
                if (sdkInfo.mid.isNotEmpty()) body.put("mid", sdkInfo.mid)
                if (sdkInfo.fcmToken.isNotEmpty()) body.put("fcm_token", sdkInfo.fcmToken)
                if (deviceInfo.mcc != 0) body.put("mcc", deviceInfo.mcc)
                if (deviceInfo.mnc != 0) body.put("mnc", deviceInfo.mnc)

                // The first setup of a process always registers; after that a request that
                // carries nothing new since the last registration is not sent again.
                val isFirstInit = functionName == FunctionName.INIT && RequestCache.firstCall
                if (!isFirstInit && sdkInfo.visitorId.isNotEmpty() && RequestCache.equalLastRequest(body, repository)) {
                    Logger.d("SC2-PN-SDK", "${functionName.value}: device is registered as it is.")
                    callback(ApiResult(true))
                    return@checkConnectivityAndSchedule
                }

                val request = JSONRequest(url = Constants.API_URL_DEVICE, method = "POST")
                request.setBody(body.toString())
                val response = HTTPClient.execute(request)
                if (!response.isSuccessful) {
                    listener.onFailed("Not a status code within 200-299")
                    return@checkConnectivityAndSchedule
                }
                val device = jsonParser.decodeFromString(DeviceResponseModel.serializer(), response.body)
                device.visitorId?.takeIf { it.isNotEmpty() }?.let { repository.put("VISITOR_ID", it) }
                device.config?.enableApi?.let { repository.put("ENABLED_API", it) }
                RequestCache.saveRequest(body, repository, functionName == FunctionName.INIT)
                Logger.d("SC2-PN-SDK", "${functionName.value}: visitor id ${device.visitorId}")

                if (oldVisitorId != null && device.config?.couponFunction == true) {
                    SC2App.checkStampCoupon(oldVisitorId)
                }
                // A push token that came while this setup was running goes to the server now.
                if (functionName == FunctionName.INIT && SC2App.self.isDelaySendFcmToken) {
                    SC2App.self.isDelaySendFcmToken = false
                    DeviceTarget(application, repository).call({}, FunctionName.SET_PUSH_TOKEN)
                }
                SC2App.setInAppMessageModule(device, true, object : OnCompleteCallback {
                    override fun onCompleted(isCompleted: Boolean) = listener.onSuccess(response)
                })
            } catch (e: Exception) {
                listener.onFailed("Failed to get /device API.", e)
            }
        }, listener = listener, functionName = functionName)
    }

    private companion object {
        val jsonParser = Json { ignoreUnknownKeys = true }
        val sharedExecutor = Executors.newSingleThreadScheduledExecutor()
    }
}
