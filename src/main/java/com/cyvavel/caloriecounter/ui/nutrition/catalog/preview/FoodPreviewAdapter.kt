/*
 * Backs a horizontal list of food previews, each row showing image, title, calories, rounded gram
 * weight and increment and decrement buttons. changeListener must be assigned before the first row
 * is created, because onCreateViewHolder hands it to each holder. Button enablement is looked up
 * per food id in enabledStates, and hideButtons hides both buttons on every row; changes to these
 * fields show only when rows are rebound.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodImageCatalog
import kotlin.math.roundToInt

class FoodPreviewAdapter() : RecyclerView.Adapter<FoodPreviewViewHolder>() {
    lateinit var changeListener: (Food, Boolean) -> Unit;
    val foods = ArrayList<Food>()
    var hideButtons: Boolean = false
    /**
     * Maps a food id to (decrement enabled, increment enabled); ids absent from the map get both
     * buttons enabled.
     */
    val enabledStates = HashMap<String, Pair<Boolean, Boolean>>();

    override fun getItemCount(): Int {
        return foods.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FoodPreviewViewHolder, position: Int) {
        val food = foods[position]
        val hideButtons = hideButtons;

        holder.food = food;

        val facts = food.facts;
        FoodImageCatalog.loadImage(facts.kind, holder.image, food.foodName.fullName)

        holder.name.text = food.foodName.titleDisplay
        holder.calories.text = String.format(holder.itemView.context.resources.getString(com.cyvavel.caloriecounter.R.string.consumable_calories_display), facts.calories)
        // Rounds halves up, so 12.5 g shows as 13 and 12.4 g as 12.
        val roundedWeight = food.weightGrams.roundToInt()
        holder.amount.text = String.format(holder.itemView.context.resources.getString(com.cyvavel.caloriecounter.R.string.weight_grams_display), roundedWeight)
        // INVISIBLE rather than GONE keeps the buttons' space, so the row layout does not shift.
        val buttonsVisibility = if (hideButtons) {
            View.INVISIBLE
        } else {
          View.VISIBLE
        };

        holder.incrementButton.visibility = buttonsVisibility;
        holder.decrementButton.visibility = buttonsVisibility;

        val enabledState =
            enabledStates.getOrDefault(foods[position].id, Pair(true, true));
        val decrementEnabled = enabledState.first;
        val incrementEnabled = enabledState.second

        holder.decrementButton.isEnabled = decrementEnabled
        // Tinting follows the isEnabled assignment because tintButton picks the border color from
        // it.
        holder.tintButton(holder.decrementButton)

        holder.incrementButton.isEnabled = incrementEnabled
        holder.tintButton(holder.incrementButton);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodPreviewViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(com.cyvavel.caloriecounter.R.layout.food_preview_horizontal, parent, false)
        return FoodPreviewViewHolder(changeListener, itemView);
    }
}
