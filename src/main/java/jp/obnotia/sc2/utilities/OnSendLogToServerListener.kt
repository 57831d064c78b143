/*
 * Callback that receives a batch of new Log entries through onNewLogs.
 */
package jp.obnotia.sc2.utilities

interface OnSendLogToServerListener {
  fun onNewLogs(newLogs: List<Log>)
}
