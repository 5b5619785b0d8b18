/*
 * Describes a single consumption in the form that is exchanged during sync, with field names fixed
 * by Gson SerializedName keys (the b_2 alias) and unknown properties ignored by Firebase. The from
 * factory flattens a Consumption into this shape. The food's own conversion is delegated to
 * ConsumableSyncBDTO in both directions.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.consumption

import com.google.firebase.database.IgnoreExtraProperties
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.backend.sync.resources.food.ConsumableSyncBDTO
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.utils.dateToZonedDateTime
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime
import java.util.UUID

/**
 * The date is kept as ZonedDateTime and the consumption type as its integer code, so readers must
 * convert both back.
 */
@IgnoreExtraProperties
data class ConsumptionSyncBDTO(@b_2("internalId") var internalId: UUID?,
                               @b_2("date") val date: ZonedDateTime,
                               @b_2("consumptionType") val consumptionType: Int,
                               @b_2("food") val food: ConsumableSyncBDTO,
                               @b_2("remoteId") override var remoteId: String?,
                               @b_2("deleted") override var deleted: Boolean,
                               @b_2("updatedOn") override var updatedOn: ZonedDateTime?) :
    SyncableResourceBDTO {

    companion object {

        /**
         * A freshly built record is never marked deleted and has no updatedOn; its remoteId is
         * taken from the consumption's label.
         */
        @JvmStatic
        fun from(consumption: Consumption) =
            ConsumptionSyncBDTO(
                consumption.internalId,
                consumption.date.dateToZonedDateTime(),
                consumption.consumptionType.code,
                ConsumableSyncBDTO.adaptToConsumableSyncBDTO(consumption.consumedFood),
                consumption.label,
                deleted = false,
                updatedOn = null
            )
    }

    /**
     * Throws NullPointerException when the food has neither simple nor composite facts.
     */
    fun adaptFoodFacts(): FoodFacts = food.adaptFoodFacts()

}
