/*
 * Converts between SimpleFoodFacts and a flat, Gson-serialised record used for sync. In one
 * direction, fromFoodFacts reads the macros, the detailed carbohydrate, fat and other groups, and
 * the minimal form of a facts object into one field each. In the other, adaptToFoodFacts feeds
 * those fields back into a SimpleFoodFacts builder and its sub-builders, then builds it. Optional
 * nutrients travel as null when unknown, and a missing grams value gets a default on the way in.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.food

import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.macronutrition.facts.GlycemicRange
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex
import com.google.gson.annotations.SerializedName

class SimpleFoodFactsSyncBDTO(// General
        @SerializedName(value = "calories") var calories: Double,
        @SerializedName(value = "foodType") var foodType: Int,
        // HighLevel
        @SerializedName(value = "carbohydrates") var carbohydrates: Double,
        @SerializedName(value = "proteins") var proteins: Double,
        @SerializedName(value = "fats") var fats: Double,
        @SerializedName(value = "fiber") var fiber: Double?,
        @SerializedName(value = "sugar") var sugar: Double?,
        @SerializedName(value = "glycemicIndex") var glycemicIndex: String?,
        // Fat details
        @SerializedName(value = "monounsaturated") var monounsaturated: Double?,
        @SerializedName(value = "polyunsaturated") var polyunsaturated: Double?,
        @SerializedName(value = "saturated") var saturated: Double?,
        @SerializedName(value = "trans") var trans: Double?,
        // Other
        @SerializedName(value = "cholesterol") var cholesterol: Double?,
        @SerializedName(value = "sodium") var sodium: Double?,
        @SerializedName(value = "water") var water: Double?,
        @SerializedName(value = "potassium") var potassium: Double?,
        // Minimal
        @SerializedName(value = "grams") var grams: Double?,
        @SerializedName(value = "cookedGrams") var cookedGrams: Double?) {
    companion object {
        fun fromFoodFacts(source: SimpleFoodFacts): SimpleFoodFactsSyncBDTO {
            val high = source.macros
            // General
            val calories = high.calories
            // HighLevel
            val carbohydrates = high.carbs
            val proteins = high.protein
            val fats = high.fat
            // Detailed
            val detailed = source.detailed
            val carb = detailed.carbohydrates
            val fiber: Double? = carb.fiber
            val sugar: Double? = carb.sugar

            // The glycemic range is optional; when absent the field is written as null instead of
            // a formatted string, and parseGlycemicIndex receives that null back in
            // adaptToFoodFacts.
            val glycemicRange: Optional<GlycemicRange> = carb.glycemicIndexOptional
            val glycemicIndex =
                    if (glycemicRange.isPresent) formatGlycemicIndex(glycemicRange.get()) else null
            // Fat details
            val fat = detailed.fats
            val monounsaturated: Double? = fat.monounsaturated
            val polyunsaturated: Double? = fat.polyunsaturated
            val saturated: Double? = fat.saturated
            val trans: Double? = fat.trans
            // Other
            val other = detailed.other
            val cholesterol: Double? = other.cholesterol
            val sodium: Double? = other.sodium
            val water: Double? = other.water
            val potassium: Double? = other.potassium
            // Minimal
            val minimal = source.minimal()
            // grams comes from the minimal view's default weight, while cookedGrams comes from the
            // full macros' optional weight and is null when the macros carry none.
            val grams = minimal.macros.defaultWeight.grams
            val cookedGrams = high.weight?.grams
            // Arguments are positional and must follow the constructor order; foodType is filled
            // from source.kind.
            return SimpleFoodFactsSyncBDTO(calories, source.kind, carbohydrates,
                    proteins, fats, fiber, sugar, glycemicIndex, monounsaturated,
                    polyunsaturated, saturated, trans, cholesterol, sodium, water, potassium,
                    grams, cookedGrams)
        }
    }

    fun adaptToFoodFacts(): SimpleFoodFacts {
        val factsBuilder = SimpleFoodFacts
                .SimpleFoodFactsBuilder()
        // Calories and carbohydrates go in positionally, while protein and fat are passed by name.
        factsBuilder.setMacros(calories, carbohydrates, protein = proteins, fat = fats)
        factsBuilder.setGlycemicIndex(parseGlycemicIndex(glycemicIndex))
        // The carbohydrate, fat and other sub-builders are properties of factsBuilder and are
        // filled in place before build is called at the end.
        factsBuilder.carbohydratesBuilder.also { builder ->
            builder.fiber = fiber
            builder.sugar = sugar
        }

        factsBuilder.fatsBuilder.also { builder ->
            builder.monounsaturated = monounsaturated
            builder.polyunsaturated = polyunsaturated
            builder.saturated = saturated
            builder.trans = trans
        }

        factsBuilder.otherBuilder.also { builder ->
            builder.cholesterol = cholesterol
            builder.sodium = sodium
            builder.water = water
            builder.potassium = potassium
        }
        // A missing grams falls back to 100.0; for example, a payload without grams builds facts
        // with 100.0 grams and cookedGrams exactly as sent, possibly null.
        return factsBuilder.build(foodType, grams ?: 100.0, cookedGrams)
    }

}
