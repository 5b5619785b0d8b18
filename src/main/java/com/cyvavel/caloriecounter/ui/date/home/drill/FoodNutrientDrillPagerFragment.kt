/*
 * Hosts tabbed nutrient drill pages, where page 0 is carbohydrates, 1 is proteins and 2 is fats.
 * onViewCreated picks the start page from the "nutrition_type" argument, builds the adapter on the
 * child fragment manager and links the tabs. When the date changes, onDateSelected reloads the
 * visible FoodNutrientDrillFragment through its view model. Both overrides read viewPager, so they
 * need onViewCreated to have run first.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts.NutritionType
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.ui.date.DateDrawerFragment
import org.joda.time.DateTime

/**
 * Hosts multiple Fragments that track intake of certain Nutrient on specific day of interest
 */
class FoodNutrientDrillPagerFragment : DateDrawerFragment() {

    lateinit var viewPager: ViewPager
    lateinit var nutrientPagerAdapter: NutrientPagerAdapter

    /**
     * Uses the same page order as the initial-page mapping in onViewCreated; any index outside 0
     * to 2 throws.
     */
    override fun getAnalyticsScreenName(): String =
        when (val currentItem = viewPager.currentItem) {
            0 -> "SCREEN_NUTRITION_DRILL_CARBOHYDRATES"
            1 -> "SCREEN_NUTRITION_DRILL_PROTEINS"
            2 -> "SCREEN_NUTRITION_DRILL_FATS"
            else -> throw ProgrammerMistakeException("Requesting an analytics screen name of a Nutrient Page "
                    .plus(currentItem).plus(" that is not implemented"))
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_nutrient_drill_pager, container, false)

    /**
     * Only the visible page gets the new date. If pageFragments has no FoodNutrientDrillFragment
     * at that index, nothing is reloaded.
     */
    override fun onDateSelected(dateTime: DateTime) {
        val index = viewPager.currentItem
        val fragment: Fragment? = nutrientPagerAdapter.pageFragments[index]
        if (fragment is FoodNutrientDrillFragment) {
            val drillViewModel = fragment.drillViewModel
            val nutrients = (drillViewModel.repository as ConsumptionRepository).getDailyNutrients(dateTime)
            drillViewModel.result.value = nutrients
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // With no arguments the pager opens on carbohydrates. With arguments, the int is used as
        // an enum ordinal and must be in range.
        val nutritionType = if (arguments == null) {
            NutritionType.CARBOHYDRATES
        } else {
            NutritionType.values()[requireArguments().getInt("nutrition_type")]
        }
        nutrientPagerAdapter = NutrientPagerAdapter(
            childFragmentManager,
            requireContext(),
            CalorieApplication.getInstance(requireActivity()).getProfileStore()
        )
        viewPager = view.findViewById(R.id.viewPager)
        viewPager.setAdapter(nutrientPagerAdapter)
        // This mapping must stay aligned with the page indices in getAnalyticsScreenName.
        val initialPage =
            when (nutritionType) {
                NutritionType.CARBOHYDRATES -> 0
                NutritionType.PROTEINS -> 1
                NutritionType.FATS -> 2
                else -> throw ProgrammerMistakeException(
                    "Requesting a drill down of a Nutrient Type ".plus(
                        nutritionType
                    ).plus(" that is not implemented")
                )
            }
        viewPager.setCurrentItem(initialPage)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        // The tabs follow the adapter's pages and stay in sync with swipes.
        tabLayout.setupWithViewPager(viewPager)
    }
}
