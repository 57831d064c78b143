package jp.obnotia.sc2.utilities.http

/**
 * One request of the SDK's HTTP client: its URL, its method, and for a POST the JSON text of its
 * body. The body is set either as `body = ...` or with setBody(...); both set the same value.
 */
class JSONRequest(val url: String, val method: String = "GET") {

    @set:JvmName("assignBody")
    var body: String? = null

    fun setBody(body: String) {
        this.body = body
    }
}
