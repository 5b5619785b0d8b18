package com.cyvavel.caloriecounter.core.persistance.sql.food

import app.food.table.FoodTable

/**
 * Names of the food tables the app reads and writes today: foods, food_nutrients and food_def.
 */
object FoodTables {
    @JvmField
    val TABLE_NAME_FOODS = FoodTable("foods", "food_nutrients", "food_def")
}
