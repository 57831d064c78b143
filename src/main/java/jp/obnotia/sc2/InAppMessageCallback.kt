package jp.obnotia.sc2

import android.net.Uri

/**
 * Set by the app (SC2App.setInAppMessageCallback) to receive the links of in-app messages that
 * match an added filter regex, and those the HTML messages report, instead of opening a browser.
 */
interface InAppMessageCallback {
  fun onInAppMessageCallback(uri: Uri)
}
