/*
 * Keeps the last request parameters in a Repository so that a repeated request can be detected.
 * saveRequest and equalLastRequest both copy the same seven keys, in the same order, from the
 * incoming JSON into a new object and use its string form. saveRequest stores that string under
 * INIT_PARAMETER, and equalLastRequest compares its own rebuilt string with the stored one.
 */
package jp.obnotia.sc2.utilities

import android.util.Log
import jp.obnotia.sc2.repository.Repository
import org.json.JSONObject

object RequestCache {
  /**
   * Starts true and is set to false only by a saveRequest call with init set to true.
   */
  var firstCall = true
  init {
    Log.d("SC2-PN-SDK", "RequestCache is initialized ")
  }

  fun saveRequest(json: JSONObject,repository: Repository,init: Boolean ) {
    val param = JSONObject()
    if (json.has("visitor_id")) {
      param.put("visitor_id", json.get("visitor_id"))
    }
    if (json.has("mid")) {
      param.put("mid", json.get("mid"))
    }
    if (json.has("fcm_token")) {
      param.put("fcm_token", json.get("fcm_token"))
    }
    if (json.has("push_permission")) {
      param.put("push_permission", json.get("push_permission"))
    }
    if (json.has("app_version")) {
      param.put("app_version", json.get("app_version"))
    }
    if (json.has("sdk_version")) {
      param.put("sdk_version", json.get("sdk_version"))
    }
    if (json.has("old_visitor_id")) {
      param.put("old_visitor_id", json.get("old_visitor_id"))
    }
    Log.d("SC2-PN-SDK", "save cache param: $param ")
    // Keys outside the seven are dropped, so {visitor_id:"a", foo:1} is stored as
    // {"visitor_id":"a"}.
    repository.put("INIT_PARAMETER", param.toString())
    if(init){
      firstCall = false
    }
  }

  /**
   * Returns true only when the rebuilt subset's string matches the stored string.
   */
  fun equalLastRequest(json: JSONObject,repository: Repository): Boolean{
    val param = JSONObject()
    if (json.has("visitor_id")) {
      param.put("visitor_id", json.get("visitor_id"))
    }
    if (json.has("mid")) {
      param.put("mid", json.get("mid"))
    }
    if (json.has("fcm_token")) {
      param.put("fcm_token", json.get("fcm_token"))
    }
    if (json.has("push_permission")) {
      param.put("push_permission", json.get("push_permission"))
    }
    if (json.has("app_version")) {
      param.put("app_version", json.get("app_version"))
    }
    if (json.has("sdk_version")) {
      param.put("sdk_version", json.get("sdk_version"))
    }
    if (json.has("old_visitor_id")) {
      param.put("old_visitor_id", json.get("old_visitor_id"))
    }
    Log.d("SC2-PN-SDK", "cache param: ${repository.get("INIT_PARAMETER","")}")
    // The comparison ignores letter case.
    return repository.get("INIT_PARAMETER","").equals(param.toString(),true)
  }
}
