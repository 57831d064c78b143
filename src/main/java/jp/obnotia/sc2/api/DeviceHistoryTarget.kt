/*
 * Fetches this device's delivery history, limited by cnt, with a GET to the delivery_history
 * endpoint. call stores a non-null listener and fails at once if the app key or visitor ID is
 * empty. Otherwise it gives the request block and the listener to checkConnectivityAndExecute with
 * a single-thread executor. The outcome then goes to the stored listener.
 */
package jp.obnotia.sc2.api

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest

internal class DeviceHistoryTarget (
  context: Context,
  repository: Repository,
  private val cnt: Int
) : Target(repository) {
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  private val sdkInfo: SdkInfo = SdkInfo(repository)
  private var listener: ApiCallbacks? = null

  init {
    Logger.d("SC2-PN-SDK", "Initialized.")
  }

  /**
   * デバイスのプッシュ通知の発送履歴を取得するAPI (/delivery_history)
   * @param includePush プッシュ通知の発送履歴を追加するフラグ
   * @param listener listener.onSuccess, listener.onFailedになる
   */
  fun call(includePush: Boolean? = null, listener: ApiCallbacks? = null) {
    if (listener != null) {
      this.listener = listener
    }

    if ((sdkInfo.appKeyId.isEmpty() || sdkInfo.visitorId.isEmpty())) {
      this.listener?.onFailed("Cancel the process because the App ID or Visitor ID does not exist")
      return
    }

    checkConnectivityAndExecute(executor, {
      try {
        var url = "https://api.sdk-host.example/api/v1/delivery_history?app_id=${sdkInfo.appKeyId}&visitor_id=${sdkInfo.visitorId}&cnt=$cnt"

        // A null includePush leaves the parameter out; true appends &include_push_api_history=1
        // and false appends 0.
        includePush?.let {
          val pushParam = if (includePush) 1 else 0
          url += "&include_push_api_history=$pushParam"
        }

        val requestJson = JSONRequest(
          url = url,
          method = "GET"
        )
        val response = HTTPClient.execute(requestJson)
        // Success hands over the raw Response for the caller to parse; other statuses and thrown
        // exceptions reach onFailed instead.
        if (response.isSuccessful) {
          this.listener?.onSuccess(response)
        } else {
          this.listener?.onFailed("Not a status code within 200-299")
        }
      } catch (e: Exception) {
        this.listener?.onFailed("Failed to get /beacon API.", e)
      }
    }, listener)
  }
}
