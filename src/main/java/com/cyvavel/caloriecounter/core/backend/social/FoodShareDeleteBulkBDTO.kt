/*
 * Gson-mapped request body listing the ids of food shares to delete.
 */
package com.cyvavel.caloriecounter.core.backend.social

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
class FoodShareDeleteBulkBDTO(
    @b_2("ids") val ids: List<String>
)
