package com.cyvavel.caloriecounter.core.backend.barcode

import app.barcode.Barcode
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.google.gson.annotations.SerializedName as b_2

data class BarcodeFoodBDTO(
    @b_2("id")
    val id: String,
    @b_2("masterId")
    val masterId: String,
    @b_2("brand")
    val brand: String,
    @b_2("name")
    val name: String,
    @b_2("description")
    val description: String?,
    @b_2("language")
    val language: String?,
    @b_2("foodType")
    val foodType: Int,
    @b_2("isAlcohol")
    val isAlcohol: Boolean,
    @b_2("calories")
    val calories: Double,
    @b_2("carbohydrate")
    val carbohydrate: Double,
    @b_2("protein")
    val protein: Double,
    @b_2("fat")
    val fat: Double,
    @b_2("saturatedFat")
    val saturatedFat: Double?,
    @b_2("sugar")
    val sugar: Double?,
    @b_2("fiber")
    val fiber: Double?,
    @b_2("sodium")
    val sodium: Double?,
    @b_2("grams")
    val grams: Double,
) {
    /**
     * The language field from the backend wins, and the language argument is used only when that
     * field is null. foodType is passed to build as the servings value, together with grams.
     */
    fun toDomain(language: Language): BarcodeFood {
        return BarcodeFood(
            barcode = Barcode(id),
            masterId = masterId,
            language = this.language?.let { Language.parse(it) } ?: language,
            brand = brand,
            name = FoodName(title = name, subtitle = description),
            facts = SimpleFoodFacts.SimpleFoodFactsBuilder().apply {
                // The four macros are required, while saturated fat, sugar, fiber and sodium are
                // nullable and are copied as they are, null included.
                setMacros(calories = calories, carbs = carbohydrate, protein = protein, fat = fat)
                fatsBuilder.saturated = saturatedFat
                carbohydratesBuilder.sugar = sugar
                carbohydratesBuilder.fiber = fiber
                otherBuilder.sodium = sodium
            }.build(servings = foodType, grams = grams, null),
            alcohol = isAlcohol,
        )
    }
}
