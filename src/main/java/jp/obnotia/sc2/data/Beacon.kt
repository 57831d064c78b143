package jp.obnotia.sc2.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Beaconの情報をまとめたデータクラス.
 */
@Serializable
data class Beacon(
        val uuid: String,
        val major: Double,
        val minor: Double,
        @SerialName("store_id") val storeId: Int
)
