package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  SwitchControl のコンフィグ
 *
 * @property couponFunction クーポン表示ON/OFF設定
 * @property inAppMessageFunction アプリ内メッセージON/OFF設定
 * @property pushFunction プッシュ通知ON/OFF設定
 * @property enableApi SDKコンフィグAPIの利用可否
 */
@Parcelize
@Serializable
data class SDKConfig(
    @SerialName("coupon_function") val couponFunction: Boolean? = null,
    @SerialName("in_app_message_function") val inAppMessageFunction: Boolean? = null,
    @SerialName("push_function") val pushFunction: Boolean? = null,
    @SerialName("enable_api") val enableApi: Boolean? = null,
) : Parcelable
