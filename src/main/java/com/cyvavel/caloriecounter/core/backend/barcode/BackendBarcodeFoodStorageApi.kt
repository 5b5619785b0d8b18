/*
 * Fetches and stores barcode foods through the backend's barcode endpoints, and caches each stored
 * food in the local BarcodeFoodRepository. fetchBarcodeFood sends a GET for one barcode and maps
 * the response body to a BarcodeFood. storeBarcodeFood scales the facts, builds a BarcodeFoodBDTO,
 * POSTs it and converts the returned body back into a BarcodeFood. Both methods report failure as
 * a Left ErrorMessage carrying the status code and correlation id, while the backend's error
 * detail goes only to the warning log.
 */
package com.cyvavel.caloriecounter.core.backend.barcode

import app.barcode.Barcode
import barcode.BarcodeFoodStorageApi
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.food.BarcodeFoodRepository
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import util.either.Either
import util.either.ErrorMessage

class BackendBarcodeFoodStorageApi(
    private val backendClient: BackendClient,
    private val foodStorage: BarcodeFoodRepository
) : BarcodeFoodStorageApi {
    override suspend fun fetchBarcodeFood(
        barcode: Barcode,
        language: Language
    ): Either<ErrorMessage, BarcodeFood?> {
        // The trimmed barcode is placed straight into the URL path, so a slash would add a path
        // segment and reach a different endpoint; such barcodes are refused before any request is
        // sent.
        if ("/" in barcode.trimmedValue){
            return Either(Either.Left(ErrorMessage("barcode contains unsupported character: ${barcode.trimmedValue}")))
        }
        val response = backendClient.getJson(
            "/app/v1/barcode/${barcode.trimmedValue}",
            null,
            BarcodeFoodBDTO::class.java
        )
        // This is checked before isSuccessful so that an unknown barcode comes back as
        // Right(null), an ordinary "not found" result, and not as a failure.
        if (response.statusCode == 404) {
            return Either(Either.Right(null))
        }
        if (response.isSuccessful) {
            // A successful response is expected to carry a body, and a null body throws here
            // instead of returning a Left. The language argument is used only when the body has no
            // language of its own.
            return Either(Either.Right(response.data!!.toDomain(language)))
        } else {
            val statusCode = response.statusCode
            val correlationId = response.correlationId
            val error = response.error

            // The returned message leaves out the error body; that body appears only in the log
            // entry below, next to the same status code and correlation id.
            val errorMessage = "Fetching barcode food failed, status code=$statusCode, " +
                    "correlationId=$correlationId"

            Logger.warn(
                BackendBarcodeFoodStorageApi::class,
                "Fetching barcode food failed, status code=$statusCode, " +
                        "correlationId=$correlationId, error=$error"
            )
            return Either(Either.Left(ErrorMessage(errorMessage)))
        }
    }

    override suspend fun storeBarcodeFood(
        food: BarcodeFood
    ): Either<ErrorMessage, BarcodeFood> {
        // Facts are scaled to Weight.HUNDRED, so the backend receives values for 100 g, not for
        // the food's own weight.
        val normalizedFood = food.withFacts<BarcodeFood>(food.facts.withEnergyOverride(Weight.HUNDRED))!!
        // Every value comes from normalizedFood, so the backend receives the scaled facts; the id
        // sent is the trimmed barcode.
        val dto = BarcodeFoodBDTO(
            id = normalizedFood.barcode.trimmedValue,
            masterId = normalizedFood.masterId,
            brand = normalizedFood.brand,
            name = normalizedFood.foodName.titleDisplay,
            description = normalizedFood.foodName.subtitleDisplay,
            language = normalizedFood.language.code(),
            calories = normalizedFood.facts.calories,
            carbohydrate = normalizedFood.facts.carbs,
            protein = normalizedFood.facts.protein,
            fat = normalizedFood.facts.fat,
            saturatedFat = normalizedFood.facts.detailedFacts.fats.saturated,
            sugar = normalizedFood.facts.detailedFacts.carbohydrates.sugar,
            fiber = normalizedFood.facts.detailedFacts.carbohydrates.fiber,
            sodium = normalizedFood.facts.detailedFacts.other.sodium,
            grams = normalizedFood.weightGrams,
            foodType = normalizedFood.facts.kind,
            isAlcohol = normalizedFood.alcohol,
        )
        val response = backendClient.postJson(
            "/app/v1/barcode",
            dto,
            BarcodeFoodBDTO::class.java
        )
        if (response.isSuccessful) {
            // The result is built from the response body, not from the input, so any values the
            // backend changes are the ones cached and returned. food.language fills in only when
            // the body carries no language.
            val domain = response.data!!.toDomain(food.language)
            // Caching is best effort: the backend has already accepted the food, so an exception
            // from the local save is logged and the call still returns Right.
            try {
                foodStorage.saveBarcodeFood(domain)
            }catch (e: Exception) {
                Logger.error(
                    BarcodeFoodRepository::class.java,
                    "Caching barcode food failed with an error. " +
                            "The food is probably not cached. " +
                            "Barcode: ${domain.barcode.trimmedValue}", e
                )
            }
            return Either(Either.Right(domain))
        } else {
            val statusCode = response.statusCode
            val correlationId = response.correlationId
            val error = response.error

            val errorMessage = "Storing barcode food failed, status code=$statusCode, " +
                    "correlationId=$correlationId"

            Logger.warn(
                BackendBarcodeFoodStorageApi::class,
                "Storing barcode food failed, status code=$statusCode, " +
                        "correlationId=$correlationId, error=$error"
            )
            return Either(Either.Left(ErrorMessage(errorMessage)))
        }
    }
}
