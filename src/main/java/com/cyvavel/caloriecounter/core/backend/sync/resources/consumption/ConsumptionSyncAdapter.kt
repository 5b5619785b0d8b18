/*
 * Converts between synced consumption records and locally stored Consumption objects, and exposes
 * the local store to the generic sync machinery. Incoming records arrive as SyncableResourceBDTO
 * and are cast to ConsumptionSyncBDTO, then rebuilt into a Consumption. The food's favorite,
 * updated and deleted flags and its remote id come from the food repository rather than from the
 * record. Outgoing lists are read from the consumption repository, seen through its
 * ResourceSyncStore<UUID, Consumption> view, and mapped with ConsumptionSyncBDTO.from.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.consumption

import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.utils.language.Language
import java.util.Date
import java.util.UUID

/**
 * Each override delegates to the store or the food repository; every incoming entry must really be
 * a ConsumptionSyncBDTO, or the casts throw ClassCastException.
 */
class ConsumptionSyncAdapter(
    consumptionRepository: ConsumptionRepository,
    val foodRepository: FoodRepository
) :
    ResourceSyncTarget<SyncableResourceBDTO> {

    /**
     * This assignment compiles only because ConsumptionRepository is itself a ResourceSyncStore
     * keyed by UUID.
     */
    private val store: ResourceSyncStore<UUID, Consumption> = consumptionRepository

    override fun deleteResource(entry: SyncableResourceBDTO) {
        entry as ConsumptionSyncBDTO
        // A null result here means the food is unknown locally, so its remote id becomes null and
        // its three flags default to false.
        val foodMetadata = foodRepository.loadConsumable(entry.food.id)
        // An entry without a local id gets a fresh random UUID, so it is stored as a new
        // consumption.
        val consumption = Consumption(
            entry.internalId ?: UUID.randomUUID(),
            entry.remoteId,
            archived = false,
            date = Date(entry.date.toEpochSecond().times(1000)),
            consumptionType = ConsumptionType.fromCode(entry.consumptionType),
            consumedFood = Food(
                id = entry.food.id,
                masterId = entry.food.masterId,
                language = Language.parse(entry.food.language),
                remoteId = foodMetadata?.getRemoteId(),
                count = entry.food.origin,
                name = entry.food.adaptFoodName(),
                isUpdated = foodMetadata?.isUpdated() ?: false,
                isFavorite = foodMetadata?.isFavorite() ?: false,
                isDeleted = foodMetadata?.isDeleted() ?: false,
                facts = entry.food.adaptFoodFacts()
            )
        )
        // Throws NullPointerException if the entry carries no remote id.
        store.saveSynced(consumption, entry.remoteId!!)
    }

    /**
     * Forwards the remote id to store.markDone unchanged.
     */
    override fun removeById(remoteId: String) {
        store.markDone(remoteId)
    }

    /**
     * Forwards the remote id to store.removeItem unchanged.
     */
    override fun markDeleted(remoteId: String) {
        store.removeItem(remoteId)
    }

    /**
     * Built from store.pendingItems(), copied into a new ArrayList.
     */
    override fun getAllResources(): ArrayList<ConsumptionSyncBDTO>
        = store.pendingItems().map { ConsumptionSyncBDTO.from(it) }.toCollection(
            arrayListOf()
        )

    /**
     * Built from store.failedItems(), copied into a new ArrayList.
     */
    override fun getPendingResources(): ArrayList<ConsumptionSyncBDTO>
        = store.failedItems().map { ConsumptionSyncBDTO.from(it) }.toCollection(
            arrayListOf()
        )
    override fun getResourceType(): SyncUserResourceType
        = SyncUserResourceType.CONSUMPTION
    override fun getRemoteIds(): List<String>
        = store.keys()

    /**
     * Pairs the entry's local id with the key it received, through store.storeResult; throws
     * NullPointerException if internalId is null.
     */
    override fun saveResource(fireKey: String, bdto: SyncableResourceBDTO) {
        bdto as ConsumptionSyncBDTO
        store.storeResult(bdto.internalId!!, fireKey)
    }

    // Copies the local ids of src onto the entries of dest at the same positions
    override fun replaceAll(src: List<SyncableResourceBDTO>, dest: List<SyncableResourceBDTO>) {
        // Positions are read from src, so a dest shorter than src throws
        // IndexOutOfBoundsException, and extra dest entries are left unchanged.
        src.forEachIndexed { index, resourceBDTO ->
            resourceBDTO as ConsumptionSyncBDTO
            (dest[index] as ConsumptionSyncBDTO).internalId = resourceBDTO.internalId
        }
    }

    /**
     * The cast is unchecked because generic types are erased at runtime; it only relabels the
     * class object as the interface's type parameter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun type(): Class<SyncableResourceBDTO> = ConsumptionSyncBDTO::class.java as Class<SyncableResourceBDTO>

}
