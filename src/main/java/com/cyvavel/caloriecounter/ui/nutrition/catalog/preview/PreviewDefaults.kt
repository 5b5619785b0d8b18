/*
 * Holds the weight change used by default in food previews.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.WeightChange

object  PreviewDefaults {
    val DEFAULT_WEIGHT_CHANGE = WeightChange.GRAMS_5
}
