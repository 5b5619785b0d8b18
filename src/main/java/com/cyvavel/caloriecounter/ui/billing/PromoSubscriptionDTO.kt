/*
 * Gson shape of one promo subscription: its SKU, duration in months, and optional image URL.
 */
package com.cyvavel.caloriecounter.ui.billing

import com.google.gson.annotations.SerializedName as b_2

data class PromoSubscriptionDTO(
    @field:b_2("sku") val sku: String,
    @field:b_2("durationMonths") val durationMonths: Int,
    @field:b_2("imgUrl") val imgUrl: String?
)
