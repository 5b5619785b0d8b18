/*
 * Holds the views of one food preview row and forwards button presses to the adapter's change
 * listener with the row's food and a direction flag: false for decrement, true for increment. The
 * click handlers are set once in init but read food only when clicked, so a reused holder reports
 * whatever food was last bound, and a click before onBindViewHolder assigns food throws on the
 * lateinit.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.core.macronutrition.Food
import de.hdodenhof.circleimageview.CircleImageView

class FoodPreviewViewHolder(private val changeListener: (Food, Boolean) -> Unit, itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var food: Food;
    val image: ImageView = itemView.findViewById(com.cyvavel.caloriecounter.R.id.food_preview_image)
    val name: TextView = itemView.findViewById(com.cyvavel.caloriecounter.R.id.food_preview_name)
    val calories: TextView = itemView.findViewById(com.cyvavel.caloriecounter.R.id.food_preview_calories)
    val amount: TextView = itemView.findViewById(com.cyvavel.caloriecounter.R.id.food_preview_amount)
    val decrementButton: CircleImageView = itemView.findViewById(com.cyvavel.caloriecounter.R.id.food_preview_button_minus)
    val incrementButton: CircleImageView = itemView.findViewById(com.cyvavel.caloriecounter.R.id.food_preview_button_plus)


    init {
        decrementButton.setOnClickListener { changeListener(food, false) }
        incrementButton.setOnClickListener { changeListener(food, true) }
    }

    /**
     * Sets the border to primaryLight when the button is enabled and to text_disabled_gray
     * otherwise, then applies the button_enabled_icon color state list as background tint, so
     * callers must set isEnabled first.
     */
    fun tintButton(button: CircleImageView) {
        val states = ContextCompat.getColorStateList(itemView.context, com.cyvavel.caloriecounter.R.color.button_enabled_icon)!!;
        button.borderColor =
            (if (button.isEnabled) ContextCompat.getColor(
                button.context,
                com.cyvavel.caloriecounter.R.color.primaryLight
            ) else ContextCompat.getColor(
                button.context,
                com.cyvavel.caloriecounter.R.color.text_disabled_gray
            ))
        ViewCompat.setBackgroundTintList(button, states);
    }
}
