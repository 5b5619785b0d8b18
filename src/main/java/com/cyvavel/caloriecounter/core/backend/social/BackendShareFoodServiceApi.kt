/*
 * Implements FoodShareService over backend endpoints for sharing foods with another user, deleting
 * one shared item and fetching the items shared with a user. Sharing and deleting POST a
 * Gson-mapped body and return a Boolean, logging failures instead of throwing. Retrieval reports
 * its result through the onSuccess or onError callbacks.
 */
package com.cyvavel.caloriecounter.core.backend.social

import account.AccountInfo
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.backend.BackendResult as BackendJsonApi
import com.cyvavel.caloriecounter.core.backend.common.ConsumableBDTO
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import sharing.FoodItem
import foodsharing.FoodShareService
import social.SocialUser
import util.either.ErrorMessage

class BackendShareFoodServiceApi(private val client: BackendClient): FoodShareService {

    override suspend fun shareFoodWithUser(sender: AccountInfo, recipient: SocialUser, foods: List<Food>): Boolean {

        val senderPhotoUrl = sender.photoUrl()

        // The list is presized to foods.size, and each Food is flattened into a ConsumableBDTO
        // that keeps its ids, display names, language code, count and facts.
        val foodItemDeltaBDTOList: MutableList<ConsumableBDTO> = ArrayList(foods.size)
        for (food in foods) {
            foodItemDeltaBDTOList.add(
                    ConsumableBDTO.adaptFromDomain(
                            food.id,
                            food.masterId,
                            food.foodName.titleDisplay,
                            food.foodName.subtitleDisplay,
                            food.language.code(),
                            food.count,
                            food.facts
            ))
        }

        // The sender's identity travels in the body, while the recipient is identified only by the
        // URL path.
        val request = FoodShareBulkBDTO(
                sender.name,
                sender.id,
                senderPhotoUrl,
                foodItemDeltaBDTOList)

        // Only isSuccessful, correlationId and error are read from this result.
        val jsonApi = client.postJsonAndIgnore(
                "/app/v1/users/${recipient.id}/foods/share",
                request
        )

        if (jsonApi.isSuccessful) {
            Logger.debug(BackendShareFoodServiceApi::class.java, "Successfully shared foods with user ${recipient.id}.")
            return true
        }
        else {
            // The failure log carries the correlation id and the backend error, so the failed call
            // can be matched with backend records.
            val sb = StringBuilder()
            sb.append("Sharing foods with user ")
                    .append(recipient.id)
                    .append(" has failed. CorrelationId=")
                    .append(jsonApi.correlationId)
                    .append(", BackendError=")
                    .append(jsonApi.error)

            Logger.warnFormatted(BackendShareFoodServiceApi::class.java, sb.toString())
            return false
        }
    }

    override suspend fun deleteSharedFood(userId: String, sharedFoodItemId: String): Boolean {

        // The bulk delete body is given a one-item list, so each call removes exactly one shared
        // item.
        val request = FoodShareDeleteBulkBDTO(
                listOf(sharedFoodItemId))

        val jsonApi = client.postJsonAndIgnore(
                "/app/v1/users/$userId/foods/share/delete",
                request
        )

        if (jsonApi.isSuccessful)
            return true

        else {
            Logger.warnFormatted(BackendShareFoodServiceApi::class.java, "Received an error from BE when trying to delete shared food with id=$sharedFoodItemId for userId=$userId")
            return false
        }
    }

    override suspend fun retrieveFoodsSharedWith(
        userId: String,
        onSuccess: (List<FoodItem>) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {
        val usersJsonApi: BackendJsonApi<FoodSharedWithMeBDTO> = client.getJson(
                "/app/v1/users/$userId/foods/share",
                null,
                FoodSharedWithMeBDTO::class.java
        )

        if (usersJsonApi.isSuccessful) {
            // data is assumed present on success, and the !! throws if it is null.
            onSuccess.invoke(usersJsonApi.data!!.adaptToDomain())

        } else {
            val message = "Failed retrieving foods shared with user $userId"
            // The full backend error is only logged, and callers get just the generic message.
            val backendException = usersJsonApi.error!!.toBackendException()
            Logger.warnFormatted(BackendShareFoodServiceApi::class.java, "$message. BackendError=$backendException")
            onError.invoke(ErrorMessage(message))
        }
    }

}
