/*
 * Keeps a composite recipe's weight type and nutrition facts as LiveData; neither holds a value
 * until something sets it.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType

class CompositeRecipeViewModel : ViewModel() {
    val weightType =
        MutableLiveData<WeightType>()
    val nutritionFacts =
        MutableLiveData<Weight>()
}
