/*
 * Fetches the list of beacons registered for the app with a GET to the beacon endpoint. call
 * stores a non-null listener for reuse and fails at once when the app key is empty. Otherwise it
 * passes the request block and the listener to checkConnectivityAndExecute with its single-thread
 * executor. The Response, or a failure message, then goes to the stored listener.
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

internal class BeaconTarget(context: Context, repository: Repository) : Target(repository) {
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  private val sdkInfo: SdkInfo = SdkInfo(repository)

  private var listener: ApiCallbacks? = null

  init {
    Logger.d("SC2-PN-SDK", "Initialized.")
  }

  /**
   * アプリに登録されているビーコンの一覧を取得するAPI (/beacon)
   * @param listener listener.onSuccess, listener.onFailedになる
   */
  fun call(listener: ApiCallbacks? = null) {
    if (listener != null) {
      this.listener = listener
    }

    if (sdkInfo.appKeyId.isEmpty()) {
      this.listener?.onFailed("Cancel the process because the App ID does not exist")
      return
    }

    checkConnectivityAndExecute(executor, {
      try {
        // Only the first page is requested; with app key abc the URL ends in
        // beacon?app_id=abc&page=1.
        val url = "https://api.sdk-host.example/api/v1/beacon?app_id=${sdkInfo.appKeyId}&page=1"
        val requestJson = JSONRequest(
          url = url,
          method = "GET"
        )
        val response = HTTPClient.execute(requestJson)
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
