/*
 * Callback contract receiving the raw HTTP Response on success, or a failure message with an
 * optional cause.
 */
package jp.obnotia.sc2.api

import jp.obnotia.sc2.utilities.http.Response

interface ApiCallbacks {
  fun onSuccess(response: Response)
  fun onFailed(message: String, throwable: Throwable? = null)
}
