/*
 * Bridges the persistent weight repository to the generic sync target. Pending and failed
 * WeightRecord rows are mapped into WeightHistorySyncBDTO objects, and sync results are written
 * back through storeResult and saveSynced. Both read methods share one field mapping and convert
 * Joda dates with jodaToZonedDateTime. The reverse path in deleteResource converts dates through
 * epoch millis. Each method taking a SyncableResourceBDTO casts it to WeightHistorySyncBDTO, so
 * other implementations throw ClassCastException.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.weight

import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.WeightRecord as WeightRecord2
import com.cyvavel.caloriecounter.core.utils.jodaToZonedDateTime
import com.cyvavel.caloriecounter.core.utils.zonedDateTimeToEpochMillis
import org.joda.time.DateTime

class WeightHistorySyncAdapter(
    private val repository: PersistentWeightRepository
) : ResourceSyncTarget<SyncableResourceBDTO> {
    /**
     * Maps only the repository's pending items. id, weight and remoteId are copied as they are,
     * while deleted and updatedOn keep their defaults.
     */
    override fun getAllResources(): ArrayList<WeightHistorySyncBDTO> {
        return ArrayList(repository.pendingItems().map { record2 ->
            WeightHistorySyncBDTO(
                internalId = record2.id,
                weight = record2.weight,
                date = record2.date.jodaToZonedDateTime(),
                remoteId = record2.remoteId
            )
        })
    }

    /**
     * Same mapping as getAllResources, applied to failedItems instead.
     */
    override fun getPendingResources(): ArrayList<WeightHistorySyncBDTO> {
        return ArrayList(repository.failedItems().map { record2 ->
            WeightHistorySyncBDTO(
                internalId = record2.id,
                weight = record2.weight,
                date = record2.date.jodaToZonedDateTime(),
                remoteId = record2.remoteId
            )
        })
    }

    // Copies the local ids of the src entries onto the dest entries at the same positions
    override fun replaceAll(src: List<SyncableResourceBDTO>, dest: List<SyncableResourceBDTO>) {
        // Copies ids by index, so dest needs at least src.size entries, and every paired element
        // must be a WeightHistorySyncBDTO or the cast throws.
        for (i in src.indices) {
            val destItem = dest[i] as WeightHistorySyncBDTO
            val srcItem = src[i] as WeightHistorySyncBDTO
            destItem.internalId = srcItem.internalId
        }
    }

    override fun getResourceType(): SyncUserResourceType {
        return SyncUserResourceType.WEIGHT
    }

    @Suppress("UNCHECKED_CAST")
    override fun type(): Class<SyncableResourceBDTO> {
        return WeightHistorySyncBDTO::class.java as Class<SyncableResourceBDTO>
    }

    override fun getRemoteIds(): List<String> {
        return listOf()
    }

    override fun removeById(remoteId: String) {

    }

    override fun markDeleted(remoteId: String) {

    }

    override fun deleteResource(syncableResourceBDTO: SyncableResourceBDTO) {
        val bdto = syncableResourceBDTO as WeightHistorySyncBDTO
        // Rebuilds the record from the DTO. DateTime(millis) keeps the instant but uses the
        // default zone instead of the DTO's offset.
        val intake = WeightRecord2(
            id = bdto.internalId,
            remoteId = bdto.remoteId,
            weight = bdto.weight,
            date = DateTime(bdto.date.zonedDateTimeToEpochMillis())
        )
        // The non-null assertion throws NullPointerException for a DTO without a remoteId before
        // anything reaches the repository.
        repository.saveSynced(intake, bdto.remoteId!!)
    }

    override fun saveResource(remoteId: String, resourceSyncBDTO: SyncableResourceBDTO) {
        val intakeSyncBDTO= resourceSyncBDTO as WeightHistorySyncBDTO
        // Links the DTO's local row id to the remoteId passed in.
        repository.storeResult(intakeSyncBDTO.internalId, remoteId)
    }
}
