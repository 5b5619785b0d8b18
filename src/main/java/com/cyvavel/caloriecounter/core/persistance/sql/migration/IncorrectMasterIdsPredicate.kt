package com.cyvavel.caloriecounter.core.persistance.sql.migration

/** Keeps entries whose foodMasterId is a key of the predefined map */
internal class IncorrectMasterIdsPredicate(
    private val predefinedFoodIdToMasterId: Map<String, MasterIdAndName48DTO>
) : (Map.Entry<String, FoodDefEntry>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, FoodDefEntry>): Boolean {
        // Matching uses the value's foodMasterId as the lookup key, not the entry's own key.
        return predefinedFoodIdToMasterId.containsKey(entry.value.foodMasterId)
    }
}
