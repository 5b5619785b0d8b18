/*
 * Maps a clicked row position to the WeightType at that index in WeightType.entries and passes it
 * to the adapter's onWeightTypeSelected, if that is set. A position outside entries, such as -1,
 * throws.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType

internal class WeightTypePickerAdapterOnCreateViewHolder1(
    private val adapter: WeightTypePickerAdapter
) : (Int) -> Unit {

    override fun invoke(viewHolderLayoutPosition: Int) {
        val weightType =
            WeightType.entries[viewHolderLayoutPosition]

        adapter.onWeightTypeSelected?.invoke(weightType)
    }
}
