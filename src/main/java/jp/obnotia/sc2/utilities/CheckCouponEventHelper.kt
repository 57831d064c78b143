/*
 * Forwards each body given to check to the current completedCouponListener, by default a no-op.
 */
package jp.obnotia.sc2.utilities

internal object CheckCouponEventHelper {
    init {
        println("CheckCouponEventHelper class invoked.")
    }

    var completedCouponListener: (String) -> Unit = {}

    fun check(body: String) {
        completedCouponListener(body)
    }
}
