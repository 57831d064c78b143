/*
 * Maps each SDK operation to its string name; INIT maps to "setup".
 */
package jp.obnotia.sc2.utilities

enum class FunctionName(val value: String) {
    INIT("setup"),
    SET_PUSH_TOKEN("setPushToken"),
    RENEW_VISITOR_ID("renewVisitorId"),
    SET_USER_ID("setUserId"),
    REMOVE_PUSH_TOKEN("removePushToken")
}
