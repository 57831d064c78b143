/*
 * Holds three optional feature flags that kotlinx.serialization decodes from snake_case keys.
 */
package jp.obnotia.sc2.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let absent keys decode, and keep them distinct from an explicit false.
 */
@Serializable
data class ModuleConfig(
        @SerialName("coupon_function")
        val couponFunction: Boolean? = null,
        @SerialName("in_app_message_function")
        val inAppMessageFunction: Boolean? = null,
        @SerialName("push_function")
        val pushFunction: Boolean? = null
)
