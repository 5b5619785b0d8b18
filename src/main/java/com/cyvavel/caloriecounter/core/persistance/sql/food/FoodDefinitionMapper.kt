/*
 * Converts FoodDefinitionEntity to and from database rows. toContentValues builds the write
 * payload, and fetch reads the current cursor row into an entity. Both methods use the same column
 * names, so a renamed column must be changed in both.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.ui.utils.MiscUtils
import app.internal.h

class FoodDefinitionMapper : CursorFetcher<FoodDefinitionEntity> {

    /**
     * Leaves the row id out of the values. fetch reads the id back from BaseColumns._ID.
     */
    fun toContentValues(entry: FoodDefinitionEntity): ContentValues {
        val cv = ContentValues()
        cv.put("food_master_id_fk", entry.foodMasterId)
        MiscUtils.putUuid(cv, "nutrient_id_fk", entry.nutritionId)
        cv.put("ingredient_master_id_fk", entry.ingredientMasterId)
        cv.put("grams", entry.grams)
        cv.put("cooked_grams", entry.cookedGrams)
        return cv
    }

    /**
     * Building the entity runs its init check, so a row whose nutrient and ingredient columns are
     * both null throws here.
     */
    override fun fetch(c: Cursor) =
            FoodDefinitionEntity(
                    h.getLong(c, BaseColumns._ID),
                    h.getString(c, "food_master_id_fk"),
                    h.getUuidOrNull(c, "nutrient_id_fk"),
                    h.getStringOrNull(c, "ingredient_master_id_fk"),
                    h.getDouble(c, "grams"),
                    h.getDoubleOrNull(c, "cooked_grams")
            )
}
