/*
 * Shows and edits a daily calorie target and the carbohydrate, protein and fat percentage split,
 * using four StyledSeekBar controls backed by MacroNutritionRatioViewModel. onCreate builds the
 * view model and registers LiveData observers, and on first creation it computes the goal and
 * loads the saved percentages from preferences. Every user change, from a drag or the decrement
 * and increment buttons, goes to updateRatios, and its result is bound back into the bars. The
 * save menu item checks that the percentages total 100 and that the session is premium before it
 * saves and leaves the screen.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio.edit

import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import app.prefs.PreferencesStore as SharedPreferencesStore
import app.ratio.MacroRatio
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class MacroNutritionRatioEditFragment : AnalyticsFragment(), MenuItem.OnMenuItemClickListener {
    lateinit var viewModel: MacroNutritionRatioViewModel
    val locale: Locale = Locale.getDefault()
    /**
     * Caches resolved color ints keyed by color resource id; a lookup returning 0, the
     * SparseIntArray default for a missing key, is treated as not yet resolved.
     */
    lateinit var colorMap: SparseIntArray
    /**
     * Format string for a seek bar hint, filled in bindSeekBar with the grams a ratio yields.
     */
    lateinit var gramsPlaceholder: String
    /**
     * These views are assigned in onCreateView; the LiveData observers registered in onCreate only
     * touch them once the fragment is started, which is after the view exists.
     */
    lateinit var calories: StyledSeekBar
    lateinit var carbohydrates: StyledSeekBar
    lateinit var proteins: StyledSeekBar
    lateinit var fats: StyledSeekBar
    lateinit var energyRatio: TextView

    override fun getAnalyticsScreenName() = "SCREEN_NUTRITION_RATIO_EDIT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        colorMap = SparseIntArray(2)
        gramsPlaceholder = getString(R.string.nutrition_ratio_edit_grams)
        // Builds the view model by hand from the application's stores; the same data store serves
        // as both the goal computer and the ratio saver.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val application = CalorieApplication.getInstance(activity)
                val profileStore = application.getProfileStore()
                val preferenceStore = application.getPreferenceStore()
                val dataStore = application.getDataStore()
                return MacroNutritionRatioViewModel(
                    profileStore,
                    dataStore,
                    dataStore,
                    preferenceStore
                ) as T
            }
        }
        val viewModelProvider = ViewModelProvider(this, factory)
        viewModel = viewModelProvider[MacroNutritionRatioViewModel::class.java]
        // Each new MacroRatioSet rebinds the three macro bars and colors the percentage total
        // green at exactly 100 and red otherwise; setting progress here is not a user change, so
        // it does not call back into updateRatios.
        viewModel.nutrientsLive.observe(this) {
            bindSeekBar(carbohydrates, it.carbs)
            bindSeekBar(proteins, it.proteins)
            bindSeekBar(fats, it.fats)
            val ratio = it.carbs.percentage + it.proteins.percentage + it.fats.percentage
            val color = if (ratio == 100) R.color.green else R.color.red
            energyRatio.text = String.format(locale, "%d%%", ratio)
            var energyRatioColor = colorMap[color]
            if (energyRatioColor == 0) {
                energyRatioColor = ContextCompat.getColor(requireContext(), color)
                colorMap.put(color, energyRatioColor)
            }
            energyRatio.setTextColor(energyRatioColor)
        }
        // Receives the percentage sum when a save is refused because the sum is not 100, and shows
        // a toast.
        viewModel.caloriesLive.observe(this) {
            val text = resources.getString(R.string.nutrition_ratio_edit_invalid_ratio)
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
        }
        // Set when a non-premium session tries to save; opens the billing screen.
        viewModel.needsLoginLive.observe(this) {
            val context = requireContext()
            BillingActivity.ActivityLauncher.start(context)
        }
        // Derives the calorie bar range from the goal: for calories 2000 and ratio 0.1 the band is
        // 1800 to 2200, the lower end never goes below 500 and the upper end never above 6000, and
        // both ends are widened to include the target, so a target of 2500 gives 1800 to 2500.
        viewModel.goalLive.observe(this) {
            val maxKcal = it.calories + (it.calories * it.ratio).roundToInt()
            val minKcal = max(
                it.calories - (it.calories * it.ratio).roundToInt(),
                RECOMMENDED_MIN_CALORIES
            )
            val minProgress = min(minKcal, it.target)
            val maxProgress = max(min(maxKcal, MAX_CALORIES), it.target)
            // minValue must be set before maxValue, because the bar stores its maximum as a step
            // count above the minimum.
            calories.minValue = minProgress
            calories.maxValue = maxProgress
            // A recreated screen keeps the calories the user set, which updateRatios holds.
            calories.progress = viewModel.nutrientsLive.value?.calories?.goal ?: it.target
        }
        // A surviving view model already holds a goal and the user's edits, so the goal
        // computation and the reload from preferences run only on first creation.
        if (viewModel.goalLive.value != null) return
        val accountStatus = viewModel.session.profileData
        val goal = viewModel.nutritionRepository.computeGoal(accountStatus)
        viewModel.goalLive.value = goal
        val preferences = (viewModel.preferences as SharedPreferencesStore).preferences
        // Saved percentages default to 50, 20 and 30, which total 100.
        val carbohydrates = preferences.getInt("pref_macro_nutrition_ratio_carbohydrates", 50)
        val proteins = preferences.getInt("pref_macro_nutrition_ratio_proteins", 20)
        val fats = preferences.getInt("pref_macro_nutrition_ratio_fats", 30)
        // Seeds nutrientsLive with the goal's target calories; the observers above deliver it once
        // the fragment starts.
        viewModel.updateRatios(goal.target, carbohydrates, proteins, fats)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_ratio_menu, menu)
        menu.findItem(R.id.editRatioSaveNutritionRatio).setOnMenuItemClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_ratio, container, false)
        val decrement = view.findViewById<ImageButton>(R.id.decrement)
        val increment = view.findViewById<ImageButton>(R.id.increment)
        calories = view.findViewById(R.id.calories)
        carbohydrates = view.findViewById(R.id.carbohydrates)
        proteins = view.findViewById(R.id.proteins)
        fats = view.findViewById(R.id.fats)
        energyRatio = view.findViewById(R.id.energy)
        // Moves the calorie value by one. The bar clamps the value to its range, so the value is
        // read back from the bar before it goes to updateRatios, and the explicit call is needed
        // because a programmatic change does not fire the listener.
        val adjustCalories = View.OnClickListener { button ->
            val change = if (button.id == R.id.decrement) -1 else 1
            calories.progress = calories.progress + change
            viewModel.updateRatios(calories.progress, carbohydrates.progress, proteins.progress, fats.progress)
        }
        decrement.setOnClickListener(adjustCalories)
        increment.setOnClickListener(adjustCalories)
        // One listener serves all four bars and always resends every current value, so the view
        // model sees a consistent set.
        val ratioChangeListener = RatioChangeListener(this)
        calories.progressChangeListener = ratioChangeListener
        carbohydrates.progressChangeListener = ratioChangeListener
        proteins.progressChangeListener = ratioChangeListener
        fats.progressChangeListener = ratioChangeListener
        return view
    }

    /**
     * A percentage sum other than 100 raises the toast and a non-premium session opens billing;
     * only otherwise are the calories and the split saved and the screen closed. Returns true only
     * for the save item.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.editRatioSaveNutritionRatio) {
            val value = calories.progress
            val carbohydrates = carbohydrates.progress
            val proteins = proteins.progress
            val fats = fats.progress
            val ratio = carbohydrates + proteins + fats
            if (ratio != 100) {
                viewModel.caloriesLive.value = ratio
            } else if (!viewModel.session.premiumValue) {
                viewModel.needsLoginLive.value = true
            } else {
                val accountStatus = viewModel.session.profileData
                viewModel.ratioSaver.saveCustomCalories(accountStatus, value)
                (viewModel.preferences as SharedPreferencesStore).saveRatio(carbohydrates, proteins, fats)
                requireActivity().onBackPressed()
            }
            true
        } else {
            false
        }
    }

    /**
     * Shows a macro's percentage on its bar and its gram amount, from goalAmount, in the hint.
     */
    fun bindSeekBar(seekBar: StyledSeekBar, ratio: MacroRatio<*>) {
        seekBar.progress = ratio.percentage
        val placeholder = String.format(
            locale,
            gramsPlaceholder,
            ratio.goalAmount()
        )
        seekBar.setHint(placeholder)
    }

    companion object {
        /**
         * Floor for the lower end of the calorie range and cap for its upper end, unless the
         * target lies outside them.
         */
        private const val RECOMMENDED_MIN_CALORIES = 500
        private const val MAX_CALORIES = 6000
    }
}
