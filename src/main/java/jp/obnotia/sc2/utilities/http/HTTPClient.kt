package jp.obnotia.sc2.utilities.http

import java.net.HttpURLConnection
import java.net.URL
import jp.obnotia.sc2.logger.Logger

/**
 * Sends a JSONRequest and waits for its answer on the calling thread (the targets call it from
 * their executors). Any status comes back as a Response; a failure to connect throws IOException.
 */
object HTTPClient {
    private const val TIMEOUT_MILLIS = 30_000

    @JvmStatic
    fun execute(request: JSONRequest): Response {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            Logger.d("SC2-PN-SDK", "${request.method} ${request.url}: $code")
            return Response(code, text)
        } finally {
            connection.disconnect()
        }
    }
}
