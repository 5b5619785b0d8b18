/*
 * Repairs food data in a SQLite database during a migration. updateBarcodeFoodOrigins moves
 * origin-1 foods whose id is not a UUID, or whose name is parenthesized, to origin 2.
 * migrateFoodWeights first checks with tableExists that both given tables exist. It then copies
 * recipe weights from the ingredient table into the definitions table, using resolveMasterId to
 * turn foods _id values into the master ids that definitions rows are keyed by. Each change also
 * sets updated on the foods row, but only where remote_id is not null.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.update
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.util.UUID

object DiaryDbMigration48Fix {

    data class FoodIdAndName(val foodId: String, val name: String)

    /**
     * One weight row. foodId holds the recipe id in the single-row pass and the ingredient id in
     * the multi-ingredient pass. cookedGrams is null when the column is SQL NULL.
     */
    data class FoodWeight(val foodId: String, val grams: Double, val cookedGrams: Double?)

    /**
     * Returns the master_id of the foods row whose _id equals foodId, or null when no such row
     * exists. Only the first matching row is read.
     */
    fun resolveMasterId(database: SQLiteDatabase, foodId: String): String? {
        val masterId = database.query(
            FoodTables.TABLE_NAME_FOODS.foods,
            arrayOf("master_id"),
            "_id=?",
            arrayOf(foodId),
            null, null, null
        ).use {
            if (it.moveToNext()) {
                Optional.of(it.getString(it.getColumnIndexOrThrow("master_id")))
            } else {
                Optional.absent<String>()
            }
        }
        return masterId.orNull()
    }

    /**
     * Probes for a table by selecting at most one row from it; a SQLiteException, such as for a
     * missing table, yields false. The cursor is closed at once, since only whether the query
     * succeeds matters.
     */
    fun tableExists(database: SQLiteDatabase, table: String): Boolean {
        return try {
            database.rawQuery("select ? from $table limit 1", arrayOf("1")).close()
            true
        } catch (e: SQLiteException) {
            // no such table: table
            false
        }
    }

    /**
     * Reads every foods row with origin 1 into a list, closing the cursor before any write, then
     * sets origin 2 and updated on those that look like barcode foods.
     */
    fun updateBarcodeFoodOrigins(database: SQLiteDatabase) {
        val foodsIdAndName = database.query(
            FoodTables.TABLE_NAME_FOODS.foods,
            arrayOf("_id", "name"),
            "origin=?",
            arrayOf("1"),
            null, null, null
        ).use {
            generateSequence {
                 if (it.moveToNext()) {
                     val foodId = it.getString(it.getColumnIndexOrThrow("_id"))
                     val name = it.getString(it.getColumnIndexOrThrow("name"))
                     FoodIdAndName(foodId, name)
                 } else {
                     null
                 }
            }.toList()
        }
        for (idAndName in foodsIdAndName) {
            // An id that UUID.fromString rejects counts as a barcode. For example, 5901234123457
            // throws and gives true, while a UUID-formatted id gives false.
            val looksLikeBarcode = try {
                UUID.fromString(idAndName.foodId)
                false
            } catch (e: IllegalArgumentException) {
                true
            }
            if (looksLikeBarcode || FoodName.NameChecks.isParenthesizedName(idAndName.name)) {
                val values = ContentValues().apply {
                    put("origin", 2)
                    put("updated", true)
                }
                Logger.debug(DiaryDbMigration48Fix::class, "updating food origin from Recipe to Barcode for food=$idAndName")
                // Rows with a null remote_id match no row here, so they keep origin 1.
                database.update(
                    FoodTables.TABLE_NAME_FOODS.foods,
                    values,
                    "_id=? AND remote_id IS NOT NULL",
                    arrayOf(idAndName.foodId)
                )
            }
        }
    }

    /**
     * Fixes recipe weights in two passes over ingredientTbaleName, limited to foods of
     * foodTableName with origin 1. It returns without changes when either table is missing.
     */
    @Suppress("LocalVariableName")
    fun migrateFoodWeights(
        database: SQLiteDatabase,
        foodTableName: String,
        ingredientTbaleName: String
    ) {
        val foodTableExists = tableExists(database, foodTableName)
        if (!foodTableExists) {
            return
        }
        val ingredientTableExists = tableExists(database, ingredientTbaleName)
        if (!ingredientTableExists) {
            return
        }

        val ORIGIN_COL_NAME = "origin"
        val ORIGIN_RECIPE = 1

        // Distinct recipe ids; the HashSet drops duplicates before they become IN-clause
        // arguments.
        val foodIds = database.query(
            foodTableName,
            arrayOf("_id"),
            "$ORIGIN_COL_NAME=?", arrayOf(ORIGIN_RECIPE.toString()),
            null, null, null
        ).use {
            val ids = mutableListOf<String>()
            while (it.moveToNext()) {
                val i = it.getColumnIndexOrThrow(/* columnName = */ "_id")
                ids.add(requireNotNull(it.getString(i)))
            }
            ids
        }.toHashSet()

        // Yields the placeholder text and the matching argument array for the IN clause.
        val (whereTxt, whereArgs) = PersistentRepository.formatWhereInClauseQuestionMarks(foodIds)

        val FOOD_FIELD_CONST__FOOD_ID = "food_id_fk"
        val FOOD_FIELD_CONST__GRAMS = "grams"
        val FOOD_FIELD_CONST__COOKED_GRAMS = "cooked_grams"
        // First pass: reads every weight row of each recipe, including rows whose ingredient_id_fk
        // is null.
        database.query(
            ingredientTbaleName,
            arrayOf(FOOD_FIELD_CONST__FOOD_ID, FOOD_FIELD_CONST__GRAMS, FOOD_FIELD_CONST__COOKED_GRAMS),
            "$FOOD_FIELD_CONST__FOOD_ID IN ($whereTxt)",
            whereArgs, null, null, null
        ).use {
            generateSequence {
                if (it.moveToNext()) {
                    val cookedGramsIndex = it.getColumnIndexOrThrow(FOOD_FIELD_CONST__COOKED_GRAMS)
                    FoodWeight(
                        foodId = it.getString(it.getColumnIndexOrThrow(FOOD_FIELD_CONST__FOOD_ID)),
                        grams = it.getDouble(it.getColumnIndexOrThrow(FOOD_FIELD_CONST__GRAMS)),
                        cookedGrams = if (it.isNull(cookedGramsIndex)) null else it.getDouble(cookedGramsIndex)
                    )
                } else {
                    null
                }
            }.toList()
        }
            .groupBy {
                it.foodId
            }
            .filter {
                // it.value.size > 1 - a food entry have more than one weight field
                it.value.size == 1
            }.values.flatten()
            .forEach { weight ->
                val masterId = resolveMasterId(database, weight.foodId) ?: return@forEach
                // The write happens only when exactly one definitions row has this master id; zero
                // or several matches skip the food.
                val foodTable = FoodTables.TABLE_NAME_FOODS.definitions
                DatabaseUtils.queryNumEntries(database, foodTable, "food_master_id_fk=?", arrayOf(masterId))
                    .takeIf { it == 1L } ?: return@forEach

                Logger.debug(
                    DiaryDbMigration48Fix::class,
                    "Updating foodId=${weight.foodId}, masterId=${masterId}, weight=$weight"
                )
                val values = ContentValues().apply {
                    put("grams", weight.grams)
                    put("cooked_grams", weight.cookedGrams)
                }
                // Replaces grams and cooked_grams of that one definitions row; a null cookedGrams
                // writes SQL NULL.
                database.update(foodTable, "food_master_id_fk=?", arrayOf(masterId), values)
                val upd = ContentValues().apply { put("updated", true) }
                database.update(FoodTables.TABLE_NAME_FOODS.foods, upd, "_id=? AND remote_id IS NOT NULL", arrayOf(weight.foodId))
            }

        val INGREDIENT_FIELD_CONST__FOOD_ID = "food_id_fk"
        val INGREDIENT_FIELD_CONST__INGREDIENT_ID = "ingredient_id_fk"
        val INGREDIENT_FIELD_CONST__GRAMS = "grams"
        val INGREDIENT_FIELD_CONST__COOKED_GRAMS = "cooked_grams"
        val (ingredientWhereTxt, ingredientWhereArgs) = PersistentRepository.formatWhereInClauseQuestionMarks(foodIds)
        // Second pass: maps each recipe id to its ingredient weights. Only rows with a non-null
        // ingredient_id_fk are read.
        val ingredientWeights = HashMap<String, ArrayList<FoodWeight>>()
        database.query(
            ingredientTbaleName,
            arrayOf(INGREDIENT_FIELD_CONST__FOOD_ID, INGREDIENT_FIELD_CONST__INGREDIENT_ID, INGREDIENT_FIELD_CONST__GRAMS, INGREDIENT_FIELD_CONST__COOKED_GRAMS),
            "$INGREDIENT_FIELD_CONST__FOOD_ID IN ($ingredientWhereTxt) AND $INGREDIENT_FIELD_CONST__INGREDIENT_ID IS NOT NULL",
            ingredientWhereArgs, null, null, null
        ).use {
            while (it.moveToNext()) {
                val foodId = it.getString(it.getColumnIndexOrThrow(INGREDIENT_FIELD_CONST__FOOD_ID))
                val cookedGramsIndex = it.getColumnIndexOrThrow(INGREDIENT_FIELD_CONST__COOKED_GRAMS)
                val weight = FoodWeight(
                    foodId = it.getString(it.getColumnIndexOrThrow(INGREDIENT_FIELD_CONST__INGREDIENT_ID)),
                    grams = it.getDouble(it.getColumnIndexOrThrow(INGREDIENT_FIELD_CONST__GRAMS)),
                    cookedGrams = if (it.isNull(cookedGramsIndex)) null else it.getDouble(cookedGramsIndex)
                )
                if (ingredientWeights.containsKey(foodId)) {
                    ingredientWeights[foodId]!!.add(weight)
                } else {
                    ingredientWeights[foodId] = arrayListOf(weight)
                }
            }
        }
        // Only recipes with two or more ingredient rows are updated here; a recipe with a single
        // row is handled only by the first pass.
        ingredientWeights
            .filterValues { it.size >= 2 }
            .forEach { (foodId, weights) ->
                val foodMasterId = resolveMasterId(database, foodId)
                for (weight in weights) {
                    val ingredientMasterId = resolveMasterId(database, weight.foodId)
                    val values = ContentValues().apply {
                        put(INGREDIENT_FIELD_CONST__GRAMS, weight.grams)
                        put(INGREDIENT_FIELD_CONST__COOKED_GRAMS, weight.cookedGrams)
                    }
                    Logger.debug(
                        DiaryDbMigration48Fix::class,
                        "Updating weight of ingredient, " +
                                "foodId=$foodId, " +
                                "foodMasterId=$foodMasterId, " +
                                "ingredientId=${weight.foodId}, " +
                                "ingredientMasterId=${ingredientMasterId}, " +
                                "weight=$weight"
                    )
                    // Each ingredient's definitions row is found by the pair of recipe and
                    // ingredient master ids, so every ingredient gets its own weight.
                    database.update(
                        FoodTables.TABLE_NAME_FOODS.definitions,
                        "food_master_id_fk=? AND ingredient_master_id_fk=?",
                        arrayOf(foodMasterId!!, ingredientMasterId!!),
                        values
                    )
                    val upd = ContentValues().apply { put("updated", true) }
                    // The updated flag is set on the recipe's foods row.
                    database.update(FoodTables.TABLE_NAME_FOODS.foods, upd, "_id=? AND remote_id IS NOT NULL", arrayOf(foodId))
                }
            }
    }
}
