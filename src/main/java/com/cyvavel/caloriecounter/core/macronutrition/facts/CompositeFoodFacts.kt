/*
 * Represents a recipe's facts as a list of ingredient foods. Macro and detailed facts are summed
 * once in init, while weight and energy are summed from the ingredients on each read. The
 * transform methods never modify this object: they map the ingredients into a new instance built
 * with the same kind, except that withEnergy may return this or null. Parceling writes kind and
 * then the ingredient list, and the creator reads them back in that order.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable

import com.cyvavel.caloriecounter.core.billing.google.sumFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Food

import java.util.HashMap

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

class CompositeFoodFacts(servings: Int, override val foods: List<Food>) : FoodFacts(servings), Iterable<Food>, Parcelable {
    override fun minimal(): FoodFacts {
        return CompositeFoodFacts(kind, foods.map { it.withDefaultFacts<Food>()!! })
    }

    override fun complete(): FoodFacts {
        // Each ingredient's facts are completed one by one, and the new instance's init recomputes
        // the sums.
        val completeFoods = foods.map { it.withFacts<Food>(it.facts.complete())!! }
        return CompositeFoodFacts(kind, completeFoods)

    }

    /**
     * Replaces each ingredient with its portion-facts version; a null from withPortionFacts throws
     * at !!.
     */
    override fun withoutFoods(): FoodFacts {
        val foodsCopy: MutableList<Food> = mutableListOf()
        foods.forEach {
            foodsCopy.add(it.withPortionFacts<Food>()!!)
        }
        return CompositeFoodFacts(kind, foodsCopy)
    }

    override val isDetailed: Boolean get() = true
    override val detailedFacts: DetailedMacroNutritionFacts
    override val macroFacts: MacroNutritionFacts
    override val calories: Double get() = macroFacts.calories

    /**
     * Starts from the EMPTY facts and adds each ingredient with +=, so an empty list leaves both
     * sums EMPTY.
     */
    init {
        var foodsFacts = MacroNutritionFacts.EMPTY
        var foodsDetailedFacts = DetailedMacroNutritionFacts.EMPTY
        foods.forEach {
            foodsFacts += it.facts.macroFacts
            foodsDetailedFacts += it.facts.detailedFacts
        }
        macroFacts = foodsFacts
        detailedFacts = foodsDetailedFacts
    }

    override fun withEnergy(weight: Weight, scaleFacts: Boolean): FoodFacts? {
        // Returns this unchanged when the target already equals the known energy or the summed
        // ingredient weight.
        if (energy == weight || this.foods.sumFoodFacts() == weight) return this
        //determine if change should be positive or negative
        val isWeightReduced = weight.grams < this.foods.sumFoodFacts().grams
        val diff = abs(this.foods.sumFoodFacts().grams - weight.grams)
        //normalize the density of each meal then determine its percentage weight in the composite
        val mapOfDensity = HashMap<String, Double>()
        // Each food's density is its energy, at 4, 4 and 9 kcal per gram of protein, carbs and
        // fat, divided by the smaller of its weight and default weight times 5.67, then scaled by
        // 100.
        foods.forEach { food ->
            val kcal = (food.facts.protein * 4) + (food.facts.carbs * 4) + (food.facts.fat * 9)
            val cWeight = minOf(food.weightGrams, food.facts.macroFacts.defaultWeight.grams)
            val rhoOfFood = kcal / (cWeight * 5.67)
            mapOfDensity[food.id] = rhoOfFood * 100
        }
        val densitySum = mapOfDensity.values.sum()
        val mapDensityPercent = HashMap<String, Double>()
        foods.forEach { food ->
            val share = if (foods.size == 1) 1.0 else (1 - ( mapOfDensity[food.id]!! / densitySum)) / (foods.size - 1)
            //round to 5 decimals
            val pow = 10.0.pow(5)
            mapDensityPercent[food.id] = (share * pow).roundToLong() / pow
        }
        val res = foods.map { food ->
            val diffPercentAsGrams = mapDensityPercent[food.id]!! * diff
            // Each ingredient weight moves by its share of the difference in the chosen direction;
            // a result of exactly 100 g maps to Weight.HUNDRED.
            val output = food.withScaledFacts<Food>((if (isWeightReduced) {
                //remove proportional part of ingredient weight
                (food.facts.weight.grams - diffPercentAsGrams)
            } else {
                //add proportional part of ingredient weight
                (food.facts.weight.grams + diffPercentAsGrams)
            }).let { if (it == 100.0) Weight.HUNDRED else Weight(it) }, scaleFacts)
            // This return leaves withEnergy, so one failed scaling makes the whole result null.
            output as Food? ?: return null
        }
        return CompositeFoodFacts(kind, res)
    }

    /**
     * Scales every ingredient weight by one ratio: taking a 200 g total to 300 g multiplies each
     * ingredient by 1.5.
     */
    override fun withEnergyOverride(weight: Weight): FoodFacts {
        val sumGrams = foods.sumFoodFacts().grams
        val ratio = weight.grams / sumGrams
        return CompositeFoodFacts(kind, foods.map { food ->
            food.withWeightGrams<Food>(food.weightGrams * ratio)!!
        })
    }

    override val weight: Weight get() = foods.sumFoodFacts()
    //breakdown of this food to fats, carb, protein grams.
    override val fat get() = macroFacts.fat
    override val carbs get() = macroFacts.carbs
    override val protein get() = macroFacts.protein

    override fun iterator() = foods.iterator()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CompositeFoodFacts

        if (foods != other.foods) return false
        if (detailedFacts != other.detailedFacts) return false
        if (macroFacts != other.macroFacts) return false

        return true
    }

    override fun hashCode(): Int {
        var result = foods.hashCode()
        result = 31 * result + detailedFacts.hashCode()
        result = 31 * result + macroFacts.hashCode()
        return result
    }

    override val energy: Weight? get() {
        // Accumulates ingredient weights, not energies; the return inside the lambda leaves the
        // getter with null.
        return foods.fold(Weight.ZERO, { acc: Weight, food: Consumable ->
            //when just one food has no energy facts the energy of the whole recipe is unknown
            val f = food.facts
            Weight(acc.grams + (if (f.energy != null) f.weight.grams else return null))
        })
    }

    override fun toString(): String {
        return "CompositeFoodFacts(ingredients=$foods)"
    }

    /**
     * Writes kind and then the ingredients; CREATOR reads them back in that order, and the sums
     * are rebuilt through init.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(kind)
        parcel.writeTypedList(foods)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CompositeFoodFacts> {
            override fun createFromParcel(parcel: Parcel): CompositeFoodFacts {
                val type = parcel.readInt()
                val components = mutableListOf<Food>()
                parcel.readTypedList(components, Food.CREATOR)
                return CompositeFoodFacts(type, components)
            }

            override fun newArray(size: Int): Array<CompositeFoodFacts?> {
                return arrayOfNulls(size)
            }
        }
    }


}
