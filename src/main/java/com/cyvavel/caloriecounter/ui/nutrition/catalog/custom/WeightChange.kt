package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import com.cyvavel.caloriecounter.R

/** A step by which an ingredient's amount is changed, with the button that picks it. */
enum class WeightChange(private val grams: Double, val viewId: Int) {
    GRAMS_5(5.0, R.id.weight_change_5),
    GRAMS_50(50.0, R.id.weight_change_50);

    fun inGrams(): Double = grams
}
