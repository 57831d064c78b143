/*
 * Holds the failure text Target sends listeners when connectivity checks reject a call.
 */
package jp.obnotia.sc2.api

const val errorMessage = "Connectivity is turned off!"
