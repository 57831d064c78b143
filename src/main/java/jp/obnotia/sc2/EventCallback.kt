/*
 * Callback contract reporting a boolean result, or a failure message with an optional cause.
 */
package jp.obnotia.sc2

interface EventCallback {
  fun onSuccess(result: Boolean)
  fun onFailed(message: String, throwable: Throwable? = null)
}
