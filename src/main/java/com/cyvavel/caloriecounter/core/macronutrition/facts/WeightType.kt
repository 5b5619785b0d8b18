package com.cyvavel.caloriecounter.core.macronutrition.facts

import com.cyvavel.caloriecounter.R

/** Whether a recipe's weight is the sum of its raw ingredients or the weight once cooked. */
enum class WeightType {
    RAW_WEIGHT,
    COOKED_WEIGHT;

    /** The label shown for this weight type. */
    fun labelRes(): Int = when (this) {
        RAW_WEIGHT -> R.string.weight_type_raw
        COOKED_WEIGHT -> R.string.weight_type_cooked
    }
}
