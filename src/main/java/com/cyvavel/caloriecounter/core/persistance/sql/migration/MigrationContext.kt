package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.sqlite.SQLiteDatabase
import app.food.table.FoodTable
import com.cyvavel.caloriecounter.core.utils.language.Language

/**
 * Holds the diary database used during the migration, along with the row types read while copying foods.
 */
internal class MigrationContext(val diaryDatabase: SQLiteDatabase) {
    /**
     * Same three names, in the same order, as ConsumptionTables.consumptionTables; change both
     * together so the migration reads and writes the same tables.
     */
    companion object {
        /**
         * Table names of the consumption food tables.
         */
        val consumptionTables: FoodTable =
            FoodTable("consumption_foods", "consumption_food_nutrients", "consumption_food_def")
    }


    /**
     * One nutrients row.
     */
    class NutrientRow(
        id: String,
        val calories: Double,
        val protein: Double,
        val carbs: Double,
        val fat: Double,
        val sugar: Double?,
        val fiber: Double?,
        val sodium: Double?,
        val cholesterol: Double?,
        val calcium: Double?,
        val iron: Double?,
        val unit: String,
        val vitaminA: Double?,
        val vitaminC: Double?,
        val potassium: Double?,
        val magnesium: Double?
    )


    /**
     * One food-definition row.
     */
    class FoodDefinitionRow(
        id: String,
        val nutrientsTable: String
    )


    /**
     * One food row.
     */
    class FoodCopyRow(
        id: String,
        val foodType: Int,
        val name: String,
        val origin: Int
    ) {
        /**
         * No language column is read for a copied row; every row gets Language.BG regardless of
         * its content.
         */
        val language: Language = Language.BG
    }

    /**
     * A food row with its definition and nutrients.
     */
    class FoodCopyRecord(
        val food: FoodCopyRow,
        definition: FoodDefinitionRow,
        val nutrients: NutrientRow
    )
}
