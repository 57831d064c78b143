/*
 * Holds the History entries decoded from a serialized response. Both equality and hash are derived
 * from array contents, so two instances holding equal entries behave alike in sets and maps.
 */
package jp.obnotia.sc2.data

@kotlinx.serialization.Serializable
data class DeviceHistoryResponseModel(
    val histories: Array<History>
) {
    // Compares the array contents instead of the array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceHistoryResponseModel

        if (!histories.contentEquals(other.histories)) return false

        return true
    }

    override fun hashCode(): Int {
        // This stays consistent with equals, because arrays that are equal by contentEquals
        // produce the same contentHashCode.
        return histories.contentHashCode()
    }
}
