/*
 * Lists the day's consumptions, sorted by their share of one nutrient chosen by the
 * "nutrition_type" argument, which holds an enum ordinal. onCreate builds the view model and
 * observes its result, and onViewCreated creates the adapter. onResume loads the current date's
 * nutrients into the result, which makes the observer sort them and hand them to the adapter. The
 * pager fragment also writes into drillViewModel.result when the date changes. The observer is
 * bound to the fragment's lifecycle, so it runs only once the fragment has started, after adapter
 * has been assigned.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.NutrientComparator
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts.NutritionType
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import util.either.DateSelectionTracker
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import recycler.ItemClickListener
import recycler.ViewHolder
import java.util.Collections

class FoodNutrientDrillFragment : Fragment() {
    /**
     * Public because the pager fragment reaches it to reload the page for a newly selected date.
     */
    lateinit var drillViewModel: NutrientDrillViewModel
    lateinit var adapter: FoodNutrientAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component =
            CalorieApplication.getInstance(requireActivity())
        drillViewModel = NutrientDrillViewModel(
            component.getConsumptionRepository(),
            component.getDateSelectionTracker()
        )
        (drillViewModel.result as MutableLiveData<MutableDailyNutrients>).observe(this, Observer<MutableDailyNutrients> { nutrientCompositeValue ->
            val nutrientType =
                if (arguments == null || !requireArguments().containsKey(
                        "nutrition_type"
                    )
                ) {
                    throw ProgrammerMistakeException(
                        FoodNutrientDrillFragment::class.java.simpleName.plus(
                            " is loaded without providing Nutrition Type"
                        )
                    )
                } else {
                    NutritionType.values()[requireArguments().getInt("nutrition_type")]
                }
            // Built from the day's total calories and the chosen nutrient; reverseOrder flips
            // whatever order NutrientComparator defines.
            val nutrientComparator = NutrientComparator(
                nutrientCompositeValue!!.facts.calories,
                nutrientType
            )
            val reversedComparator = Collections.reverseOrder(
                nutrientComparator
            )
            val consumptions = nutrientCompositeValue.consumptions
            // Sorts the list in place, changing the object the LiveData holds.
            consumptions.sortWith(reversedComparator)
            val previousComposite = adapter.currentNutrients()
            // On the first emission, all rows are reported as inserted.
            if (previousComposite == null) {
                adapter.dailyNutrients = nutrientCompositeValue
                adapter.nutrientFact = nutrientType
                adapter.notifyItemRangeInserted(0, consumptions.size)
            } else if (previousComposite != nutrientCompositeValue) {
                adapter.notifyItemRangeRemoved(
                    0,
                    previousComposite.consumptions.size
                )
                adapter.dailyNutrients = nutrientCompositeValue
                adapter.nutrientFact = nutrientType
                adapter.notifyItemRangeInserted(0, consumptions.size)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_nutrient_drill,
            container,
            false
        )
    }

    /**
     * Reloads on every resume, so returning from a detail screen shows fresh data for the tracked
     * date.
     */
    override fun onResume() {
        super.onResume()
        val time = DateSelectionTracker.currentDate()
        // The cast requires the view model's repository to be a ConsumptionRepository.
        val nutrients = (drillViewModel.repository as ConsumptionRepository).getDailyNutrients(time)
        drillViewModel.result.value = nutrients
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val recyclerView =
            view.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = FoodNutrientAdapter()
        // A tap opens the tapped consumption in FoodDisplayActivity; the item is asserted
        // non-null.
        adapter.itemClickListener = object : ItemClickListener<ViewHolder, Consumption?> {
            override fun onItemClick(view: ViewHolder, item: Consumption?) {
                FoodDisplayActivity.Router.start(
                    requireContext(),
                    item!!,
                    1,
                    null
                )
            }
        }
        recyclerView.adapter = adapter
    }
}
