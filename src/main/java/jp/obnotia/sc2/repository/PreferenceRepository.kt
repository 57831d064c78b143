/*
 * Stores key-value pairs in a private SharedPreferences file named from a prefix, namespace and
 * appKey. get and put choose the accessor from the runtime type of the default or value. Double is
 * narrowed to Float in both directions. On a read of an unsupported type, get returns the default;
 * on a write, put stores nothing but still applies the empty edit.
 */
package jp.obnotia.sc2.repository

import android.content.Context
import android.content.SharedPreferences

private const val PREF_NAME_PREFIX = "jp.obnotia.sc2.Data_"

class PreferenceRepository(
  context: Context,
  appKey: String,
  namespace: String = ""
) : Repository {

  /**
   * The file name joins the prefix, namespace and appKey: namespace "x" with appKey "k" gives
   * "jp.obnotia.sc2.Data_xk".
   */
  private val prefs = context.getSharedPreferences(PREF_NAME_PREFIX + namespace + appKey, Context.MODE_PRIVATE)

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(key: String, defaultValue: T): T = when {
    // A null default carries no type, so the entry is read as a nullable String.
    defaultValue == null -> prefs.getString(key, null) as T
    defaultValue is String -> prefs.getString(key, defaultValue) as T
    defaultValue is Int -> prefs.getInt(key, defaultValue) as T
    defaultValue is Long -> prefs.getLong(key, defaultValue) as T
    defaultValue is Float -> prefs.getFloat(key, defaultValue) as T
    // Doubles lose precision: storing 0.1 and reading it back gives about 0.10000000149.
    defaultValue is Double -> prefs.getFloat(key, defaultValue.toFloat()).toDouble() as T
    defaultValue is Boolean -> prefs.getBoolean(key, defaultValue) as T
    else -> defaultValue
  }

  override fun <T> put(key: String, value: T) {
    prefs.edit().run {
      when {
        // value as? String is null here, so this puts a null string, which SharedPreferences
        // treats as removing the key.
        value == null -> putString(key, value as? String)
        value is String -> putString(key, value)
        value is Int -> putInt(key, value)
        value is Long -> putLong(key, value)
        value is Float -> putFloat(key, value)
        value is Double -> putFloat(key, value.toFloat())
        value is Boolean -> putBoolean(key, value)
      }
      apply()
    }
  }

  override fun remove(key: String) {
    prefs.edit()
        .remove(key)
        .apply()
  }

  override fun removeAll() {
    prefs.edit()
        .clear()
        .apply()
  }

  /**
   * Returns the stored object only if it is a Boolean, Float, Int, Long or String; missing keys
   * and string sets give null.
   */
  override fun getValueUnknownType(key: String): Any? {
    return prefs.all[key]?.run {
      when (this) {
        is Boolean -> this
        is Float -> this
        is Int -> this
        is Long -> this
        is String -> this
        else -> null
      }
    }
  }
}
