/*
 * Adapts a FoodRepository to the generic sync target contract, so the sync engine can read foods
 * out as FoodSyncBDTO records and write server results back. On the read path, repository Food
 * items are mapped through FoodSyncBDTO.fromFood. On the write path, local ids and remote id
 * strings go straight to the repository's ResourceSyncStore methods. The handler keeps no state
 * beyond that store.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.food

import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.utils.language.Language

class FoodSyncHandler(repository: FoodRepository) :
        ResourceSyncTarget<FoodSyncBDTO> {
    /**
     * Typed as the generic store interface, so every call below goes through ResourceSyncStore
     * keyed by String ids.
     */
    val repository: ResourceSyncStore<String, Food> = repository

    override fun getResourceType(): SyncUserResourceType {
        return SyncUserResourceType.RECIPES
    }

    override fun type(): Class<FoodSyncBDTO> {
        return FoodSyncBDTO::class.java
    }

    override fun replaceAll(
            src: List<FoodSyncBDTO>,
            dest: List<FoodSyncBDTO>) {
        // Copies ids by position, so dest must be at least as long as src or dest[index] throws
        // IndexOutOfBoundsException; any extra dest entries keep their ids.
        src.forEachIndexed { index, it ->
            dest[index].id = it.id
        }
    }

    override fun getPendingResources(): List<FoodSyncBDTO> {
        return repository.failedItems().map(FoodSyncBDTO.Companion::fromFood)
    }

    override fun getAllResources(): List<FoodSyncBDTO> {
        return repository.pendingItems().map(FoodSyncBDTO.Companion::fromFood)
    }

    override fun getRemoteIds(): List<String> {
        return repository.keys()
    }

    override fun saveResource(remoteId: String, it: FoodSyncBDTO) {
        repository.storeResult(it.id, remoteId)
    }

    override fun markDeleted(remoteId: String) {
        repository.removeItem(remoteId)
    }

    override fun deleteResource(entry: FoodSyncBDTO) {
        // Rebuilds a Food from the DTO, with isUpdated forced to false and the language parsed
        // from its string form.
        val food = Food(id = entry.id,
                masterId = entry.masterId,
                language = Language.parse(entry.language),
                facts = entry.adaptFoodFacts(),
                remoteId = entry.remoteId,
                count = entry.origin,
                name = entry.adaptFoodName(),
                isFavorite = entry.favorite,
                isUpdated = false,
                isDeleted = entry.deleted,
        )
        // The remoteId!! throws NullPointerException when the entry carries no remote id, before
        // the store is touched.
        repository.saveSynced(item = food, remoteId = entry.remoteId!!)
    }

    override fun removeById(id: String) {
        repository.markDone(id)
    }
}
