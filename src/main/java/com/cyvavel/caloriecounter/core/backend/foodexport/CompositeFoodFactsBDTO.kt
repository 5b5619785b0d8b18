/*
 * Gson payload carrying a composite food's integer kind and its ingredient foods as nested
 * FoodBDTO entries.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import com.google.gson.annotations.SerializedName as b_2

data class CompositeFoodFactsBDTO(
    @b_2("foodType")
    var foodType: Int,
    @b_2("ingredients")
    var ingredients: List<FoodBDTO>
)
