/*
 * Callback contract delivering loaded History records as an array, or a failure message with an
 * optional cause.
 */
package jp.obnotia.sc2

import jp.obnotia.sc2.data.History

interface HistoryLoadCallback {
  fun onSuccess(response: Array<History>)
  fun onFailed(message: String, throwable: Throwable? = null)
}
