/*
 * Turns a user's consumptions over a date range into a backend report request and returns either
 * the generated PDF or an error message. exportToPdf converts each consumption and its food
 * through the companion's recursive toBDTO, posts the assembled request through BackendClient and
 * reads the reply as bytes. A successful reply yields a named InMemoryFile, while a failed reply
 * or a thrown exception yields a ReportResult holding only error text.
 */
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
         * Detailed facts are treated as composite: they are cast to CompositeFoodFacts and their
         * foods are converted by recursion. Otherwise the facts are cast to SimpleFoodFacts, so a
         * mismatch between isDetailed and the actual type throws ClassCastException. Exactly one
         * of simpleFacts and compositeFacts in the result is non-null.
         */
        private fun toBDTO(food: Food): FoodBDTO =
            food.facts.isDetailed.let { detailed ->
                val foodFacts = food.facts
                val isDetailed = detailed
                val (simpleFoodFacts, compositeFoodFacts) =
                    if (isDetailed) {
                        val it = foodFacts as CompositeFoodFacts
                        null to CompositeFoodFactsBDTO(
                            it.kind,
                            it.foods.map { food -> toBDTO(food) }
                        )
                    } else {
                        val it = foodFacts as SimpleFoodFacts
                        // Simple facts are flattened field by field, with the default weight in
                        // grams, and the glycemic index is sent as its string form with null kept
                        // as null.
                        SimpleFoodFactsBDTO(
                            it.kind,
                            it.macros.calories,
                            it.macros.carbs,
                            it.macros.protein,
                            it.macros.fat,
                            it.macros.defaultWeight.grams,
                            it.detailed.carbohydrates.fiber,
                            it.detailed.carbohydrates.sugar,
                            it.detailed.carbohydrates.glycemicIndex?.let { it.toString() },
                            it.detailed.fats.monounsaturated,
                            it.detailed.fats.polyunsaturated,
                            it.detailed.fats.saturated,
                            it.detailed.fats.trans,
                            it.detailed.other.cholesterol,
                            it.detailed.other.sodium,
                            it.detailed.other.water,
                            it.detailed.other.potassium
                        ) to null
                    }
                FoodBDTO(
                    id = food.id,
                    masterId = food.masterId,
                    name = food.foodName.titleDisplay,
                    description = food.foodName.subtitleDisplay,
                    origin = food.count,
                    isFavorite = food.isFavorite,
                    isUpdated = food.isUpdated,
                    remoteId = food.remoteId,
                    simpleFacts = simpleFoodFacts,
                    compositeFacts = compositeFoodFacts
                )
            }
    }

    suspend fun exportToPdf(
        userName: String,
        from: DateTime,
        to: DateTime,
        consumptions: List<Consumption>
    ): ReportResult {
        // The conversion runs before the try block, so a failing food conversion reaches the
        // caller instead of becoming an error ReportResult.
        val requestBDTO =
            ConsumptionReportRequestBDTO(
                userName,
                from,
                to,
                consumptions.map {
                    // The consumption's label fills the remoteId field, the type is sent as its
                    // integer code, and the date is converted to a Joda DateTime.
                    ConsumptionBDTO(
                        it.label,
                        toBDTO(it.consumedFood),
                        DateTime(it.date),
                        it.consumptionType.code
                    )
                }
            )
        return try {
            // The request is posted with no extra headers, and the response body is read as raw
            // bytes.
            val result =
                backendClient.postJsonForBytes(
                    "/app/v1/consumptions/report",
                    requestBDTO,
                    ImmutableMap.of()
                )
            when {
                result.isSuccessful -> {
                    // For a header such as attachment; filename=report.pdf the split yields
                    // report.pdf, and any quotes or text after the name stay in it. A header
                    // without filename= falls back to calorie-counter-report-<from>_<to>.pdf, with
                    // both dates as yyyy-MM-dd. A success with null data throws here and ends in
                    // the catch block.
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
                                bytes = result.data!!
                            )
                    )
                }

                else -> {
                    // A non-success response carries no file, only the string form of
                    // result.error.
                    ReportResult(
                        errorMessage = result.error.toString()
                    )
                }
            }
        } catch (e: Exception) {
            // The exception is logged with its cause, while the caller sees only a fixed message.
            Logger.error(ConsumptionReportApi::class, "Failed generating consumption report", e)
            ReportResult(errorMessage = "Failed generating consumption report")
        }
    }
}
