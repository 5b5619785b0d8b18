/*
 * Records a body fat percentage at an instant, with an optional zone offset and metadata, checking
 * the value against a 0 to 100 range at construction and comparing records by all four fields.
 */
package records

import java.time.Instant
import java.time.ZoneOffset
import metadata.Metadata
import units.Percentage

/**
 * Body fat.
 */
class BodyFatRecord(
    override val time: Instant,
    override val zoneOffset: ZoneOffset?,
    val percentage: Percentage,
    override val metadata: Metadata
) : HealthRecord {

    /**
     * Both checks run on percentage.value during construction, before equals or hashCode can see
     * the instance.
     */
    init {
        requireNonNegative("percentage", percentage.value)
        requireNotMore(percentage.value, 100.0, "percentage")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BodyFatRecord) return false

        if (percentage != other.percentage) return false
        if (time != other.time) return false
        if (zoneOffset != other.zoneOffset) return false
        if (metadata != other.metadata) return false

        return true
    }

    override fun hashCode(): Int {
        var result = percentage.value.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + (zoneOffset?.hashCode() ?: 0)
        // Metadata hashes over all its fields, so records differing only in metadata usually land
        // in different buckets.
        result = 31 * result + metadata.hashCode()
        return result
    }
}
