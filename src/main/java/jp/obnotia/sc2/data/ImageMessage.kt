package jp.obnotia.sc2.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 画像通知のデータを表すクラス
 *
 * @property clickUrl 通知タップ時に開くURL
 * @property imageUrl 通知に表示する画像のURL
 * @property trackingEventName 効果測定用のトラッキングイベント名
 */
@Parcelize
@Serializable
data class ImageMessage(
    @SerialName("click_url")
    val clickUrl: String? = null,

    @SerialName("image_url")
    val imageUrl: String? = null,

    @SerialName("tracking_event_name")
    val trackingEventName: String? = null
) : Parcelable
