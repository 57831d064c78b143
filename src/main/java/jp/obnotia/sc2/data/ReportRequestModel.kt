/*
 * Serializable pairing of a url string with a nested PayloadBody object.
 */
package jp.obnotia.sc2.data

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequestModel(
    val url: String,
    val body: PayloadBody,
)
