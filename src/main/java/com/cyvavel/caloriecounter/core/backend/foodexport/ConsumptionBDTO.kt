/*
 * One consumption entry of the report request, serialized by Gson under each b_2 name: optional
 * remote id, food, date and integer consumption type.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName as b_2

internal data class ConsumptionBDTO(
    @b_2("remoteId")
    val remoteId: String?,
    @b_2("food")
    val food: FoodBDTO,
    @b_2("date")
    val date: DateTime,
    @b_2("consumptionType")
    val consumptionType: Int
)
