package jp.obnotia.sc2.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * プッシュ通知履歴を表すデータクラス
 *
 * @property deliveryId 配信ID
 * @property scheduleId スケジュールID
 * @property creativeId クリエイティブID
 * @property title 通知タイトル
 * @property text 通知本文
 * @property image_url 画像URL
 * @property click_url クリック時のURL
 * @property deliveryDate 配信日時
 */
@Serializable
data class History(
    @SerialName("delivery_id")
    val deliveryId: String,
    @SerialName("schedule_id")
    val scheduleId: Int,
    @SerialName("creative_id")
    val creativeId: Int,
    val title: String,
    val text: String,
    val image_url: String,
    val click_url: String,
    @SerialName("delivery_date")
    val deliveryDate: String
)
