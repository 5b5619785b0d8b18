/*
 * Pairs new food facts with a flag telling whether the change concerns ingredients.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts

data class NutritionChange(val foodFacts : FoodFacts, val ingredientChange: Boolean)
