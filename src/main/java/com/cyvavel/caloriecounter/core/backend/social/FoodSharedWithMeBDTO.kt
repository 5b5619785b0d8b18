package com.cyvavel.caloriecounter.core.backend.social

import androidx.annotation.Keep
import domain.FoodItem
import w3.b_2

@Keep
data class FoodSharedWithMeBDTO(
    @b_2("foods") var foods: List<FoodShareBDTO>
) {

    /**
     * Maps each share in order; empty foods gives an empty list.
     */
    fun adaptToDomain(): List<FoodItem> {
        return foods.map { it.adaptToDomain() }
    }

}
