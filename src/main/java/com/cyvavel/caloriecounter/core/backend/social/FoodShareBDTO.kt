/*
 * Holds a food share record mapped by Gson and converts it to a FoodItem with the sender as a
 * SocialUser.
 */
package com.cyvavel.caloriecounter.core.backend.social

import com.cyvavel.caloriecounter.core.backend.common.ConsumableBDTO
import sharing.FoodItem
import social.SocialUser
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

data class FoodShareBDTO(
        @b_2("id") var id: String?,
        @b_2("senderName") var senderName: String,
        @b_2("senderId") var senderId: String,
        @b_2("senderPhotoUrl") var senderPhotoUrl: String?,
        @b_2("food") var food: ConsumableBDTO,
        @b_2("shareDate") var shareDate: ZonedDateTime?) {

    companion object;

    /**
     * id and shareDate are nullable here but required by the conversion, so the !! throws if
     * either is missing. The date is reduced to epoch seconds, which drops its zone.
     */
    fun adaptToDomain(): FoodItem {
        return FoodItem(
                id!!,
                food.adaptToDomain(null, false),
                SocialUser(senderId, senderName, senderPhotoUrl),
                shareDate!!.toEpochSecond()
        )
    }
}
