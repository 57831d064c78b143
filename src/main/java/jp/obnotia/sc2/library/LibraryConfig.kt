/*
 * Declares an empty marker interface that library configuration types can implement.
 */
package jp.obnotia.sc2.library

interface LibraryConfig
