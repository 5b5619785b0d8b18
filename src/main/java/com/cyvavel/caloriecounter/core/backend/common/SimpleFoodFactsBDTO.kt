/*
 * Carries the flat nutrient numbers of a simple food in the shape Gson reads and writes, and
 * rebuilds domain SimpleFoodFacts through its builder. The macros are required doubles, while
 * every detailed nutrient is nullable and copied unchanged, so absent values stay absent.
 */
package com.cyvavel.caloriecounter.core.backend.common

import com.google.gson.annotations.SerializedName
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex

data class SimpleFoodFactsBDTO(
    @SerializedName("calories") var calories: Double,
    @SerializedName("foodType") var foodType: Int,
    @SerializedName("carbohydrates") var carbohydrates: Double,
    @SerializedName("proteins") var proteins: Double,
    @SerializedName("fats") var fats: Double,
    @SerializedName("fiber") var fiber: Double?,
    @SerializedName("sugar") var sugar: Double?,
    @SerializedName("glycemicIndex") var glycemicIndex: String?,
    @SerializedName("monounsaturated") var monounsaturated: Double?,
    @SerializedName("polyunsaturated") var polyunsaturated: Double?,
    @SerializedName("trans") var trans: Double?,
    @SerializedName("cholesterol") var cholesterol: Double?,
    @SerializedName("sodium") var sodium: Double?,
    @SerializedName("water") var water: Double?,
    @SerializedName("potassium") var potassium: Double?,
    @SerializedName("grams") var grams: Double?,
    @SerializedName("cookedGrams") var cookedGrams: Double?,
) {

    companion object

    /**
     * The setters run on the builder before build. build then takes foodType as servings, grams as
     * the portion, and cookedGrams as defaultGrams, which stays null when absent.
     */
    fun adaptToDomain(): FoodFacts {
        // Missing grams default to a 100 g reference portion.
        return SimpleFoodFacts.SimpleFoodFactsBuilder().apply {
            setMacros(calories, carbohydrates, protein = proteins, fat = fats)
            carbohydratesBuilder.fiber = fiber
            carbohydratesBuilder.sugar = sugar
            // The string written by formatGlycemicIndex is parsed back before it is set.
            setGlycemicIndex(parseGlycemicIndex(glycemicIndex))
            // Fat and mineral values go into separate sub-builders, matching the detailed.fats and
            // detailed.other groups that adaptFromDomain reads.
            fatsBuilder.monounsaturated = monounsaturated
            fatsBuilder.polyunsaturated = polyunsaturated
            fatsBuilder.trans = trans
            otherBuilder.cholesterol = cholesterol
            otherBuilder.sodium = sodium
            otherBuilder.water = water
            otherBuilder.potassium = potassium
        }.build(
            servings = foodType,
            grams = grams ?: 100.0,
            defaultGrams = cookedGrams,
        )
    }
}
