/*
 * Shows a food's ingredients as a vertical list through a FoodPreviewAdapter, and hides itself
 * when there are none. The adapter's foods list and its enabledStates map hold the shared state.
 * setIngredients fills the list, while setIngredientSelected and setIngredientVisible each change
 * one half of an id's state pair and rebind only that row. Toggles raised by the adapter are
 * passed on to ingredientToggleListener.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food

class ConsumableIngredientDisplay(
        context: Context,
        attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    val ingredientAdapter: FoodPreviewAdapter
    /**
     * Read at each toggle, so it can be set or replaced after construction; while it is null,
     * toggles are dropped.
     */
    var ingredientToggleListener: ((Food, Boolean) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_consumable_ingredient_display, this, true)
        val recyclerView = view.findViewById<RecyclerView>(R.id.CH_ingredients)
        recyclerView.layoutManager = LinearLayoutManager(context)

        ingredientAdapter = FoodPreviewAdapter()
        ingredientAdapter.changeListener = { food, isChecked ->
            ingredientToggleListener?.invoke(food, isChecked)
        }
        recyclerView.adapter = ingredientAdapter
    }

    fun getIngredients(): List<Food> {
        // Returns a copy, so callers cannot change the adapter's list behind its back.
        return ArrayList(ingredientAdapter.foods)
    }

    fun setIngredients(ingredients: List<Food>) {
        if (ingredients.isEmpty())
            visibility = View.GONE
        else {
            ingredientAdapter.foods.run {
                clear()
                addAll(ingredients)
            }
            ingredientAdapter.notifyDataSetChanged()
            visibility = View.VISIBLE
        }
    }

    fun setIngredientSelected(ingredientId: String, isSelected: Boolean) {
        val enabledStates = ingredientAdapter.enabledStates
        // An id with no entry counts as (true, true): the first half is selected and the second is
        // visible. For example, no entry with isSelected false gives (false, true), which differs,
        // so it is stored.
        val isEnabled = enabledStates.getOrDefault(ingredientId, true to true)
        val newIsEnabled = isSelected to isEnabled.second

        // Equal pairs skip both the store and the rebind, so repeated calls do nothing. An id
        // missing from foods is still stored, but no row is refreshed.
        if(newIsEnabled != isEnabled) {
            enabledStates[ingredientId] = newIsEnabled
            ingredientAdapter.foods.indexOfFirst { it.id == ingredientId }.let {
                if(it != -1)
                    ingredientAdapter.notifyItemChanged(it)
            }
        }
    }

    fun setIngredientVisible(ingredientId: String, isVisible: Boolean) {
        val enabledStates = ingredientAdapter.enabledStates
        val isEnabled = enabledStates.getOrDefault(ingredientId, true to true)
        val newIsEnabled = isEnabled.first to isVisible

        if(newIsEnabled != isEnabled) {
            enabledStates[ingredientId] = newIsEnabled
            ingredientAdapter.foods.indexOfFirst { it.id == ingredientId }.let {
                if(it != -1)
                    ingredientAdapter.notifyItemChanged(it)
            }
        }
    }
}
