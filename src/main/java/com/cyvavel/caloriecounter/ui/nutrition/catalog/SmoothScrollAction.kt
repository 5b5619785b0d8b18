/*
 * When invoked, schedules FoodCategoryTutorialRunnable on the main thread after 350 ms, passing
 * the layout manager, position 0 and the fragment.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.os.Handler
import android.os.Looper

import androidx.recyclerview.widget.RecyclerView

internal class SmoothScrollAction(
    private val layoutManager: RecyclerView.LayoutManager,
    private val fragment: FoodTypeFragment
) : () -> Unit {
    private val myRecipesPosition = 0

    override fun invoke() {
        Handler(Looper.getMainLooper()).postDelayed(
            FoodCategoryTutorialRunnable(
                layoutManager, myRecipesPosition,
                fragment
            ), 350
        )
    }
}
