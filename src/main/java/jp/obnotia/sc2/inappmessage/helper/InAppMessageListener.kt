package jp.obnotia.sc2.inappmessage.helper

/**
 * What an in-app message dialog reports to SC2InAppMessaging: a tapped link, a tracking event
 * ("imp" or "click"), its dismissal, and a link that an HTML message hands over.
 */
interface InAppMessageListener {
    fun onClickInAppMessage(url: String?)
    fun onTracking(trackingType: String, trackingEventName: String?)
    fun onDismissMessage()
    fun onReceiveScheme(url: String)
}
