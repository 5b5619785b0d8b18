/*
 * Maps the current cursor row to a FoodMigration.NutritionFacts by reading each nutrient column by
 * name; the caller positions the cursor on a row before each call.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import app.internal.h

internal object FindNutritionForFoodDefinitionMapper :
    (Cursor) -> FoodMigration.NutritionFacts {

    /**
     * Id and the four macronutrients are read with getString/getDouble, every other nutrient with
     * an OrNull variant, so those fields may be null; the columns "sugars" and "fibers" fill the
     * fields sugar and fiber.
     */
    override fun invoke(c: Cursor): FoodMigration.NutritionFacts =
        FoodMigration.NutritionFacts(
            id = h.getString(c, "_id"),
            calories = h.getDouble(c, "calories"),
            carbohydrates = h.getDouble(c, "carbohydrates"),
            proteins = h.getDouble(c, "proteins"),
            fats = h.getDouble(c, "fats"),
            saturatedFats = h.getDoubleOrNull(c, "saturated_fats"),
            monounsaturatedFats = h.getDoubleOrNull(c, "monounsaturated_fats"),
            polyunsaturatedFats = h.getDoubleOrNull(c, "polyunsaturated_fats"),
            transFats = h.getDoubleOrNull(c, "trans_fats"),
            sugar = h.getDoubleOrNull(c, "sugars"),
            fiber = h.getDoubleOrNull(c, "fibers"),
            glycemicIndex = h.getStringOrNull(c, "glycemic_index"),
            cholesterol = h.getDoubleOrNull(c, "cholesterol"),
            sodium = h.getDoubleOrNull(c, "sodium"),
            potassium = h.getDoubleOrNull(c, "potassium"),
            water = h.getDoubleOrNull(c, "water")
        )

}
