/*
 * Declares a module contract whose only requirement is exposing a name.
 */
package jp.obnotia.sc2.library

interface Module {

  /**
   * モジュールの名称
   */
  val name: String
}
