package jp.obnotia.sc2.push

import jp.obnotia.sc2.HistoryLoadCallback
import jp.obnotia.sc2.OnCompleteCallback
import jp.obnotia.sc2.SC2App
import jp.obnotia.sc2.api.ApiCallbacks
import jp.obnotia.sc2.api.DeviceHistoryTarget
import jp.obnotia.sc2.api.DeviceTarget
import jp.obnotia.sc2.data.DeviceHistoryResponseModel
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.utilities.FunctionName
import jp.obnotia.sc2.utilities.http.Response
import kotlinx.serialization.json.Json

/**
 * Push module of the SDK: the device's push token and the history of the pushes delivered to it.
 */
object SC2Push {
    private const val tag = "SC2-PN-SDK"
    private val jsonParser = Json { ignoreUnknownKeys = true }

    /**
     * Stores the FCM token and registers it with the device API. While the device's registration
     * is still running, the callback gets true at once and the token follows that registration.
     */
    @JvmStatic
    fun setPushToken(token: String, callback: OnCompleteCallback?) {
        if (!SC2App.isInitialized) {
            callback?.onCompleted(false)
            return
        }
        val app = SC2App.self
        app.repository().put("FCM_TOKEN", token)
        if (app.getDelayTime() > 0) {
            app.isDelaySendFcmToken = true
            callback?.onCompleted(true)
            return
        }
        DeviceTarget(app.application, app.repository()).call({
            callback?.onCompleted(it.isSucceeded)
        }, FunctionName.SET_PUSH_TOKEN)
    }

    /**
     * Loads the latest count pushes delivered to this device, those sent through the push API too
     * when includePush is true.
     */
    @JvmStatic
    fun getHistory(count: Int, includePush: Boolean, callback: HistoryLoadCallback) {
        if (!SC2App.isInitialized) {
            callback.onFailed("SDK is not initialized")
            return
        }
        val app = SC2App.self
        DeviceHistoryTarget(app.application, app.repository(), count).call(includePush, object : ApiCallbacks {
            override fun onSuccess(response: Response) {
                try {
                    val model = jsonParser.decodeFromString(DeviceHistoryResponseModel.serializer(), response.body)
                    callback.onSuccess(model.histories)
                } catch (e: Exception) {
                    Logger.e(tag, "Failed to read the delivery history.", e)
                    callback.onFailed("Failed to read the delivery history.", e)
                }
            }

            override fun onFailed(message: String, throwable: Throwable?) = callback.onFailed(message, throwable)
        })
    }
}
