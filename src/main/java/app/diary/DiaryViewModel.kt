package app.diary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.t_2
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository2
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository
import util.either.DateSelectionTracker

/**
 * The same repository type comes in twice. The reader is exposed only as DailyNutrientsRepository
 * and the writer only as ConsumptionRepository2.
 */
class DiaryViewModel(
    consumptionReader: ConsumptionRepository,
    consumptionWriter: ConsumptionRepository,
    val dateTracker: DateSelectionTracker
) : ViewModel() {

    val consumptionReader: DailyNutrientsRepository = consumptionReader
    val consumptionWriter: ConsumptionRepository2 = consumptionWriter
    val dailyNutrientsLiveData: t_2<MutableDailyNutrients> = t_2<MutableDailyNutrients>()
    /**
     * ConsumptionDeleteListener replaces this value after each deletion.
     */
    val factsLiveData: t_2<MacroNutritionFacts> = t_2<MacroNutritionFacts>()
}
