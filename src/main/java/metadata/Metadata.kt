/*
 * Holds a record's common metadata with a default for every field, and compares and hashes
 * instances by value over all seven fields, so two instances built with no arguments are equal and
 * hash alike.
 */
package metadata

import java.time.Instant

/**
 * [Metadata] carries the common metadata for a record.
 */
class Metadata(
    val id: String = "",
    val dataOrigin: RecordId = RecordId(""),
    val lastModifiedTime: Instant = Instant.EPOCH,
    val clientRecordId: String? = null,
    val clientRecordVersion: Long = 0L,
    val device: Device? = null,
    val recordingMethod: Int = 0
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Metadata) return false

        if (id != other.id) return false
        if (dataOrigin != other.dataOrigin) return false
        if (lastModifiedTime != other.lastModifiedTime) return false
        if (clientRecordId != other.clientRecordId) return false
        if (clientRecordVersion != other.clientRecordVersion) return false
        // Device compares by type, manufacturer and model, so two separately built devices with
        // the same fields count as equal here.
        if (device != other.device) return false

        return recordingMethod == other.recordingMethod
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Hashing dataOrigin.value gives the same number as dataOrigin.hashCode(), since RecordId
        // hashes to its value's hash, so this stays consistent with the equality check above.
        result = 31 * result + dataOrigin.value.hashCode()
        result = 31 * result + lastModifiedTime.hashCode()
        result = 31 * result + (clientRecordId?.hashCode() ?: 0)
        result = 31 * result + clientRecordVersion.hashCode()
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + recordingMethod.hashCode()
        return result
    }

    companion object {
        init {
            // Builds a default instance when the class is loaded.
            Metadata()
        }
    }
}
