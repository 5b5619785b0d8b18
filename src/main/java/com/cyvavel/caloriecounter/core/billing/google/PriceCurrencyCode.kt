/*
 * Currency code of the same phase PriceAmountMicros reads, so amount and currency stay paired;
 * empty input throws.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails as PricingOffer

object PriceCurrencyCode : (List<PricingOffer>) -> String {
    override fun invoke(offers: List<PricingOffer>): String {
        return offers
            .getCheapestOffer()
            .pricingPhases
            .getCheapestPricingPhase()
            .priceCurrencyCode
    }
}
