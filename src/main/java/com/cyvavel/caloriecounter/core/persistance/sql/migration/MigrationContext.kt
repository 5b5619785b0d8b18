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
     * One nutrients row; the names follow the nutrient columns read by ResolveSimpleFoodCopyNutMapper.
     */
    class NutrientRow(
        val nutritionId: String,
        val calories: Double,
        val carbohydrates: Double,
        val proteins: Double,
        val fats: Double,
        val saturatedFats: Double?,
        val monounsaturatedFats: Double?,
        val polyunsaturatedFats: Double?,
        val transFats: Double?,
        val sugars: Double?,
        val fibers: Double?,
        val glycemicIndex: String?,
        val cholesterol: Double?,
        val sodium: Double?,
        val potassium: Double?,
        val water: Double?
    )


    /**
     * One food-definition row: the food it belongs to and its nutrients row.
     */
    class FoodDefinitionRow(
        val masterId: String,
        val nutrientId: String
    )


    /**
     * One food row.
     */
    class FoodCopyRow(
        val id: String,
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
