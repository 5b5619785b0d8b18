/*
 * Supplies the barcode-food wizard's pages to a ViewPager2: position 0 is the category page built
 * with the scanned barcode, and position 1 is the nutrition page. getItemCount fixes the count at
 * 2, so positions 0 and 1 are the only ones requested.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

class NewBarcodeFoodPagerAdapter(fragmentActivity: FragmentActivity, private val barcode: String) :
    FragmentStateAdapter(fragmentActivity) {

    private fun getFragment(position: Int) = when (position) {
        0 -> NewBarcodeFoodCategoryFragment.getInstance(barcode)
        1 -> NewBarcodeFoodNutritionFragment()
        else -> throw ProgrammerMistakeException("There is a tab that is not implemented.")
    }

    override fun getItemCount() = 2

    override fun createFragment(position: Int) = getFragment(position)
}
