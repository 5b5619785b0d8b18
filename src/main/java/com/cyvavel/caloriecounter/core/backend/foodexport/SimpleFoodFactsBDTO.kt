/*
 * Carries one food's nutrient values for Gson, with each property bound to a JSON key of the same
 * name.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import com.google.gson.annotations.SerializedName as b_2

/**
 * Calories, the three macronutrients, grams and foodType are non-null, while fiber, sugar, the fat
 * subtypes, cholesterol, sodium, water and potassium are nullable Doubles, and glycemicIndex is a
 * nullable String rather than a number.
 */
data class SimpleFoodFactsBDTO(
    @b_2(value = "foodType") var foodType: Int,
    @b_2(value = "calories") var calories: Double,
    @b_2(value = "carbohydrates") var carbohydrates: Double,
    @b_2(value = "proteins") var proteins: Double,
    @b_2(value = "fats") var fats: Double,
    @b_2(value = "grams") var grams: Double,
    @b_2(value = "fiber") var fiber: Double?,
    @b_2(value = "sugar") var sugar: Double?,
    @b_2(value = "glycemicIndex") var glycemicIndex: String?,
    @b_2(value = "monounsaturated") var monounsaturated: Double?,
    @b_2(value = "polyunsaturated") var polyunsaturated: Double?,
    @b_2(value = "saturated") var saturated: Double?,
    @b_2(value = "trans") var trans: Double?,
    @b_2(value = "cholesterol") var cholesterol: Double?,
    @b_2(value = "sodium") var sodium: Double?,
    @b_2(value = "water") var water: Double?,
    @b_2(value = "potassium") var potassium: Double?
)
