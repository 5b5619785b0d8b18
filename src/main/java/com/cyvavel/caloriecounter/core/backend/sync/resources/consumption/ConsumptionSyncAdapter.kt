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

class ConsumptionSyncAdapter(
    consumptionRepository: ConsumptionRepository,
    val foodRepository: FoodRepository
) :
    ResourceSyncTarget {

    private val store: ResourceSyncStore<UUID, Consumption> = consumptionRepository

    /**
     * Throws ClassCastException for any other BDTO type. An entry with no internalId gets a fresh
     * random UUID.
     */
    override fun saveBDTO(entry: SyncableResourceBDTO) {
        entry as ConsumptionSyncBDTO
        // The food's remoteId and its favorite, deleted and review flags come from the stored
        // food. When no stored food is found they default to null and false.
        val foodMetadata = foodRepository.loadConsumable(entry.food.id)
        // Only whole seconds of the date survive, so an instant at 10.750 s becomes 10000 ms.
        val consumption = Consumption(
            entry.internalId ?: UUID.randomUUID(),
            entry.remoteId,
            savedLocally = false,
            date = Date(entry.date.toEpochSecond().times(1000)),
            consumptionType = ConsumptionType.fromId(entry.consumptionType),
            consumedFood = Food(
                id = entry.food.id,
                masterId = entry.food.masterId,
                language = Language.parse(entry.food.language),
                remoteId = foodMetadata?.remoteId,
                origin = entry.food.origin,
                foodName = entry.food.adaptFoodName(),
                foodReviewRequired = foodMetadata?.isUpdated ?: false,
                isFavorite = foodMetadata?.isFavorite ?: false,
                isDeleted = foodMetadata?.isDeleted ?: false,
                facts = entry.food.adaptFoodFacts()
            )
        )
        // Throws NullPointerException if the entry has no remote id, after the Consumption has
        // been built but before anything is saved.
        store.syncSave(consumption, entry.remoteId!!)
    }

    override fun removeById(remoteId: String) {
        store.markDone(remoteId)
    }

    override fun markDeleted(remoteId: String) {
        store.removeItem(remoteId)
    }

    override val allResources: ArrayList<ConsumptionSyncBDTO>
        get() = store.pendingItems().map { ConsumptionSyncBDTO.from(it) }.toCollection(
            arrayListOf()
        )

    override val pendingResources: ArrayList<ConsumptionSyncBDTO>
        get() = store.failedItems().map { ConsumptionSyncBDTO.from(it) }.toCollection(
            arrayListOf()
        )
    override val resourceType: SyncUserResourceType
        get() = SyncUserResourceType.CONSUMPTION
    override val remoteIds: MutableList<String>
        get() = store.keys()

    override fun updateRemoteId(fireKey: String, bdto: SyncableResourceBDTO) {
        bdto as ConsumptionSyncBDTO
        // internalId must be set. A null one throws before any result is stored.
        store.storeResult(bdto.internalId!!, fireKey)
    }

    // Copies the local ids of src onto the entries of dest at the same positions
    override fun replaceAll(src: MutableList<SyncableResourceBDTO>, dest: MutableList<SyncableResourceBDTO>) {
        // dest must have at least as many entries as src, or this throws
        // IndexOutOfBoundsException. Extra dest entries keep their ids, and both lists must hold
        // only ConsumptionSyncBDTO.
        src.forEachIndexed { index, resourceBDTO ->
            resourceBDTO as ConsumptionSyncBDTO
            (dest[index] as ConsumptionSyncBDTO).internalId = resourceBDTO.internalId
        }
    }

    override fun type(): Class<out SyncableResourceBDTO> = ConsumptionSyncBDTO::class.java

}
