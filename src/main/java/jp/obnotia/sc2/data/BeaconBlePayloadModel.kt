package jp.obnotia.sc2.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * mapping用データクラス
 * 指定した時刻までBLE通信を行わないようにする
 */
@Serializable
data class BeaconBlePayloadModel(
        @SerialName("ble_stop_time") val bleStopTime: String
)
