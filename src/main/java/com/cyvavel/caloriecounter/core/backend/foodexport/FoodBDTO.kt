/*
 * Holds one food record for Gson, with each mutable property bound through SerializedName to a
 * JSON key spelled like the property itself.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import com.google.gson.annotations.SerializedName as b_2

/**
 * Both facts objects are nullable, so a record may carry simple facts, composite facts, both or
 * neither.
 */
data class FoodBDTO(
    @b_2(value = "id") var id: String,
    @b_2(value = "masterId") var masterId: String,
    @b_2(value = "name") var name: String,
    @b_2(value = "description") var description: String?,
    @b_2(value = "origin") var origin: Int,
    @b_2(value = "isFavorite") var isFavorite: Boolean,
    @b_2(value = "isUpdated") var isUpdated: Boolean,
    @b_2(value = "remoteId") var remoteId: String?,
    @b_2(value = "simpleFacts") var simpleFacts: SimpleFoodFactsBDTO?,
    @b_2(value = "compositeFacts") var compositeFacts: CompositeFoodFactsBDTO?
)
