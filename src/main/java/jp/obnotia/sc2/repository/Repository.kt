/*
 * Declares a key-value store with typed reads and writes, removal and untyped lookup.
 */
package jp.obnotia.sc2.repository

interface Repository {
  operator fun <T> get(key: String, defaultValue: T): T
  fun <T> put(key: String, value: T)
  fun remove(key: String)
  fun removeAll()
  fun getValueUnknownType(key: String): Any?
}
