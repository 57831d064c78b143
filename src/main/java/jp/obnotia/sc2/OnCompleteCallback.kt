/*
 * Callback contract reporting only whether an operation completed, as a single boolean.
 */
package jp.obnotia.sc2

interface OnCompleteCallback {
  fun onCompleted(isCompleted: Boolean)
}
