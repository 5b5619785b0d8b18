package com.cyvavel.caloriecounter.core.persistance.sql.migration

/** Keeps entries that have a nutritionId */
internal object IncorrectMasterIdsFilter : (Map.Entry<String, FoodDefEntry>) -> Boolean {
    /**
     * Only the value is checked. The map key plays no part.
     */
    override fun invoke(entry: Map.Entry<String, FoodDefEntry>): Boolean {
        return entry.value.nutritionId != null
    }
}
