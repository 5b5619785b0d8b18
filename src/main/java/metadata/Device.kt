/*
 * Describes a recording device by type code, manufacturer and model, with equality over all three;
 * the no-argument form gives type 0 and null names.
 */
package metadata

/**
 * Captures information about a device.
 */
class Device(
    val type: Int,
    val manufacturer: String?,
    val model: String?
) {

    constructor() : this(0, null, null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Device

        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false

        return type == other.type
    }

    override fun hashCode(): Int {
        var result = manufacturer?.hashCode() ?: 0
        result = 31 * result + (model?.hashCode() ?: 0)
        // Type is an Int already, so it is mixed in directly, keeping equal devices at equal
        // hashes.
        result = 31 * result + type
        return result
    }
}
