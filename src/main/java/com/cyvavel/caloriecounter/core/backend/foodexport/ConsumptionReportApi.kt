package com.cyvavel.caloriecounter.core.backend.foodexport

import com.google.common.collect.ImmutableMap
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class ConsumptionReportApi internal constructor(
    private val backendClient: BackendClient
) {
    companion object {
        /**
         * Recursive: a composite food converts each of its ingredient foods with this same
         * function. Exactly one of simpleFoodFacts and compositeFoodFacts is set; the other stays
         * null.
         */
        private fun toBDTO(food: Food): FoodBDTO =
            food.facts.isDetailed.let { detailed ->
                val foodFacts = food.facts
                val isDetailed = detailed
                // The isDetailed flag alone picks the cast, so it must agree with the runtime type
                // of facts or a ClassCastException is thrown.
                val (simpleFoodFacts, compositeFoodFacts) =
                    if (isDetailed) {
                        val it = foodFacts as CompositeFoodFacts
                        null to CompositeFoodFactsBDTO(
                            it.servings,
                            it.foods.map { food -> toBDTO(food) }
                        )
                    } else {
                        val it = foodFacts as SimpleFoodFacts
                        SimpleFoodFactsBDTO(
                            it.servings,
                            it.macros.calories,
                            it.macros.protein,
                            it.macros.fat,
                            it.macros.carbs,
                            it.macros.weight.grams,
                            it.detailed.carbohydrates.fiber.g(),
                            it.detailed.carbohydrates.sugar.g(),
                            it.detailed.carbohydrates.glycemicIndex.h { it.toString() }.g(),
                            it.detailed.fats.monounsaturated.g(),
                            it.detailed.fats.polyunsaturated.g(),
                            it.detailed.fats.saturated.g(),
                            it.detailed.fats.trans.g(),
                            it.detailed.other.cholesterol.g(),
                            it.detailed.other.sodium.g(),
                            it.detailed.other.water.g(),
                            it.detailed.other.potassium.g()
                        ) to null
                    }
                FoodBDTO(
                    remoteId = food.id,
                    localId = food.id,
                    name = food.foodName.titleDisplay,
                    description = food.foodName.subtitleDisplay,
                    type = food.count,
                    isFavorite = food.isFavorite,
                    isArchived = food.isArchived,
                    note = food.note,
                    simpleFoodFacts = simpleFoodFacts,
                    compositeFoodFacts = compositeFoodFacts
                )
            }
    }

    /**
     * Returns the PDF bytes as an InMemoryFile on success, otherwise a ReportResult carrying only
     * failureMessage.
     */
    suspend fun exportToPdf(
        userName: String,
        from: DateTime,
        to: DateTime,
        consumptions: List<Consumption>
    ): ReportResult {
        // Built outside the try, so exceptions from toBDTO reach the caller instead of becoming a
        // failure result.
        val requestBDTO =
            ConsumptionReportRequestBDTO(
                userName,
                from,
                to,
                consumptions.map {
                    ConsumptionBDTO(
                        it.label,
                        toBDTO(it.consumedFood),
                        DateTime(it.date),
                        it.consumptionType.id
                    )
                }
            )
        return try {
            val result =
                backendClient.postJsonForBytes(
                    "/app/v1/consumptions/report",
                    requestBDTO,
                    ImmutableMap.of()
                )
            when {
                result.success -> {
                    // The name is whatever follows the first "filename=", taken as-is, including
                    // any quotes. The fallback joins from and to as yyyy-MM-dd with an underscore.
                    // A success with null data throws here and ends in the catch below.
                    ReportResult(
                        file =
                            InMemoryFile(
                                // File name from the Content-Disposition header, else one built from the date range
                                result.response
                                    .let { it.response.headers.get("Content-Disposition") }
                                    ?.let { it.split("filename=") }
                                    ?.let { it.getOrNull(1) }
                                    ?: "calorie-counter-report-${from.toString(
                                        DateTimeFormat.forPattern("yyyy-MM-dd")
                                    )}_${to.toString(DateTimeFormat.forPattern("yyyy-MM-dd"))}.pdf",
                                data = result.data!!
                            )
                    )
                }

                else -> {
                    ReportResult(
                        failureMessage = result.error.toString()
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from the post or from building the result is logged with its cause.
            // The caller gets only this fixed message.
            Logger.error(ConsumptionReportApi::class, "Failed generating consumption report", e)
            ReportResult(failureMessage = "Failed generating consumption report")
        }
    }
}
