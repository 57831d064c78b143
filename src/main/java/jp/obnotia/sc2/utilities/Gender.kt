/*
 * Maps each gender option to a fixed integer code from 1 to 3.
 */
package jp.obnotia.sc2.utilities

enum class Gender(val code: Int) {
    Male(1),
    Female(2),
    Other(3),
}
