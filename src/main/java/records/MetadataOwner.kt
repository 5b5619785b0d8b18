package records

import metadata.Metadata

/**
 * [MetadataOwner] identifies class as the one storing Metadata information for a record.
 */
interface MetadataOwner {
    /**
     * Every implementer must supply a non-null Metadata.
     */
    val metadata: Metadata
}
