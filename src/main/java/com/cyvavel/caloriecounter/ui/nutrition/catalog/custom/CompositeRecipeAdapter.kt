/*
 * Shows a recipe's ingredients in a RecyclerView, followed by one trailing add row. It reports
 * taps, deletions and the recipe's calorie total through optional callbacks. Positions below
 * foods.size map straight to foods, and the position equal to foods.size is the add row. Adding
 * through addIngredients or deleting through a row's secondary icon both change foods, notify the
 * list and then recompute the total, so onCaloriesChanged sees every change made through those two
 * paths.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.common.DateViewHolder
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodImageCatalog
import app.util.AppUtils

internal class CompositeRecipeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // <editor-fold desc="Fields">

    val foods = ArrayList<Food>()

    // </editor-fold>

    // <editor-fold desc="Public methods">

    override fun getItemCount(): Int {
        // The extra row is the add row, so an empty list still shows exactly one row.
        return foods.size + (1)
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past foods.size is the add row; with 3 foods, position 3 is the add
        // row.
        return if (foods.isEmpty() || position >= foods.size) VIEW_ADD_ITEM else VIEW_FOOD_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (VIEW_FOOD_ITEM == viewType) {
            val vh = holder as ItemViewHolder
            val food = foods[position]
            val nameObject = food.foodName
            FoodImageCatalog.loadImage(food.facts.kind, vh.iconView, nameObject.fullName)
            vh.titleView.text = nameObject.fullName
            // toInt truncates the weight, so 149.8 g is shown as 149.
            vh.subtitleView.text = String.format(
                vh.itemView.context.getString(R.string.nutrition_ingredient_amount),
                food.weightGrams.toInt()
            )
            vh.itemView.setOnClickListener {
                // Reads the holder's position at tap time rather than the bound one, because
                // deletions shift later rows without rebinding them.
                val clicked = vh.adapterPosition
                if (onFoodClick != null && clicked != RecyclerView.NO_POSITION) onFoodClick!!.invoke(
                    foods[clicked]
                )
            }
        } else if (VIEW_ADD_ITEM == viewType) {
            holder as DateViewHolder
            holder.itemView.setOnClickListener {
                if (onAddClick != null) onAddClick!!.invoke()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerView.ViewHolder {
        if (viewType == VIEW_FOOD_ITEM) {
            val vh = ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_nutrition_item_ingredient, parent, false)
            )
            // Set once per created holder rather than on every bind, so it must read
            // adapterPosition at tap time to find the row it now shows.
            vh.secondaryIconView.setOnClickListener {
                val position = vh.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                foods.removeAt(position)
                notifyItemRemoved(position)
                notifyItemChanged(position)
                updateTotalCalories()
            }
            return vh
        }
        return DateViewHolder.ViewHolderFactory.create(parent.context, parent, true)
    }

    // </editor-fold>

    // <editor-fold desc="Public methods">

    fun addIngredients(ingredients: List<Food>) {
        // new items go right after the existing ones, before the trailing add item
        val positionStart = foods.size
        foods.addAll(ingredients)
        // The old size is the first new index: with 3 foods and 2 added, rows 3 and 4 are inserted
        // and the add row moves to 5.
        notifyItemRangeInserted(positionStart, ingredients.size)
        updateTotalCalories()
    }

    val ingredients: ArrayList<Food> get() {
        // Returns a copy, so callers can change the returned list without altering the adapter's
        // rows or skipping its notify calls.
        return java.util.ArrayList(foods)
    }

    // </editor-fold>

    // <editor-fold desc="Protected methods">

    fun updateTotalCalories() {
        // Sums every ingredient's calories and rounds once at the end, so an empty list reports
        // the rounding of 0.0. Code that changes foods directly must call this itself to keep the
        // reported total current.
        var totalCalories = 0.0
        for (food in foods) {
            totalCalories += food.facts.calories
        }
        if (onCaloriesChanged != null)
            onCaloriesChanged!!.invoke(AppUtils.roundToInt(totalCalories))
    }

    // </editor-fold>

    // <editor-fold desc="Listeners">

    @JvmField
    var onFoodClick: ((Food) -> Unit)? = null
    @JvmField
    var onCaloriesChanged: ((Int) -> Unit)? = null
    @JvmField
    var onAddClick: (() -> Unit)? = null

    // </editor-fold>

    companion object {
        /**
         * The view type ids returned by getItemViewType and checked again in onCreateViewHolder
         * and onBindViewHolder.
         */
        private const val VIEW_FOOD_ITEM = 0
        private const val VIEW_ADD_ITEM = 1
    }
}
