/*
 * Holds a promo offer as the backend sends it, mapped by Gson. adaptToDomain turns it into a
 * PromoSkuDetails after resolving the numeric platform and month count to enums.
 */
package com.cyvavel.caloriecounter.core.backend.promo

import billing.promo.PromoSkuDetails
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.google.gson.annotations.SerializedName as b_2

class PromoOfferBDTO(@b_2("sku") private val sku: String,
                     @b_2("billingPlatform") private val billingPlatform: Int,
                     @b_2("imgUrl") private val imgUrl: String?,
                     @b_2("durationMonths") private val durationMonths: Int) {

    fun adaptToDomain(): PromoSkuDetails {
        val sku: String = sku
        // Compares billingPlatform with each BillingPlatformType.number, and a value with no match
        // makes the !! throw.
        val billingPlatformType: BillingPlatformType = BillingPlatformType.values().find { it.number == billingPlatform }!!
        val imgUrl: String? = imgUrl
        // Only 1, 3 or 6 months map to a duration. Any other value, for example 12, gives null and
        // the !! throws.
        val subscDuration: SubscDuration =
            when (durationMonths) {
                1 -> SubscDuration.ONE_MONTH
                3 -> SubscDuration.THREE_MONTHS
                6 -> SubscDuration.SIX_MONTHS
                else -> null
            }!!
        return PromoSkuDetails(sku, billingPlatformType, imgUrl, subscDuration)
    }

}
