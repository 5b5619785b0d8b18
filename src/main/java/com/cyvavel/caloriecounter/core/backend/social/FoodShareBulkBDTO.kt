/*
 * Gson-mapped payload of a bulk food share: the sender's name, id and optional photo URL, plus the
 * shared foods as ConsumableBDTO entries.
 */
package com.cyvavel.caloriecounter.core.backend.social

import androidx.annotation.Keep
import com.cyvavel.caloriecounter.core.backend.common.ConsumableBDTO
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class FoodShareBulkBDTO(
    @b_2("senderName") var senderName: String,
    @b_2("senderId") var senderId: String,
    @b_2("senderPhotoUrl") var senderPhotoUrl: String?,
    @b_2("foods") var foods: List<ConsumableBDTO>
) {

    companion object

}
