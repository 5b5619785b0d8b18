package com.cyvavel.caloriecounter.core.persistance.sql.migration

/**
 * One food_def row as IngredientMasterIdFixer reads it: its id, the food it belongs to, and its
 * ingredient master id (recipes) or nutrients id (simple foods).
 */
internal data class FoodDefEntry(
    val id: Long,
    val foodMasterId: String,
    val ingredientId: String?,
    val nutritionId: String?
)
