package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import app.internal.h

internal object FindNutritionForFoodDefinitionMapper :
    (Cursor) -> FoodMigration.NutritionFacts {

    /**
     * Same column mapping as ResolveSimpleFoodCopyNutMapper but builds NutritionFacts; keep both
     * in step when the nutrient columns change.
     */
    override fun invoke(c: Cursor): FoodMigration.NutritionFacts =
        FoodMigration.NutritionFacts(
            id = h.F(c, "_id"),
            calories = h.m(c, "calories"),
            carbohydrates = h.m(c, "carbohydrates"),
            proteins = h.m(c, "proteins"),
            fats = h.m(c, "fats"),
            saturatedFats = h.n(c, "saturated_fats"),
            monounsaturatedFats = h.n(c, "monounsaturated_fats"),
            polyunsaturatedFats = h.n(c, "polyunsaturated_fats"),
            transFats = h.n(c, "trans_fats"),
            sugar = h.n(c, "sugars"),
            fiber = h.n(c, "fibers"),
            glycemicIndex = h.G(c, "glycemic_index"),
            cholesterol = h.n(c, "cholesterol"),
            sodium = h.n(c, "sodium"),
            potassium = h.n(c, "potassium"),
            water = h.n(c, "water")
        )

}
