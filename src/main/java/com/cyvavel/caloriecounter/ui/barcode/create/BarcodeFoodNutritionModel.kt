/*
 * Holds the nutrition values typed for a barcode food, any of which may be null while the form is
 * incomplete, and decides whether they can be saved. isValid combines range checks on mandatory
 * and optional fields with a consistency check that recomputes calories from fats, proteins and
 * carbohydrates. That check widens its tolerance for one food type flagged as an alcoholic drink,
 * and it retries with fiber. foodFacts force-unwraps the mandatory fields, so it expects isValid
 * to have passed first. Parcelable support lets the view model keep the model in saved state, and
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.ui.common.readNullableDouble
import com.cyvavel.caloriecounter.ui.common.readNullableInt
import com.cyvavel.caloriecounter.ui.common.writeNullableDouble
import com.cyvavel.caloriecounter.ui.common.writeNullableInt
import kotlin.math.abs

class BarcodeFoodNutritionModel(
    private val calories: Int?,
    private val fats: Double?,
    private val saturatedFats: Double?,
    private val carbohydrates: Double?,
    private val sugar: Double?,
    private val fibers: Double?,
    private val proteins: Double?,
    private val sodium: Double?,
    private val grams: Double?) : Parcelable {

    companion object {
        /**
         * These two accuracy values are percentages of the entered calories, and the grams bound
         * is the smallest serving accepted.
         */
        private const val NUTRITION_ACCURACY = 14.0
        private const val ALCOHOL_DRINK_ACCURACY = 90.0
        private const val MIN_ALLOWED_GRAMS = 10.0

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeFoodNutritionModel> =
            object : Parcelable.Creator<BarcodeFoodNutritionModel> {
                override fun createFromParcel(source: Parcel): BarcodeFoodNutritionModel {
                    return BarcodeFoodNutritionModel(
                        source.readNullableInt(),
                        source.readNullableDouble(),
                        source.readNullableDouble(),
                        source.readNullableDouble(),
                        source.readNullableDouble(),
                        source.readNullableDouble(),
                        source.readNullableDouble(),
                        source.readNullableDouble(),
                        source.readNullableDouble())
                }

                override fun newArray(size: Int): Array<BarcodeFoodNutritionModel?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Calories, fats, carbohydrates, proteins and grams must all be present and in range, while
     * the optional group below accepts null.
     */
    private val areMandatoryFieldsValid: Boolean
        get() = isCaloriesValid && isFatsValid && isCarbohydratesValid
                && isProteinsValid && isGramsValid

    private val areOptionalFieldsValid: Boolean
        get() = isSaturatedFatsValid && isCarbohydratesSugarValid
                && isFiberValid && isSodiumValid

    // Downscale accuracy for alcoholic drinks
    private fun fieldsAreAccurate(foodType: Int, alcoholDrink: Boolean): Boolean {
        // Throws if any macro is null, so callers check the mandatory fields before calling this.
        // For example, 200 kcal with 10 g fat, 10 g protein and 20 g carbs gives 90 + 40 + 80 =
        // 210, a difference of 10.
        val caloriesDouble = calories!!.toDouble()
        val realCalories = fats!! * 9 + proteins!! * 4 + carbohydrates!! * 4
        // The tolerance is truncated to an Int: 14% of 200 is 28, and 14% of 155 is 21.7, which
        // becomes 21.
        var acceptDiffPercentage = (NUTRITION_ACCURACY / 100 * caloriesDouble).toInt()
        val caloriesDiff = abs(caloriesDouble - realCalories)

        // Accept if calories differ by at most 14%
        if (caloriesDiff <= acceptDiffPercentage)
            return true

        // Scale down comparison for alcohol
        if (foodType == 13 && alcoholDrink) {
            acceptDiffPercentage = (ALCOHOL_DRINK_ACCURACY / 100 * caloriesDouble).toInt()
            // 90% difference check for alcohol
            if (abs(caloriesDouble - realCalories) <= acceptDiffPercentage)
                return true
        }

        // A missing fiber value fails here because the call passes optional as false.
        if (!isValidNutrient(fibers, false))
            return false

        // Try comparing with fibres
        val adjustedCalories = fats * 9.0 + proteins * 4 + carbohydrates * 4 + fibers!! * 2
        return abs(caloriesDouble - adjustedCalories) <= acceptDiffPercentage
    }

    private val isCaloriesValid: Boolean
        get() = !isNullOrNegative(calories) && calories in 0..999

    private val isCarbohydratesSugarValid: Boolean
        get() {
            if (sugar == null) {
                // Sugar field is not mandatory nor required
                return true
            } else if (sugar < 0.0) {
                return false
            }

            // A null or -1.0 carbohydrate value skips the comparison, so sugar then only has to be
            // non-negative.
            return if (carbohydrates == null || carbohydrates == -1.0)
                true else sugar!! <= carbohydrates
        }

    private val isCarbohydratesValid: Boolean
        get() = isValidNutrient(carbohydrates, false)

    private val isFatsValid: Boolean
        get() = isValidNutrient(fats, false)

    private val isFiberValid: Boolean
        get() = isValidNutrient(fibers, true)

    private val isGramsValid: Boolean
        get() = grams != null && grams >= MIN_ALLOWED_GRAMS && grams <= 1000

    private fun isNullOrNegative(number: Number?): Boolean {
        // toInt truncates toward zero, so -0.5 is not treated as negative here, but the range
        // check in isValidNutrient still rejects it.
        return number == null || number.toInt() < 0
    }

    private val isProteinsValid: Boolean
        get() = isValidNutrient(proteins, false)

    private val isSaturatedFatsValid: Boolean
        get() {
            if (saturatedFats == null) {
                // Saturated fats is not mandatory nor required
                return true
            } else if (saturatedFats < 0.0) {
                return false
            }

            // A null or -1.0 fat value skips the comparison, leaving only the non-negative check.
            return if (fats == null || fats == -1.0)
                true else saturatedFats!! <= fats
        }

    private val isSodiumValid: Boolean
        get() = isValidNutrient(sodium, true)

    /**
     * A mandatory nutrient must be present and non-negative, while an optional one passes when
     * null. Either kind must then fit the serving size.
     */
    private fun isValidNutrient(nutrient: Double?, optional: Boolean): Boolean {
        // Check for cases where a nutrient can be null
        if (!optional && isNullOrNegative(nutrient))
            return false
        else if (optional && nutrient == null)
            return true

        // Check that nutrient is in [0, grams] range, or [0, 100] without valid grams
        val maxNutrientQty = if (isGramsValid) grams!!.toInt().toDouble() else 100.0
        return nutrient!! in 0.0..maxNutrientQty
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Calories, carbohydrates, proteins, fats and grams must be non-null. Fiber, sugar, saturated
     * fats and sodium pass through even when null.
     */
    fun foodFacts(foodType: Int): SimpleFoodFacts {
        val builder = SimpleFoodFacts.SimpleFoodFactsBuilder()
        val cal = calories!!.toDouble()
        val carbs = carbohydrates!!
        val proteins = proteins!!
        val fat = fats!!
        val macroBuilder = builder.macroBuilder
        macroBuilder.calories = cal
        macroBuilder.carbs = carbs
        macroBuilder.protein = proteins
        macroBuilder.fat = fat
        val carbohydratesBuilder = builder.carbohydratesBuilder
        carbohydratesBuilder.totalCarbs = carbs
        carbohydratesBuilder.fiber = fibers
        carbohydratesBuilder.sugar = sugar
        builder.fatsBuilder.saturated = saturatedFats
        builder.otherBuilder.sodium = sodium
        return builder.build(foodType, grams!!, null)
    }

    fun isValid(foodType: Int, alcoholDrink: Boolean) = areMandatoryFieldsValid &&
            areOptionalFieldsValid && fieldsAreAccurate(foodType, alcoholDrink)

    /**
     * Also true when the optional fields are invalid, since only the mandatory group and the
     * calorie check are consulted.
     */
    fun requiredFieldsAreEnteredButInaccurate(foodType: Int, alcoholDrink: Boolean) =
        areMandatoryFieldsValid && !fieldsAreAccurate(foodType, alcoholDrink)

    /**
     * The write order here must match the read order in createFromParcel, or values land in the
     * wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeNullableInt(calories)
        dest.writeNullableDouble(fats)
        dest.writeNullableDouble(saturatedFats)
        dest.writeNullableDouble(carbohydrates)
        dest.writeNullableDouble(sugar)
        dest.writeNullableDouble(fibers)
        dest.writeNullableDouble(proteins)
        dest.writeNullableDouble(sodium)
        dest.writeNullableDouble(grams)
    }
}
