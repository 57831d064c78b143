/*
 * Declares the constant string naming the button click log event.
 */
package jp.obnotia.sc2.utilities

const val BUTTON_LOG = "button_click"
