/*
 * Names three kinds of beacon range event as enum constants.
 */
package jp.obnotia.sc2.utilities

enum class BeaconRangeEvent {
    UPDATE,
    ENTER,
    EXIT,
}
