/*
 * Bridges the water-intake repository to the generic sync target. Pending or failed repository
 * rows are turned into WaterIntakeSyncBDTO objects, and repository calls record each outcome by
 * id. Remote ids come straight from the repository's keys. removeById forwards to markDone and
 * markDeleted forwards to removeItem. Every method that takes a SyncableResourceBDTO casts it to
 * WaterIntakeSyncBDTO, so any other implementation throws ClassCastException. saveResource links a
 * local id to a server id, while deleteResource rebuilds a WaterIntake from the DTO and passes it
 * to saveSynced.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.water

import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.utils.zonedDateTimeToEpochMillis
import com.cyvavel.caloriecounter.core.water.DrinkSize
import waterintake.WaterIntake
import org.joda.time.DateTime

class WaterIntakeSyncAdapter(
    private val repository: WaterIntakeRepository
) : ResourceSyncTarget<SyncableResourceBDTO> {
    /**
     * Builds DTOs from the repository's pending items only; fromIntake throws if any item lacks an
     * id or a date.
     */
    override fun getAllResources(): ArrayList<WaterIntakeSyncBDTO> {
        return ArrayList(repository.pendingItems().map { WaterIntakeSyncBDTO.fromIntake(it) })
    }

    /**
     * Uses the same conversion as getAllResources, but over the rows the repository reports as
     * failed.
     */
    override fun getPendingResources(): ArrayList<WaterIntakeSyncBDTO> {
        return ArrayList(repository.failedItems().map { WaterIntakeSyncBDTO.fromIntake(it) })
    }

    // Copies the local ids of the src entries onto the dest entries at the same positions
    override fun replaceAll(src: List<SyncableResourceBDTO>, dest: List<SyncableResourceBDTO>) {
        // Walks src's indices only, so dest must hold at least src.size entries or dest[i] throws
        // IndexOutOfBoundsException. With src of 2 and dest of 3, only dest[0] and dest[1] change.
        for (i in src.indices) {
            val destItem = dest[i] as WaterIntakeSyncBDTO
            val srcItem = src[i] as WaterIntakeSyncBDTO
            destItem.internalId = srcItem.internalId
        }
    }

    override fun getResourceType(): SyncUserResourceType {
        return SyncUserResourceType.WATER
    }

    /**
     * Erasure leaves this cast unchecked; the returned class is WaterIntakeSyncBDTO even though it
     * is typed as the interface.
     */
    @Suppress("UNCHECKED_CAST")
    override fun type(): Class<SyncableResourceBDTO> {
        return WaterIntakeSyncBDTO::class.java as Class<SyncableResourceBDTO>
    }

    override fun getRemoteIds(): List<String> {
        return repository.keys()
    }

    override fun removeById(remoteId: String) {
        repository.markDone(remoteId)
    }

    override fun markDeleted(remoteId: String) {
        repository.removeItem(remoteId)
    }


    override fun deleteResource(intakeSyncBDTO: SyncableResourceBDTO) {

        // This bare cast smart-casts intakeSyncBDTO to WaterIntakeSyncBDTO for the rest of the
        // method.
        intakeSyncBDTO as WaterIntakeSyncBDTO


        // Size maps back through DrinkSize.fromVolume, and the date goes through epoch millis into
        // a Joda DateTime. The instant is kept, but the DTO's zone is not carried over.
        val intake = WaterIntake(
            id = intakeSyncBDTO.internalId,
            remoteId = intakeSyncBDTO.remoteId,
            intake = intakeSyncBDTO.count,
            size = DrinkSize.fromVolume(intakeSyncBDTO.size),
            date = DateTime(intakeSyncBDTO.date.zonedDateTimeToEpochMillis()))


        // The non-null assertion throws NullPointerException when the DTO has no remoteId, so
        // nothing is saved.
        repository.saveSynced(intake, intakeSyncBDTO.remoteId!!)
    }

    override fun saveResource(remoteId: String, resourceSyncBDTO: SyncableResourceBDTO) {
        // Records the remoteId passed in against the DTO's local internalId.
        val intakeSyncBDTO= resourceSyncBDTO as WaterIntakeSyncBDTO
        repository.storeResult(intakeSyncBDTO.internalId, remoteId)
    }


}
