/*
 * Decodes a JSON reply whose only field, status, has no default, so decoding fails when it is
 * absent.
 */
package jp.obnotia.sc2.data

import kotlinx.serialization.Serializable

@Serializable
public data class CustomEventResponseModel(
    val status: Boolean
)
