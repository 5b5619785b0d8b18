/*
 * Declares the read-only calories, macronutrient grams and weight that food facts expose.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight

interface NutritionFacts {
    val calories : Double
    val fat : Double
    val carbs : Double
    val weight: Weight
    val protein : Double
}
