/*
 * Shows one month as a scrolling list of day rows, each with calorie and macro bars measured
 * against the user's goals, and opens the home screen for a tapped day. The fragment creates
 * CalendarViewModel in onCreate and observes its dailyNutrients. onCreateView builds the
 * RecyclerView and CalendarAdapter, and onStart asks the model to load the month of selectedDate.
 * Each time the observer fires, it refills the adapter's items, sets its ratio and redraws the
 * whole list. After a load or a jump to today, ScrollToDayRunnable is posted to scroll to the
 * selected day, whose row index is its day of month minus one.
 */
package com.cyvavel.caloriecounter.ui.date.calendar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ratio.MacroRatioSet
import app.ratio.CalorieRatio
import app.ratio.MacroRatio
import account.PremiumStatus
import app.prefs.PreferencesStore
import calculation.Calculator

import util.either.DateSelectionTracker

import recycler.BaseAdapter
import recycler.BaseViewHolder
import recycler.ItemClickListener

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.MacroSplit
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import com.cyvavel.caloriecounter.ui.common.progressbar.CircleProgressBar
import com.cyvavel.caloriecounter.ui.common.progressbar.TextProgressBar
import com.cyvavel.caloriecounter.ui.date.DateDrawerFragment
import com.cyvavel.caloriecounter.ui.date.home.HomeFragment

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.DateTime

class CalendarFragment : DateDrawerFragment() {
    /**
     * Created directly in onCreate instead of through a ViewModelProvider, so it is tied to this
     * fragment instance.
     */
    lateinit var viewModel: CalendarViewModel
    lateinit var adapter: CalendarAdapter
    /**
     * Assigned in onCreateView; ScrollToDayRunnable reads its layout manager, so a posted scroll
     * must not run before the view exists.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Reloading makes the observer replace the list with the month of the chosen date.
     */
    override fun onDateSelected(dateTime: DateTime) {
        viewModel.loadMonth(dateTime)
    }

    override fun goToToday() {
        super.goToToday()
        // The month list starts at day 1, so day 15 sits at index 14.
        val position = selectedDate.dayOfMonth - 1
        // Posted with a 350 ms delay, so the scroll runs on the main thread after this call has
        // returned rather than inside it.
        Handler(Looper.getMainLooper())
                .postDelayed(ScrollToDayRunnable(this, position), 350)
    }

