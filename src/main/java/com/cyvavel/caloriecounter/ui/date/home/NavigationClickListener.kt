/*
 * Routes a click by its fixed kind: 0 shows the consumption diary fragment through the host's
 * drawer view, and any other value opens the food catalog activity.
 */
package com.cyvavel.caloriecounter.ui.date.home

import android.view.View
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity

internal class NavigationClickListener(private val fragment: HomeFragment, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.drawerView.showFragment(
                ConsumptionDiaryFragment()
            )
            else -> fragment.drawerView.openActivity(FoodCatalogActivity::class.java)
        }
    }
}
