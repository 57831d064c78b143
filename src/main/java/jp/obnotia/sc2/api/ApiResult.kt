package jp.obnotia.sc2.api

import jp.obnotia.sc2.utilities.http.Response

/**
 * The outcome of a target's call as SC2App's completion lambdas read it: isSucceeded, with the
 * response on success or the reason on failure.
 */
class ApiResult(
    val isSucceeded: Boolean,
    val response: Response? = null,
    val message: String? = null
)

/** ApiCallbacks that hand either answer of a target to one completion lambda. */
internal fun apiCallbacks(callback: (ApiResult) -> Unit): ApiCallbacks = object : ApiCallbacks {
    override fun onSuccess(response: Response) = callback(ApiResult(true, response))

    override fun onFailed(message: String, throwable: Throwable?) = callback(ApiResult(false, message = message))
}
