/*
 * Supplies three pager pages, for carbohydrates, proteins and fats in that order, each titled from
 * string resources. What a page holds depends on the premium status read when its fragment is
 * created. pageFragments tracks the live page fragments by position. nutritionTypeAt is the one
 * mapping from position to nutrient, used by getItem and open to other callers.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import account.PremiumStatus
import android.os.Bundle
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

class NutrientPagerAdapter(
    fragmentManager: FragmentManager,
    context: Context,
    val pageProvider: PremiumStatus
) : FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only pages that are
     * currently instantiated.
     */
    val pageFragments: HashMap<Int, Fragment> = HashMap()
    val pageTitles: HashMap<Int, String> = HashMap()

    init {
        val titleCarbs = context.resources.getString(R.string.all_carbs)
        val titleProteins = context.resources.getString(R.string.all_proteins)
        val titleFats = context.resources.getString(R.string.all_fats)

        pageTitles[0] = titleCarbs
        pageTitles[1] = titleProteins
        pageTitles[2] = titleFats
    }

    /**
     * Premium users get the day's foods sorted by the page's nutrient; free users get the premium
     * page in place of each list.
     */
    override fun getItem(position: Int): Fragment {
        // The premium value is read only when a page is created, so pages made earlier keep their
        // type until the pager recreates them.
        if (!pageProvider.premiumValue) return FoodNutrientPremiumFragment()
        val page = FoodNutrientDrillFragment()
        // The nutrient is passed as its enum ordinal under the "nutrition_type" key, so 2 means
        // FATS.
        page.arguments = Bundle().apply { putInt("nutrition_type", nutritionTypeAt(position).ordinal) }
        return page
    }

    /** Pages restored from saved state skip getItem, so the live pages are recorded here. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = super.instantiateItem(container, position)
        pageFragments[position] = page as Fragment
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, value: Any) {
        super.destroyItem(container, position, value)
        pageFragments.remove(position)
    }

    /**
     * Three, from the titles set in init. Keeping the count tied to the titles keeps positions
     * within 0 to 2, the only ones nutritionTypeAt accepts.
     */
    override fun getCount(): Int = pageTitles.size

    override fun getPageTitle(position: Int): CharSequence {
        // Positions without a title fall back to an empty title instead of null.
        return pageTitles[position] ?: ""
    }

    companion object {
        /**
         * Maps 0 to carbohydrates, 1 to proteins and 2 to fats, matching the title order in init,
         * and throws for any other position.
         */
        fun nutritionTypeAt(i: Int): MacroNutritionFacts.NutritionType {
            return when (i) {
                0 -> MacroNutritionFacts.NutritionType.CARBOHYDRATES
                1 -> MacroNutritionFacts.NutritionType.PROTEINS
                2 -> MacroNutritionFacts.NutritionType.FATS
                else -> throw ProgrammerMistakeException(
                    "Requesting a drill down of a Nutrient Page $i that is not implemented"
                )
            }
        }
    }
}
