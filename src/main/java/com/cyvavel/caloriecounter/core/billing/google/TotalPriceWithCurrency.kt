/*
 * Already formatted price text of the cheapest phase in the cheapest offer; empty offers or phases
 * throw IllegalStateException.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails as PricingOffer

object TotalPriceWithCurrency : (List<PricingOffer>) -> String {
    override fun invoke(
        offers: List<PricingOffer>,
    ): String {
        return offers
            .getCheapestOffer()
            .pricingPhases
            .getCheapestPricingPhase()
            .formattedPrice
    }
}
