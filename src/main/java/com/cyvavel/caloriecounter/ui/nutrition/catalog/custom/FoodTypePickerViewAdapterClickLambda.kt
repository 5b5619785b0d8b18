/*
 * Turns a tapped row position into that row's food type code and passes it to the adapter's
 * listener when one is set; the position must be a valid index into items.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

internal class FoodTypePickerViewAdapterClickLambda(private val adapter: TextImageAdapter) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        adapter.listener?.invoke(adapter.items[position].category.code)
    }
}
