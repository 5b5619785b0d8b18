/*
 * Holds the nutrition facts of one food: a macro part plus detailed carbohydrate, fat and other
 * parts. Rounding, re-weighting, stripping portion weights and scaling to a new weight each build
 * fresh parts and wrap them in a new instance carrying the same kind. withEnergy checks the macro
 * part first and then hands off to withMacro for the detailed parts, and either step can reject
 * the target weight by returning null. The nested builder collects values field by field before
 * build. The companion reads the parcel in the order writeToParcel writes it.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.billing.google.sumNullableDoubles
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import com.cyvavel.caloriecounter.core.utils.roundToSignificant
import com.cyvavel.caloriecounter.ui.common.readNullableParcelable
import com.cyvavel.caloriecounter.ui.common.writeNullableParcelable
import app.util.AppUtils.Companion.scaleValue

// Nutrition facts of a single food: calories, macro nutrients and detailed nutrients.
class SimpleFoodFacts(
    servings: Int,
    val macros: MacroNutritionFacts,
    val detailed: DetailedMacroNutritionFacts
) : FoodFacts(servings), Parcelable {

    /**
     * A single food lists no component foods and reports isDetailed as false, even though it
     * always carries detailed facts.
     */
    override val foods: List<Food> get() = emptyList()

    override val isDetailed: Boolean get() = false

    override val calories: Double get() = macros.calories

    override val fat: Double get() = macros.fat

    override val carbs: Double get() = macros.carbs

    override val protein: Double get() = macros.protein

    /**
     * weight is the macros' default weight, while energy is their nullable explicit weight.
     * withEnergy compares a target against both.
     */
    override val weight: Weight get() = macros.defaultWeight

    override val energy: Weight? get() = macros.weight

    override val detailedFacts: DetailedMacroNutritionFacts get() = detailed

    override val macroFacts: MacroNutritionFacts get() = macros

    /**
     * Every numeric value in every part is rounded with roundToSignificant, and the glycemic index
     * is copied unchanged. The !! on required values throws if rounding returns null for them.
     */
    override fun complete(): FoodFacts {
        val roundedMacros = with(macros) {
            MacroNutritionFacts(
                calories.roundToSignificant()!!,
                carbNutrient.convertTo(Metric.GRAM).roundToSignificant()!!,
                proteinNutrient.convertTo(Metric.GRAM).roundToSignificant()!!,
                fatNutrient.convertTo(Metric.GRAM).roundToSignificant()!!,
                grams.roundToSignificant()!!,
                portionWeight.roundToSignificant()
            )
        }
        val roundedDetailed = with(detailed) {
            DetailedMacroNutritionFacts(
                with(carbohydrates) {
                    Carbohydrates(
                        totalCarbs.roundToSignificant()!!,
                        fiber.roundToSignificant(),
                        sugar.roundToSignificant(),
                        glycemicIndex,
                        defaultPortionGrams.roundToSignificant()!!,
                        portionGrams.roundToSignificant()
                    )
                },
                with(fats) {
                    Fats(
                        monounsaturated.roundToSignificant(),
                        polyunsaturated.roundToSignificant(),
                        saturated.roundToSignificant(),
                        trans.roundToSignificant(),
                        grams.roundToSignificant()!!,
                        calories.roundToSignificant()
                    )
                },
                with(other) {
                    Other(
                        cholesterol.roundToSignificant(),
                        sodium.roundToSignificant(),
                        water.roundToSignificant(),
                        potassium.roundToSignificant(),
                        grams.roundToSignificant()!!,
                        calories.roundToSignificant()
                    )
                }
            )
        }

        // kind is passed back as the servings argument, the same way the parcel code stores and
        // restores it.
        return SimpleFoodFacts(kind, roundedMacros, roundedDetailed)
    }

    override fun withEnergy(energy: Weight, optimize: Boolean): FoodFacts? {
        val weight = macros.weight
        // Nothing changes when energy already equals the explicit weight, or when there is no
        // explicit weight and energy equals the default. For example, weight null, default 100 g
        // and energy 100 g returns this.
        if (weight != energy && (weight != null || macros.defaultWeight != energy)) {
            val energyWeight = energy.grams

            // A target below the macros' minimum weight is rejected. With a minimum of 50 g, a 30
            // g target gives null, so withEnergy returns null.
            val macroFacts: MacroNutritionFacts?
            if (macros.minimumWeight.grams > energyWeight) {
                macroFacts = null
            } else {
                val currentGrams = macros.grams
                val ratio = if (optimize) {
                    energyWeight / (energyWeight / currentGrams)
                } else currentGrams
                // Calories and macro grams are copied without scaling. Only the grams value and
                // the portion weight change: grams stays currentGrams when optimize is false, and
                // the portion weight becomes the target in grams.
                macroFacts = MacroNutritionFacts(
                    macros.calories,
                    macros.carbNutrient.convertTo(Metric.GRAM),
                    macros.proteinNutrient.convertTo(Metric.GRAM),
                    macros.fatNutrient.convertTo(Metric.GRAM),
                    ratio,
                    energyWeight
                )
            }

            // A result needs both steps to accept the target, and withMacro can still return null
            // after the macro step passes.
            return if (macroFacts == null) null else withMacro(energy, optimize, macroFacts)
        } else {
            return this
        }
    }

    // Applies the energy weight to the detailed facts; null when carbohydrates or fats exceed it.
    private fun withMacro(energy: Weight, optimize: Boolean, macroFacts: MacroNutritionFacts): FoodFacts? {
        val energyWeight = energy.grams
        val oldCarbs = detailed.carbohydrates
        val newCarbs = with(oldCarbs) {
            // The carbohydrate part uses the same no-change test on its portion grams. It is
            // rejected when total carbs exceed the target: 60 g of carbs against a 50 g target
            // gives null.
            if (portionGrams != energyWeight && (portionGrams != null || defaultPortionGrams != energyWeight)) {
                if (totalCarbs > energyWeight) {
                    null
                } else {
                    Carbohydrates(
                        totalCarbs,
                        fiber,
                        sugar,
                        glycemicIndex,
                        if (optimize) {
                            energyWeight / (energyWeight / defaultPortionGrams)
                        } else defaultPortionGrams,
                        energyWeight
                    )
                }
            } else this
        }

        val oldFat = detailed.fats
        val newFat = with(oldFat) {
            // Fats use the same no-change test, with their calories field playing the role of the
            // portion weight and grams that of the default.
            if (calories != energyWeight && (calories != null || grams != energyWeight)) {
                // Null subtypes are passed through `sumNullableDoubles`. When the resulting total
                // is null, the limit check is skipped.
                val total = monounsaturated.sumNullableDoubles(polyunsaturated).sumNullableDoubles(saturated)
                    .sumNullableDoubles(trans)
                if (total != null && total > energyWeight) {
                    null
                } else {
                    Fats(
                        monounsaturated,
                        polyunsaturated,
                        saturated,
                        trans,
                        if (optimize) energyWeight / (energyWeight / grams) else grams,
                        energyWeight
                    )
                }
            } else this
        }

        val oldOther = detailed.other
        val newOther = with(oldOther) {
            // The other part is only re-weighted and never rejected, so it can never make the
            // result null.
            if (calories != energyWeight && (calories != null || grams != energyWeight)) {
                Other(
                    cholesterol,
                    sodium,
                    water,
                    potassium,
                    if (optimize) energyWeight / (energyWeight / grams) else grams,
                    energyWeight
                )
            } else this
        }

        // A rejected carbohydrate or fat part makes the whole result null, even though the macro
        // part was accepted.
        return if (newCarbs == null || newFat == null) null
            else SimpleFoodFacts(kind, macroFacts, DetailedMacroNutritionFacts(newCarbs, newFat, newOther))
    }

    /**
     * The macro step cannot reject here because the target equals the minimum weight. The !!
     * throws if the detailed step returns null.
     */
    override fun withoutFoods(): FoodFacts {
        return withEnergy(macros.minimumWeight, true)!!
    }

    /**
     * Exactly 100.0 grams returns the shared Weight.HUNDRED. Any other value, such as 150.0,
     * returns a new Weight.
     */
    fun weightOfGrams(): Weight {
        val grams = macros.grams
        return if (grams == 100.0) Weight.HUNDRED else Weight(grams)
    }

    /**
     * Keeps every value but passes null as the portion weight of the macros and of each detailed
     * part.
     */
    override fun minimal(): SimpleFoodFacts {
        val minimalMacros = with(macros) {
            MacroNutritionFacts(
                calories,
                carbNutrient.convertTo(Metric.GRAM),
                proteinNutrient.convertTo(Metric.GRAM),
                fatNutrient.convertTo(Metric.GRAM),
                grams,
                null
            )
        }
        val minimalDetailed = with(detailed) {
            DetailedMacroNutritionFacts(
                with(carbohydrates) {
                    Carbohydrates(totalCarbs, fiber, sugar, glycemicIndex, defaultPortionGrams, null)
                },
                with(fats) {
                    Fats(monounsaturated, polyunsaturated, saturated, trans, grams, null)
                },
                with(other) {
                    Other(cholesterol, sodium, water, potassium, grams, null)
                }
            )
        }

        return SimpleFoodFacts(kind, minimalMacros, minimalDetailed)
    }

    override fun withEnergyOverride(weight: Weight): SimpleFoodFacts {
        // A target equal to the current default weight returns this without scaling.
        if (macros.defaultWeight == weight) {
            return this
        } else {
            val oldMacros = macros
            val oldWeight = oldMacros.defaultWeight.grams
            val newWeight = weight.grams
            val portionWeight = oldMacros.portionWeight
            // Without a portion weight, grams becomes the target and the portion stays null.
            // Otherwise the grams-to-portion ratio is kept: portion 50, grams 100 and target 200
            // give grams 200 / 0.5 = 400 and portion 200.
            val newMacros = MacroNutritionFacts(
                scaleValue(oldMacros.calories, oldWeight, newWeight)!!,
                scaleValue(oldMacros.carbNutrient.convertTo(Metric.GRAM), oldWeight, newWeight)!!,
                scaleValue(oldMacros.proteinNutrient.convertTo(Metric.GRAM), oldWeight, newWeight)!!,
                scaleValue(oldMacros.fatNutrient.convertTo(Metric.GRAM), oldWeight, newWeight)!!,
                if (portionWeight == null)
                    newWeight
                else
                    newWeight / (portionWeight / oldMacros.grams),
                if (portionWeight == null) null else newWeight
            )

            val oldCarbs = detailed.carbohydrates
            val oldCarbsWeight = oldCarbs.portionWeight.grams
            val oldCarbsPortion = oldCarbs.portionGrams
            // Carbs are scaled directly by target over the old portion weight: 20 g at 100 g with
            // a 150 g target gives 30 g. Fiber and sugar are scaled only when present.
            val newCarbs = Carbohydrates(
                oldCarbs.totalCarbs / oldCarbsWeight * newWeight,
                oldCarbs.fiber?.let { it / oldCarbs.portionWeight.grams * newWeight },
                oldCarbs.sugar?.let { it / oldCarbs.portionWeight.grams * newWeight },
                oldCarbs.glycemicIndex,
                if (oldCarbsPortion == null)
                    newWeight
                else
                    newWeight / (oldCarbsPortion / oldCarbs.defaultPortionGrams),
                if (oldCarbsPortion == null) null else newWeight
            )

            val oldFat = detailed.fats
            val oldFatWeight = oldFat.calories
            // Fat subtypes are scaled from the fats' energy grams to the target. grams follows the
            // same portion rule as the macros.
            val newFat = Fats(
                scaleValue(oldFat.monounsaturated, oldFat.energy.grams, newWeight),
                scaleValue(oldFat.polyunsaturated, oldFat.energy.grams, newWeight),
                scaleValue(oldFat.saturated, oldFat.energy.grams, newWeight),
                scaleValue(oldFat.trans, oldFat.energy.grams, newWeight),
                if (oldFatWeight == null)
                    newWeight
                else
                    newWeight / (oldFatWeight / oldFat.grams),
                if (oldFatWeight == null) null else newWeight
            )

            val oldOther: Other = detailed.other
            val oldOtherWeight = oldOther.calories
            // Other nutrients are scaled from their own energy grams, with the same grams and
            // portion rule as the fats.
            val newOther = Other(
                scaleValue(oldOther.cholesterol, oldOther.energy.grams, newWeight),
                scaleValue(oldOther.sodium, oldOther.energy.grams, newWeight),
                scaleValue(oldOther.water, oldOther.energy.grams, newWeight),
                scaleValue(oldOther.potassium, oldOther.energy.grams, newWeight),
                if (oldOtherWeight == null)
                    newWeight
                else
                    newWeight / (oldOtherWeight / oldOther.grams),
                if (oldOtherWeight == null) null else newWeight
            )

            val newDetailed = DetailedMacroNutritionFacts(newCarbs, newFat, newOther)
            return SimpleFoodFacts(kind, newMacros, newDetailed)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only an exact SimpleFoodFacts can be equal, so a subclass instance never is. kind is not
        // compared.
        if (other?.javaClass != SimpleFoodFacts::class.java) return false
        other as SimpleFoodFacts

        if (macros != other.macros) return false
        if (detailed != other.detailed) return false

        return true
    }

    /**
     * Hashes only macros and detailed, the same fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = macros.hashCode()
        result = 31 * result + detailed.hashCode()
        return result
    }

    /**
     * Shows only the macro part; the detailed facts are left out.
     */
    override fun toString(): String = macros.toString()

    /**
     * Collects values through the nested builders before build. Calories, carbs, protein, fat and
     * totalCarbs must be set, or build throws on their !!.
     */
    class SimpleFoodFactsBuilder {

        val macroBuilder = MacroNutritionFacts.MacroNutritionFactsBuilder()

        val carbohydratesBuilder = Carbohydrates.CarbohydratesBuilder()

        val fatsBuilder = Fats.FatsBuilder()

        val otherBuilder = Other.OtherBuilder()

        // grams and defaultGrams go to every part as its grams and portion weight, so all parts
        // start with the same weights.
        fun build(servings: Int, grams: Double, defaultGrams: Double?): SimpleFoodFacts {
            val macros = with(macroBuilder) {
                MacroNutritionFacts(
                    calories!!,
                    carbs!!,
                    protein!!,
                    fat!!,
                    grams,
                    defaultGrams
                )
            }
            val carbs = with(carbohydratesBuilder) {
                Carbohydrates(
                    totalCarbs!!,
                    fiber,
                    sugar,
                    gi.build(),
                    grams,
                    defaultGrams
                )
            }
            val fat = with(fatsBuilder) {
                Fats(
                    monounsaturated,
                    polyunsaturated,
                    saturated,
                    trans,
                    grams,
                    defaultGrams
                )
            }
            val other = with(otherBuilder) {
                Other(
                    cholesterol,
                    sodium,
                    water,
                    potassium,
                    grams,
                    defaultGrams
                )
            }
            val detailed = DetailedMacroNutritionFacts(carbs, fat, other)
            return SimpleFoodFacts(servings, macros, detailed)
        }

        // Carbs are also copied into totalCarbs, so the macro and carbohydrate parts agree. The
        // parameters come in the order calories, carbs, fat, protein.
        fun setMacros(calories: Double, carbs: Double, fat: Double, protein: Double) {
            macroBuilder.calories = calories
            macroBuilder.carbs = carbs
            macroBuilder.fat = fat
            macroBuilder.protein = protein
            carbohydratesBuilder.totalCarbs = carbs
        }

        // Copies the range's bounds into the nested glycemic builder. Null clears both bounds, so
        // gi.build() then returns null.
        fun setGlycemicIndex(gi: GlycemicRange?) {
            val builder = carbohydratesBuilder.gi
            if (gi == null) {
                builder.low = null
                builder.high = null
            } else {
                builder.low = gi.min
                builder.high = gi.max
            }
        }
    }

    /**
     * Reads an int, the macros and the detailed facts, in the order writeToParcel writes them. The
     * !! requires both parcelables to be present.
     */
    companion object CREATOR : Parcelable.Creator<SimpleFoodFacts> {

        override fun createFromParcel(parcel: Parcel) = SimpleFoodFacts(
            parcel.readInt(),
            parcel.readNullableParcelable(MacroNutritionFacts.CREATOR)!!,
            parcel.readNullableParcelable(DetailedMacroNutritionFacts.CREATOR)!!
        )

        override fun newArray(size: Int): Array<SimpleFoodFacts?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The write order must match createFromParcel. kind is written first so that it comes back as
     * the servings argument.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(kind)
        dest.writeNullableParcelable(macros, flags)
        dest.writeNullableParcelable(detailed, flags)
    }
}
