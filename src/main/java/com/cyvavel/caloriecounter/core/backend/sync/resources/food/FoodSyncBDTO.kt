/*
 * Extends the shared food shape with favorite, remoteId, deleted and updatedOn, so a food can be
 * synced as a resource of its own. fromFood uses the same rule for choosing simple or composite
 * facts as ConsumableSyncBDTO. It also copies the food's favorite flag and remote id.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.food

import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

/**
 * The first eight parameters go straight to ConsumableSyncBDTO and carry the same SerializedName
 * keys there; only the last four are declared here.
 */
class FoodSyncBDTO(
  id: String,
  masterId: String,
  name: String,
  description: String?,
  language: String,
  origin: Int,
  simpleFacts: SimpleFoodFactsSyncBDTO?,
  compositeFacts: CompositeFoodFactsSyncBDTO?,
  @b_2("favorite") var favorite: Boolean,
  @b_2("remoteId") override var remoteId: String?,
  @b_2("deleted") override var deleted: Boolean,
  @b_2("updatedOn") override var updatedOn: ZonedDateTime?
) : ConsumableSyncBDTO(
    id,
    masterId,
    name,
    description,
    language,
    origin,
    simpleFacts,
    compositeFacts
  ),
  SyncableResourceBDTO {

  companion object {

    /**
     * Throws ClassCastException if the class of food.facts does not match isDetailed.
     */
    fun fromFood(food: Food) =
      when (food.facts.isDetailed) {
        false -> SimpleFoodFactsSyncBDTO.fromFoodFacts(food.facts as SimpleFoodFacts) to null
        true -> null to CompositeFoodFactsSyncBDTO.adaptToBDTO(food.facts as CompositeFoodFacts)
      }.run {
        // deleted is always false and updatedOn is always null in a record built here.
        FoodSyncBDTO(
          food.id,
          food.masterId,
          food.foodName.titleDisplay,
          food.foodName.subtitleDisplay,
          food.language.code(),
          food.count,
          first,
          second,
          food.isFavorite,
          food.remoteId,
          deleted = false,
          updatedOn = null
        )
      }
  }
}
