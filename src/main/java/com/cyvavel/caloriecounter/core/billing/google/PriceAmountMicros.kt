/*
 * Micro-unit price of the cheapest phase within the cheapest offer; empty offers or phases throw
 * IllegalStateException.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails as PricingOffer

object PriceAmountMicros : (List<PricingOffer>) -> Long {
    override fun invoke(offers: List<PricingOffer>): Long {
        return offers
            .getCheapestOffer()
            .pricingPhases
            .getCheapestPricingPhase()
            .priceAmountMicros
    }
}
