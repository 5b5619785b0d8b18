/*
 * Gson-mapped payload wrapping FoodShareBDTO entries; adaptToDomain converts each one to a
 * FoodItem and keeps the list order.
 */
package com.cyvavel.caloriecounter.core.backend.social

import androidx.annotation.Keep
import sharing.FoodItem
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class FoodSharedWithMeBDTO(
    @b_2("foods") var foods: List<FoodShareBDTO>
) {

    fun adaptToDomain(): List<FoodItem> {
        return foods.map { it.adaptToDomain() }
    }

}
