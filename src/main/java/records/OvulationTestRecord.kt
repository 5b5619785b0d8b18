/*
 * Stores an ovulation test result as an integer code with its time, optional offset and metadata,
 * comparing records by value; the companion holds the name-to-code table and its reverse.
 */
package records

import java.time.Instant
import java.time.ZoneOffset
import metadata.Metadata

/**
 * Captures the result of an ovulation test.
 */
class OvulationTestRecord(
    override val time: Instant,
    override val zoneOffset: ZoneOffset?,
    val resultCode: Int,
    override val metadata: Metadata
) : HealthRecord {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OvulationTestRecord) return false

        if (resultCode != other.resultCode) return false
        if (time != other.time) return false
        if (zoneOffset != other.zoneOffset) return false
        if (metadata != other.metadata) return false

        return true
    }

    override fun hashCode(): Int {
        // An Int hashes to itself, so the result code seeds the hash unchanged.
        var result = resultCode.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + (zoneOffset?.hashCode() ?: 0)
        result = 31 * result + metadata.hashCode()
        return result
    }

    /**
     * Represents the possible results of an ovulation test.
     */
    companion object {
        @JvmField
        val RESULT_CODES: Map<String, Int> = mapOf(
            "inconclusive" to 0,
            "positive" to 1,
            "high" to 2,
            "negative" to 3
        )

        /**
         * Companion properties initialize in declaration order, so RESULT_CODES is already filled
         * here; placed above it, this call would receive null.
         */
        @JvmField
        val CODE_TO_RESULT: Map<Int, String> = reverseMap(RESULT_CODES)
    }
}
