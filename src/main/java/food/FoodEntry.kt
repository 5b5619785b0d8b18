/*
 * Holds a food name and its category; entries sort by name alone, case-sensitively.
 */
package food

import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver

class FoodEntry(val name: String, val category: FoodTypeResolver.Category) : Comparable<FoodEntry> {

    override fun compareTo(other: FoodEntry) = name.compareTo(other.name)
}
