package metadata

/** Identifies where the data of a record came from. */
class RecordId(val value: String) {

    /**
     * Ids are equal when their strings match, and hashCode uses the same string.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordId) return false

        return value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
