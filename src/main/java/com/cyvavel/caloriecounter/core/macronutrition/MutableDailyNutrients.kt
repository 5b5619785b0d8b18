/*
 * Keeps one day's consumptions and answers per-meal-type questions about them through two lazy
 * caches. consumptionsByType groups and sorts the list, and factsByType is built from that
 * grouping, so reading factsByType forces both. addConsumption and removeConsumption swap in fresh
 * lazies after each change, but editing consumptions directly leaves any already computed cache
 * stale. Nutrient totals are not cached: each read of calories, carbs, protein, fat or weight goes
 * through facts again.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import comparators.ConsumptionComparator
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import java.util.Collections
import java.util.EnumMap
import java.util.TreeMap
import app.internal.h
import org.joda.time.DateTime

/**
 * One day's consumptions, ordered by date. facts is summed from consumptions on each read; add
 * and remove rebuild the per-type caches.
 */
data class MutableDailyNutrients constructor(val consumptions : MutableList<Consumption>,
                                             val date : DateTime)
: Comparable<MutableDailyNutrients>, NutritionFacts {
    val facts get() = h.sumFacts(consumptions)
    var consumptionsByType = lazy { groupByType(this, consumptions) }
    private var factsByType = lazy { toEnumMap(this) }


    override val calories get() = facts.calories
    override val carbs get() = facts.carbs
    override val protein get() = facts.protein
    override val fat get() = facts.fat
    override val weight: Weight get() = facts.defaultWeight

    /**
     * Orders days by their date only, while the data-class equals also compares consumptions.
     */
    override fun compareTo(other: MutableDailyNutrients) = date.compareTo(other.date)


    fun addConsumption(consumption: Consumption) : Boolean {
        // Checked before the add, because afterwards the type would always be present and this
        // would always be false.
        val isNewType = !containsType(consumption.consumptionType)
        consumptions.add(consumption)

        consumptionsByType = lazy { groupByType(this, consumptions) }
        factsByType = lazy { toEnumMap(this) }

        return isNewType
    }

    fun containsType(type: ConsumptionType) : Boolean {
        consumptions.forEach {
            if(it.consumptionType == type) return true
        }
        return false
    }

    /**
     * Forces both caches; a type with no consumptions that day yields MacroNutritionFacts.EMPTY
     * rather than null.
     */
    fun getFactsFor(type: ConsumptionType) : MacroNutritionFacts {
        if(factsByType.value.containsKey(type))
            return factsByType.value.getValue(type)
        else return MacroNutritionFacts.EMPTY
    }

    /**
     * Returns true only when the consumption was present and its removal left no other consumption
     * of the same type. The caches are rebuilt only if something was removed.
     */
    fun removeConsumption(consumption: Consumption) : Boolean {
        if(consumptions.remove(consumption)) {
            consumptionsByType = lazy{ groupByType(this, consumptions) }
            factsByType = lazy{ toEnumMap(this) }
        } else {
            // if nothing was removed, no change occurred
            return false
        }

        // a change occurred; report whether the removed consumption's type is now gone
        return !containsType(consumption.consumptionType)
    }

    companion object {
        private fun toEnumMap(dailyNutrients: MutableDailyNutrients): EnumMap<ConsumptionType, MacroNutritionFacts> {
            val e = EnumMap<ConsumptionType, MacroNutritionFacts>(ConsumptionType::class.java)
            dailyNutrients.consumptionsByType.value.entries.forEach {
                    val sum = h.sumFacts(it.value)
                    e[it.key] = sum
                }
            return e
        }

        /**
         * Empty input returns an immutable empty map. Otherwise the TreeMap keys follow
         * ConsumptionType's declaration order, since it is an enum (EnumMap requires that), and
         * each bucket keeps insertion order until the sort below.
         */
        fun groupByType(dailyNutrients: MutableDailyNutrients, consumptions: List<Consumption>): Map<ConsumptionType, List<Consumption>> {
            if(consumptions.isEmpty()) {
                return Collections.emptyMap()
            }

            val groupedByTime = TreeMap<ConsumptionType, MutableList<Consumption>>()

            consumptions.forEach {
                val type = it.consumptionType
                var list = groupedByTime[type]
                if(list == null) {
                    list = mutableListOf()
                }
                list.add(it)
                groupedByTime[type] = list
            }

            // Only buckets with two or more items need sorting; ConsumptionComparator reorders
            // them in place, and the returned map exposes those same lists.
            groupedByTime.values.filter { it.size > 1 }.forEach { it.sortWith(ConsumptionComparator()) }

            return groupedByTime
        }
    }
}
