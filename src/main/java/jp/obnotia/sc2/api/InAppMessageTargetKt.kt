/*
 * Holds the minutes getInAppMessage waits between non-forced calls.
 */
package jp.obnotia.sc2.api

const val LIMIT_TIME = 1
