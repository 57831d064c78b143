package jp.obnotia.sc2.data

import kotlinx.serialization.Serializable

// レポートAPIのレスポンスモデル
@Serializable
internal data class ReportResponseModel(
    val status: Boolean
)
