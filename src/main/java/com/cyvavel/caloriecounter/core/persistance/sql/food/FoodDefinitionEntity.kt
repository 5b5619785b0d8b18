/*
 * Describes one part of a food under foodMasterId: a gram weight, an optional cooked weight, and a
 * nutrition UUID or an ingredient master id.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import java.util.UUID

data class FoodDefinitionEntity(val id: Long? = null,
                                val foodMasterId: String,
                                val nutritionId: UUID? = null,
                                val ingredientMasterId: String? = null,
                                val grams: Double,
                                val cookedGrams: Double? = null
) {
    init {
        // Construction throws when both are null. Having both set is allowed.
        if (nutritionId == null && ingredientMasterId == null) {
            throw ProgrammerMistakeException("A food definition can not have both nutritionId and ingredientId null. Definition: $this")
        }
    }
}
