package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import app.internal.h

internal object ResolveSimpleFoodCopyNutMapper :
    (Cursor) -> MigrationContext.NutrientRow {

    /**
     * Maps one nutrient row. The four main macros and the glycemic index use different readers
     * from the other columns, so keep each column with its reader when adding fields.
     */
    override fun invoke(c: Cursor): MigrationContext.NutrientRow =
        MigrationContext.NutrientRow(
            nutritionId = h.F(c, "_id"),
            calories = h.m(c, "calories"),
            carbohydrates = h.m(c, "carbohydrates"),
            proteins = h.m(c, "proteins"),
            fats = h.m(c, "fats"),
            saturatedFats = h.n(c, "saturated_fats"),
            monounsaturatedFats = h.n(c, "monounsaturated_fats"),
            polyunsaturatedFats = h.n(c, "polyunsaturated_fats"),
            transFats = h.n(c, "trans_fats"),
            sugars = h.n(c, "sugars"),
            fibers = h.n(c, "fibers"),
            glycemicIndex = h.G(c, "glycemic_index"),
            cholesterol = h.n(c, "cholesterol"),
            sodium = h.n(c, "sodium"),
            potassium = h.n(c, "potassium"),
            water = h.n(c, "water")
        )

}