    override fun getAnalyticsScreenName(): String {
        return "SCREEN_CALENDAR"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = CalorieApplication.getInstance(activity)
        val nutritionCalculator = application.getNutritionCalculator()
        val consumptionRepository = application.getConsumptionRepository()

        viewModel = CalendarViewModel(nutritionCalculator, consumptionRepository)

        // With the fragment as owner, values arrive only while it is at least started, which is
        // after onCreateView has assigned adapter.
        viewModel.dailyNutrients.observe(this, Observer { collection ->
            // The ratio is built once from the user's calorie target and the stored macro percentages.
            if (viewModel.nutritionRatio == null) {
                // The casts assume these concrete types behind the factory; any other type throws
                // ClassCastException here.
                val calculator = viewModel.nutritionCalculator
                val userProfile = (calculator.storage as PremiumStatus).profileData
                val calories = (calculator.calculator as Calculator).calculate(userProfile).calories
                val preferences = (calculator.preferences as PreferencesStore).preferences
                // The defaults 50, 20 and 30 add up to 100; with a 2000 calorie goal, the carbs
                // entry gets CarbNutrient(2000.0, CALORIE), 2000 and 50.
                val carbsPercent = preferences.getInt("pref_macro_nutrition_ratio_carbohydrates", 50)
                val proteinsPercent = preferences.getInt("pref_macro_nutrition_ratio_proteins", 20)
                val fatsPercent = preferences.getInt("pref_macro_nutrition_ratio_fats", 30)
                val total = calories.toDouble()
                viewModel.nutritionRatio = MacroRatioSet(
                        CalorieRatio(total, calories),
                        MacroRatio(CarbNutrient(total, Metric.CALORIE), calories, carbsPercent),
                        MacroRatio(ProteinNutrient(total, Metric.CALORIE), calories, proteinsPercent),
                        MacroRatio(FatNutrient(total, Metric.CALORIE), calories, fatsPercent))
            }
            // Never null here, because the block above sets it whenever it was missing.
            val ratio = viewModel.nutritionRatio as MacroRatioSet
            val days = collection!!.dailyNutrients
            // Clearing before adding keeps exactly one month in the adapter, so a reload replaces
            // the rows instead of appending to them.
            adapter.items.clear()
            adapter.items.addAll(days)
            // Set before notifyDataSetChanged because binding reads this lateinit ratio for every
            // row.
            adapter.nutritionRatio = ratio

            adapter.notifyDataSetChanged()
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_calendar, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // relaying out itself on updates.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // The current-day highlight uses the time this view was created, so it stays on the same
        // day until the view is rebuilt.
        adapter = CalendarAdapter(DateTime.now())
        adapter.clickListener = object : ItemClickListener<BaseViewHolder<MutableDailyNutrients>, MutableDailyNutrients> {
            override fun onItemClick(view: BaseViewHolder<MutableDailyNutrients>, selectedDay: MutableDailyNutrients) {
                // The day is stored before HomeFragment is created and shown.
                onDaySelect(selectedDay)
                drawerView.showFragment(HomeFragment())
            }
        }
        recyclerView.adapter = adapter

        return view
    }

    private fun onDaySelect(day: MutableDailyNutrients) {
        CalorieApplication.getInstance(activity).getDateSelectionTracker()
        // The tapped day's date is stored on DateSelectionTracker itself, where any reader of
        // selectedDate sees it.
        DateSelectionTracker.selectedDate = day.date
    }

    override fun onResume() {
        super.onResume()
        drawerView.checkNavigationItem(R.id.nav_calendar)
    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the fragment starts, so consumptions added on another screen show up
        // on return.
        viewModel.loadMonth(selectedDate)

        val position = selectedDate.dayOfMonth - 1
        Handler(Looper.getMainLooper())
                .postDelayed(ScrollToDayRunnable(this, position), 350)
    }

    class CalendarAdapter(val currentDate: DateTime) : BaseAdapter<CalendarAdapter.DayViewHolder, MutableDailyNutrients>() {
        /**
         * Assigned by the observer before its first notifyDataSetChanged; items stay empty until
         * then, so no row is bound without it.
         */
        lateinit var nutritionRatio: MacroRatioSet
        val items = ArrayList<MutableDailyNutrients>()

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
            clickListener?.let { holder.clickListener = it }
            val ratio = nutritionRatio
            val nutrients = items[position]
            val date = nutrients.date
            val isCurrentDay = TimeAndRoundingUtils.isSameDay(date, currentDate)
            val itemView = holder.itemView
            val dayNumber = holder.dayNumberView
            // Both branches set the background and color because holders are recycled; without the
            // else, a reused row would keep the highlight.
            if (isCurrentDay) {
                dayNumber.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_current_day)
                dayNumber.setTextColor(ContextCompat.getColor(itemView.context, R.color.current_day_text))
            } else {
                dayNumber.background = null
                dayNumber.setTextColor(ContextCompat.getColor(itemView.context, R.color.day_text))
            }
            holder.dayNameView.text = holder.dayNameFormat.format(date.toDate())
            dayNumber.text = String.format("%d", date.dayOfMonth)

            val facts = nutrients.facts
            holder.caloriesBar.setMax(ratio.calories.goal)
            // Progress is truncated to an int, so 1234.9 calories shows as 1234 against the goal.
            holder.caloriesBar.setProgress(facts.calories.toInt())
            holder.carbsBar.setMax(ratio.carbs.goalAmount())
            holder.carbsBar.setProgress(facts.carbs.toInt())
            holder.proteinsBar.setMax(ratio.proteins.goalAmount())
            holder.proteinsBar.setProgress(facts.protein.toInt())
            holder.fatsBar.setMax(ratio.fats.goalAmount())
            holder.fatsBar.setProgress(facts.fat.toInt())

            val split = MacroSplit(facts.calories, facts.carbNutrient, facts.proteinNutrient, facts.fatNutrient)
            holder.carbsCircle.setProgress(split.carbGrams)
            holder.proteinsCircle.setProgress(split.proteinGrams)
            holder.fatsCircle.setProgress(split.fatGrams)

            // Reassigned on every bind, so a recycled holder opens the day it now shows and not
            // the one it showed before.
            holder.openButton.setOnClickListener { holder.clickListener?.onItemClick(holder, nutrients) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_day, parent, false)
            return DayViewHolder(view!!)
        }

        class DayViewHolder(view: View) : BaseViewHolder<MutableDailyNutrients>(view) {
            /**
             * Each holder owns its formatter; EEEE gives the full weekday name in the device's
             * default locale.
             */
            val dayNameFormat = SimpleDateFormat("EEEE", Locale.getDefault())
            val dayNameView: TextView = view.findViewById(R.id.calendar_day_name)
            val dayNumberView: TextView = view.findViewById(R.id.calendar_day_number)
            val caloriesBar: TextProgressBar = view.findViewById(R.id.calendar_calories_bar)
            val carbsBar: TextProgressBar = view.findViewById(R.id.calendar_carbs_bar)
            val proteinsBar: TextProgressBar = view.findViewById(R.id.calendar_proteins_bar)
            val fatsBar: TextProgressBar = view.findViewById(R.id.calendar_fats_bar)
            val carbsCircle: CircleProgressBar = view.findViewById(R.id.calendar_carbs_circle)
            val proteinsCircle: CircleProgressBar = view.findViewById(R.id.calendar_proteins_circle)
            val fatsCircle: CircleProgressBar = view.findViewById(R.id.calendar_fats_circle)
            val openButton: Button = view.findViewById(R.id.calendar_open_day_button)
        }
    }
}
