/*
 * Handles a row click in one of two modes. With kind 0, first is a position callback and second an
 * ItemViewHolder. With any other kind, first is a CallbackHandler and second the FoodItem to open.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.view.View
import app.signin.CallbackHandler
import sharing.FoodItem

class ItemClickListener(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val removeListener = first as (Int) -> Unit
                val holder = second as ItemViewHolder
                // The position is read at click time, so it reflects moves made since binding; it
                // is RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
                removeListener(holder.bindingAdapterPosition)
            }

            else -> {
                val handler = first as CallbackHandler
                val food = second as FoodItem
                handler.openSharedFood(food)
            }
        }
    }
}
