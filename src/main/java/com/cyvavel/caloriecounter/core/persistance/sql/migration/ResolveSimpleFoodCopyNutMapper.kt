/*
 * Maps the current nutrient row to a MigrationContext.NutrientRow, reading the same columns as
 * FindNutritionForFoodDefinitionMapper but into a type whose id field is nutritionId.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import app.internal.h

internal object ResolveSimpleFoodCopyNutMapper :
    (Cursor) -> MigrationContext.NutrientRow {

    /**
     * Id and the four macronutrients are read with getString/getDouble; the remaining nutrients,
     * including the string glycemic_index, use the OrNull variants, so those fields may be null.
     */
    override fun invoke(c: Cursor): MigrationContext.NutrientRow =
        MigrationContext.NutrientRow(
            nutritionId = h.getString(c, "_id"),
            calories = h.getDouble(c, "calories"),
            carbohydrates = h.getDouble(c, "carbohydrates"),
            proteins = h.getDouble(c, "proteins"),
            fats = h.getDouble(c, "fats"),
            saturatedFats = h.getDoubleOrNull(c, "saturated_fats"),
            monounsaturatedFats = h.getDoubleOrNull(c, "monounsaturated_fats"),
            polyunsaturatedFats = h.getDoubleOrNull(c, "polyunsaturated_fats"),
            transFats = h.getDoubleOrNull(c, "trans_fats"),
            sugars = h.getDoubleOrNull(c, "sugars"),
            fibers = h.getDoubleOrNull(c, "fibers"),
            glycemicIndex = h.getStringOrNull(c, "glycemic_index"),
            cholesterol = h.getDoubleOrNull(c, "cholesterol"),
            sodium = h.getDoubleOrNull(c, "sodium"),
            potassium = h.getDoubleOrNull(c, "potassium"),
            water = h.getDoubleOrNull(c, "water")
        )

}
