/*
 * Toggles the favorite flag of the food shown in a FoodDisplayFragment when its bookmark menu item
 * is clicked. The flag is read from the view model's consumable and written back flipped through
 * the view model's food search. The bookmark icon is then set to match the new value.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.view.MenuItem
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch

class FavoriteMenuItemListener(private val fragment: FoodDisplayFragment) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val viewModel = fragment.foodSelectedViewModel
        val selected = viewModel.consumable
        val foodSearch = viewModel.foodSearch

        //adjust the favorite state of the food in the repository
        if(selected is Food){
            val food = selected as Food
            // The icon follows this pre-toggle value: false means the food has just become a
            // favorite and gets the filled icon.
            val favorite = food.isFavorite

            (foodSearch as LiveFoodSearch).setFavorite(food.id, !favorite)

            //adjust the favorite icon of the menu item
            if(!favorite){
                fragment.bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_black_24dp)
                return true
            }
        }
        else if(selected is CustomFood){
            val food = selected as CustomFood
            val favorite = food.isFavorite

            (foodSearch as LiveFoodSearch).setFavorite(food.id, !favorite)

            if(!favorite){
                fragment.bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_black_24dp)
                return true
            }
        }

        // Reached when a favorite was just unmarked, or when the consumable is neither Food nor
        // CustomFood, in which case nothing is written.
        fragment.bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_border_black_24dp)
        return true
    }
}
