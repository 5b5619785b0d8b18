/*
 * Repairs food_def rows using a bundled JSON map whose keys are wrong master ids and whose values
 * hold the correct food master id. It reads every food_def row into a mutable map keyed by _id,
 * then makes two passes. The first pass deletes definitions that have no ingredient and whose food
 * master id is an unmatched map key whose mapped id is an existing food; it also deletes their
 * nutrient rows and drops them from the in-memory map. The second pass then rewrites ingredient
 * references that match no food but map to an existing food, and flags the owning food as updated
 * when it has a remote id.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvavel.caloriecounter.core.persistance.sql.hasRows
import com.cyvavel.caloriecounter.core.persistance.sql.queryFirst
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.io.InputStreamReader
import java.util.stream.Collectors

object IngredientMasterIdFixer {
  // Removes orphan simple food definitions and repairs ingredient master ids stored incorrectly in food_def
  fun fixIngredientMasterIds(db: SQLiteDatabase, application: Application) {
    // The asset stream is closed when the wrapping reader is closed by the use block below.
    val inputStream = application.assets.open(ASSET_PATH)
    val predefinedMasterIds: Map<String, MasterIdAndName48DTO> = InputStreamReader(inputStream).use { reader ->
      Gson().fromJson(
          reader, object : TypeToken<Map<String, MasterIdAndName48DTO>>() {}.type
      )
    }

    // The full table is loaded before any change, so both passes work from this one snapshot
    // rather than re-querying.
    val existingDefs = db.query(
        "food_def",
        arrayOf(
            "_id",
            "food_master_id_fk",
            "ingredient_master_id_fk",
            "nutrient_id_fk",
        ), null, null, null, null, null
    ).use { cursor ->
      val defs = ArrayList<FoodDefEntry>()
      while (cursor.moveToNext()) {
        defs.add(
            FoodDefEntry(
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                foodMasterId = cursor.getString(cursor.getColumnIndexOrThrow("food_master_id_fk")),
                ingredientId = cursor.getString(cursor.getColumnIndexOrThrow("ingredient_master_id_fk")),
                nutritionId = cursor.getString(cursor.getColumnIndexOrThrow("nutrient_id_fk"))
            )
        )
      }
      defs
    }.associateBy { it.id }.toMutableMap()

    // Only rows with a null ingredient whose food master id is a map key are candidates. For
    // example, a row with ingredient null and food_master_id_fk "k" qualifies when "k" is a key of
    // the map.
    val incorrectIngredientEntries = existingDefs.entries.stream()
        .filter { it.value.ingredientId == null }
        .filter { it.value.foodMasterId in predefinedMasterIds.keys }
        .collect(Collectors.toList())

    var deletedOrphanDefs = 0
    for (e in incorrectIngredientEntries) {
      val foodExists = db.hasRows(
          "foods",
          "master_id=?", arrayOf(e.value.foodMasterId!!)
      )
      // The filter above guarantees foodMasterId is a key of the map, so the lookup is expected to
      // yield the mapped entry.
      val ingredientExists = db.hasRows("foods",
          "master_id=?", arrayOf(predefinedMasterIds[e.value.foodMasterId!!]!!.masterId)
      )

      if (e.value.ingredientId == "b210ecba-76c4-4935-b8ff-2c21b19c00f9" || e.key == 10839.toLong()){
        println("hi")
      }

      // a) the stored food master id doesn't exist as a food
      // b) the master id it maps to is an existing food
      if (!foodExists && ingredientExists) {
        deletedOrphanDefs++

        db.delete("food_def", "_id=?", arrayOf(e.value.id.toString()))
        e.value.nutritionId?.let { db.delete("food_nutrients", "_id=?", arrayOf(it)) }

        // Removing the entry here stops the second pass from updating a row already deleted from
        // the table.
        existingDefs.remove(e.key)
      }
    }
    Logger.debug(IngredientMasterIdFixer::class, "Deleted $deletedOrphanDefs orphan food_defs and nutrients")

    var fixedIngredientDefs = 0
    // existingDefs is only read in this loop, so iterating it directly is fine.
    for (e in existingDefs) {
      // proceed with the ones with ingredients that do NOT already exist
      if (e.value.ingredientId != null
          && !db.hasRows("foods", "master_id=?",
              arrayOf(e.value.ingredientId!!)
          )) {

        // The wrong ingredient id is looked up as a map key; without a mapping, the row is logged
        // and left unchanged.
        val actualFoodName = predefinedMasterIds[e.value.ingredientId!!]
        if (actualFoodName == null) {
          Logger.warn(IngredientMasterIdFixer::class, "Found an unresolvable ingredientId, definition=${e.value}")
          continue
        }

        // The reference is only rewritten when the mapped master id exists as a food row.
        val actualFood = db.queryFirst(
            "foods", arrayOf("_id", "master_id", "remote_id", "updated"),
            "master_id=?",
            arrayOf(actualFoodName.masterId),
            findMetaInfo
        )

        if (actualFood == null) {
          Logger.warn(
              IngredientMasterIdFixer::class,
              "ingredientId=${e.value.ingredientId} is incorrectly inserted as masterId, " +
                  "instead it should be ${actualFoodName.masterId}, however such a food meta info doesn't exist"
          )
          continue
        }

        val defValues = ContentValues()
        defValues.put("ingredient_master_id_fk", actualFoodName.masterId)
        // The owning food is looked up after this update. If that lookup fails, the definition
        // stays rewritten but is not counted.
        db.update("food_def", defValues, "_id=?",
            arrayOf(e.value.id.toString())
        )

        // mark the owning food as updated
        val food = db.queryFirst(
            "foods", arrayOf("_id", "master_id", "remote_id", "updated"),
            "master_id=?",
            arrayOf(e.value.foodMasterId),
            findMetaInfo
        ) ?: continue

        // Only foods with a remote id are flagged; local-only foods are left as they are but still
        // counted below.
        if (food.remoteId != null) {
          val foodValues = ContentValues()
          foodValues.put("updated", true)
          db.update("foods", foodValues,
              "_id=?", arrayOf(food.id)
          )
        }

        fixedIngredientDefs++
      }
    }

    Logger.debug(IngredientMasterIdFixer::class, "Fixed $fixedIngredientDefs incorrect ingredient master ids")
  }

  // maps a row of the foods table to its meta info
  private val findMetaInfo: Cursor.() -> FoodMetaInfoEntry = {
    FoodMetaInfoEntry(
        id = getString(getColumnIndexOrThrow("_id")),
        masterId = getString(getColumnIndexOrThrow("master_id")),
        remoteId = getString(getColumnIndexOrThrow("remote_id")),
        updated = getInt(getColumnIndexOrThrow("updated")) != 0
    )
  }

  /**
   * This path is relative to the app's assets folder and is opened through AssetManager.
   */
  private const val ASSET_PATH = "databases/diary.db_upgrade_47-48_foodid_2_masterid.json"
}
