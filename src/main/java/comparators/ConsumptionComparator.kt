package comparators

import com.cyvavel.caloriecounter.core.macronutrition.Consumption

/** Orders consumptions by the time they were eaten, earliest first. */
class ConsumptionComparator : Comparator<Consumption> {
    override fun compare(o1: Consumption, o2: Consumption) = o1.date.compareTo(o2.date)
}
