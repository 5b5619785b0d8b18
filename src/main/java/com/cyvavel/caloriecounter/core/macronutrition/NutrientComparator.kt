/*
 * Orders consumables by the grams of one chosen macronutrient. Each comparison builds a MacroSplit
 * for both items from the same amount and each item's carb, protein and fat nutrients, then
 * compares the chosen nutrient's grams.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts

import java.util.Comparator

class NutrientComparator(val amount : Double, val nutritionType : MacroNutritionFacts.NutritionType) : Comparator<Consumable> {
    override fun compare(o1: Consumable, o2: Consumable): Int {
        val o1Facts = o1.facts.macroFacts
        val o1Macro = MacroSplit(amount, o1Facts.carbNutrient, o1Facts.proteinNutrient, o1Facts.fatNutrient)
        val o2Facts = o2.facts.macroFacts
        val o2Macro = MacroSplit(amount, o2Facts.carbNutrient, o2Facts.proteinNutrient, o2Facts.fatNutrient)
        return when(nutritionType){
            // A zero from the split comparison falls back to each item's own facts value, so equal
            // split grams still order by stored carbs.
            MacroNutritionFacts.NutritionType.CARBOHYDRATES -> o1Macro.carbGrams.compareTo(o2Macro.carbGrams).let { if(it != 0) it else o1.facts.carbs.compareTo(o2.facts.carbs) }
            MacroNutritionFacts.NutritionType.PROTEINS -> o1Macro.proteinGrams.compareTo(o2Macro.proteinGrams).let { if(it != 0) it else o1.facts.protein.compareTo(o2.facts.protein) }
            MacroNutritionFacts.NutritionType.FATS -> o1Macro.fatGrams.compareTo(o2Macro.fatGrams).let { if(it != 0) it else o1.facts.fat.compareTo(o2.facts.fat) }
        }

    }
}
