package com.cyvavel.caloriecounter.core.macronutrition.ratio

/** The unit a [com.cyvavel.caloriecounter.core.macronutrition.facts.Nutrient] amount is given in. */
enum class Metric {
    GRAM,
    CALORIE
}
