/*
 * Declares the contract for a library that an SC2App configures and later unconfigures, with
 * identifying fields.
 */
package jp.obnotia.sc2.library

import jp.obnotia.sc2.SC2App

interface Library {

  /** ライブラリ名 */
  val name: String

  /** ライブラリバージョン名 */
  val version: String

  /** SDK公開対象のライブラリ */
  val isPublic: Boolean

  /** ライブラリが`SC2.configure`が呼ばれた時に実行する処理 */
  fun configure(app: SC2App)

  /** ライブラリの設定を解除する処理 */
  fun unconfigure(app: SC2App)
}
