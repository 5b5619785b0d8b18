/*
 * Holds the diary screen's state so that it survives the fragment. The same kind of repository is
 * passed in twice but exposed through two narrower types, one for reading daily nutrients and one
 * for writing consumptions. The two LiveData fields carry the day's consumptions and its totals.
 */
package app.diary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository2
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository
import util.either.DateSelectionTracker

class DiaryViewModel(
    consumptionReader: ConsumptionRepository,
    consumptionWriter: ConsumptionRepository,
    val dateTracker: DateSelectionTracker
) : ViewModel() {

    val consumptionReader: DailyNutrientsRepository = consumptionReader
    val consumptionWriter: ConsumptionRepository2 = consumptionWriter
    val dailyNutrientsLiveData: MutableLiveData<MutableDailyNutrients> = MutableLiveData<MutableDailyNutrients>()
    /**
     * Starts with no value; ConsumptionDeleteListener reads it with !!, so it must be set before
     * any delete.
     */
    val factsLiveData: MutableLiveData<MacroNutritionFacts> = MutableLiveData<MacroNutritionFacts>()
}
