/*
 * Sends the user's profile (gender, birthday, custom fields) to a profile endpoint from a
 * background scheduler, and stores the last built request so that unchanged calls are skipped and
 * an unconfirmed send can be replayed. call builds the JSON from stored SDK identifiers, compares
 * it with the stored "USER_REQUEST", drops gender and birthday that were already sent, then stores
 * the result and raises "KEY_NEED_SYNC_PROFILE" before posting. A successful response clears that
 * flag, and syncData re-posts the stored body unchanged. Both methods report through the listener
 * field, which only call sets.
 */
package jp.obnotia.sc2.api

import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.tracking.SdkInfo
import jp.obnotia.sc2.utilities.dateToString
import jp.obnotia.sc2.utilities.jsonEquals
import jp.obnotia.sc2.utilities.mergeMissing
import jp.obnotia.sc2.utilities.Gender
import jp.obnotia.sc2.utilities.http.HTTPClient
import jp.obnotia.sc2.utilities.http.JSONRequest
import jp.obnotia.sc2.utilities.http.Response

import org.json.JSONObject

class UserProfileTarget(private val repository: Repository) : Target(repository) {

    private var listener: ApiCallbacks? = null
    /**
     * A single thread runs the scheduled tasks one at a time, so two tasks never read and write
     * the stored request keys at the same moment.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val sdkInfo = SdkInfo(repository)

    fun call(
        gender: Gender? = null,
        birthDay: Date? = null,
        options: HashMap<String, Any>? = null,
        listener: ApiCallbacks? = null,
        delayTime: Int = 0
    ) {
        executor.checkConnectivityAndSchedule({

            // A non-null listener replaces the stored one. A null argument keeps the previous
            // listener, which syncData also reports to.
            listener?.apply { this@UserProfileTarget.listener = this }

            if (sdkInfo.visitorId.isEmpty()) {
                this.listener?.onFailed("Cancel the process because the Visitor ID does not exist")
                return@checkConnectivityAndSchedule
            }

            val json = JSONObject()
            json.put("app_id", sdkInfo.appKeyId)
            json.put("visitor_id", sdkInfo.visitorId)
            json.put("mid", sdkInfo.mid)
            gender?.let { json.put("gender", it.code) }
            birthDay?.let { json.put("birthday", it.dateToString(formatDate = "yyyy-MM-dd")) }
            // When options is null, the JSON gets no "custom_fields" key at all, and the stored
            // custom fields are left untouched further down.
            options?.let {
                val customField = JSONObject()
                it.forEach { p -> customField.put(p.key, p.value) }
                val requestOption = repository.get("USER_REQUEST_OPTIONS", "")
                if (requestOption.isNotEmpty()) {
                    // While a sync is pending, keep the stored custom fields that the new call does not set
                    if (repository.get("KEY_NEED_SYNC_PROFILE", false)) {
                        json.put("custom_fields", mergeMissing(JSONObject(requestOption), customField))
                    } else {
                        json.put("custom_fields", customField)
                    }
                } else {
                    json.put("custom_fields", customField)
                }
            }

            val option = repository.get("USER_REQUEST", "")

            // Nothing changed since the last stored request
            if (option.isNotEmpty()) {
                val optionJson = JSONObject(option)
                // Returns silently: no request is sent and the listener is called neither for
                // success nor for failure.
                if (jsonEquals(optionJson, json)) return@checkConnectivityAndSchedule
            }

            if (option.isNotEmpty()) {
                val optionJson = JSONObject(option)
                // Gender is dropped only when its code matches the stored one and no sync is
                // pending. For example, stored gender 1, new gender 1 and the flag false removes
                // it, while the same values with the flag true keep it so that the pending change
                // is resent.
                if (optionJson.has("gender") && gender != null) {
                    if (optionJson.getInt("gender") == gender.code
                        && !(repository.get("KEY_NEED_SYNC_PROFILE", false))
                    ) json.remove("gender")
                }
                if (optionJson.has("birthday")) {
                    val optionBirthDay = optionJson.getString("birthday")
                    // A null birthDay gives null here, which never equals the stored string, so
                    // nothing is removed; the JSON has no birthday in that case anyway.
                    val newBirthDay = birthDay?.dateToString(formatDate = "yyyy-MM-dd")
                    if (optionBirthDay == newBirthDay && !(repository.get("KEY_NEED_SYNC_PROFILE", false)))
                        json.remove("birthday")
                }
            }
            // The flag is raised before posting, so it stays true if the response fails or an
            // exception is thrown, and later calls and syncData treat the profile as unsent.
            repository.put("KEY_NEED_SYNC_PROFILE", true)
            repository.put("USER_REQUEST", json.toString())
            if (json.has("custom_fields")) repository.put(
                "USER_REQUEST_OPTIONS",
                json.get("custom_fields").toString()
            )
            try {
                val request = JSONRequest("https://api.push-service.example/api/v1/set_user_profile", "POST")
                request.setBody(json.toString())
                val response: Response? = HTTPClient.execute(request)

                // A null response counts as a failure.
                if (response?.isSuccessful == true) {
                    repository.put("KEY_NEED_SYNC_PROFILE", false)
                    this.listener?.onSuccess(response)
                } else {
                    this.listener?.onFailed("Not a status code within 200-299")
                }
            } catch (e: Exception) {
                this.listener?.onFailed("Failed to get /device API.", e)
            }

        },
            delayTime.toLong(), TimeUnit.SECONDS, listener
        )
    }

    fun syncData(listener: ApiCallbacks? = null) {
        val oldRequest = repository.get("USER_REQUEST", "")

        // With no stored request, no task is scheduled and the listener is never notified.
        if (oldRequest.isEmpty()) {
            return
        }

        executor.checkConnectivityAndSchedule({
            try {
                val request = JSONRequest("https://api.push-service.example/api/v1/set_user_profile", "POST")
                // The repository is read again when the task runs, so a request stored during the
                // one-second delay is the one sent; the value read at scheduling time is only the
                // fallback.
                request.setBody(repository.get("USER_REQUEST", oldRequest))
                val response = HTTPClient.execute(request)
                if (response?.isSuccessful == true) {
                    repository.put("KEY_NEED_SYNC_PROFILE", false)
                    this.listener?.onSuccess(response)
                    Logger.d("SC2-PN-SDK", "sync data success")
                } else {
                    this.listener?.onFailed("Not a status code within 200-299")
                }
            } catch (e: Exception) {
                this.listener?.onFailed("Failed to get /device API.", e)
            }
        },
            1, TimeUnit.SECONDS, listener
        )
    }
}
