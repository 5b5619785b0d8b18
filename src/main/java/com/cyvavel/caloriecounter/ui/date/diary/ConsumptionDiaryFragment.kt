package com.cyvavel.caloriecounter.ui.date.diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diary.DailyNutrientsObserver
import app.diary.DiaryViewModel
import app.util.AppUtils
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.date.DateDrawerFragment
import org.joda.time.DateTime

/**
 * The diary (history) screen: the selected day's consumptions grouped by meal, under the day's
 * calories. A tap opens a consumption for editing, a long press deletes it, and the move buttons
 * move one consumption (or a whole meal, from its header) to another day.
 */
class ConsumptionDiaryFragment : DateDrawerFragment() {
    lateinit var viewModel: DiaryViewModel
    lateinit var adapter: ConsumptionDiaryAdapter
    var recyclerView: RecyclerView? = null
    private var totalsView: TextView? = null

    override fun getAnalyticsScreenName(): String = "SCREEN_HISTORY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = CalorieApplication.getInstance(activity)
        viewModel = DiaryViewModel(
            app.getConsumptionRepository(),
            app.getConsumptionRepository(),
            app.getDateSelectionTracker()
        )
        adapter = ConsumptionDiaryAdapter(this)
        // Both observers run once the fragment is started, after onCreateView made the views.
        viewModel.dailyNutrientsLiveData.observe(this, DailyNutrientsObserver(this))
        viewModel.factsLiveData.observe(this) { facts ->
            totalsView?.text = AppUtils.getFormattedString(requireContext(), facts.calories)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_consumption_diary, container, false)
        totalsView = view.findViewById(R.id.diary_total_calories)
        recyclerView = view.findViewById<RecyclerView>(R.id.diary_recycler_view).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
        totalsView = null
    }

    override fun onResume() {
        super.onResume()
        drawerView.checkNavigationItem(R.id.nav_history)
        // Reloaded on every resume, so edits made on the consumption screen show up here.
        loadDay(selectedDate)
    }

    override fun onDateSelected(dateTime: DateTime) {
        loadDay(dateTime)
    }

    /** Shows the consumptions and totals of [day]. */
    fun loadDay(day: DateTime) {
        val nutrients = viewModel.consumptionReader.getDailyNutrients(day)
        viewModel.factsLiveData.value = nutrients.facts
        viewModel.dailyNutrientsLiveData.value = nutrients
    }
}
