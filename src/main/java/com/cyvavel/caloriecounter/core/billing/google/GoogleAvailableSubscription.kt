/*
 * Adapts a Play Billing ProductDetails for a subscription to the app's SubscriptionProduct
 * contract. Each price-related property goes through assertSubscription, which rejects details
 * with a null or empty offer list before passing the offers to a helper such as PriceCurrencyCode.
 * The title and description both come from those guarded properties. price hands the micros amount
 * to the monthly-price helper. introPrice instead parses the store's display string, and period
 * follows the cheapest offer's cheapest pricing phase.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.ProductDetails
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import app.billing.inventory.Sku

data class GoogleAvailableSubscription(
    val details: ProductDetails
) : GoogleBillingSource, SubscriptionProduct {
    override val sku: Sku
        get() = Sku(details.productId, BillingPlatformType.GOOGLE)

    val priceCurrencyCode: String
        get() = assertSubscription { offer -> PriceCurrencyCode(offer) }

    val totalPriceWithCurrency: String
        get() = assertSubscription { offer -> TotalPriceWithCurrency(offer) }

    val priceAmountMicros: Long
        get() = assertSubscription { offer -> PriceAmountMicros(offer) }

    /**
     * The subscriptions screen shows the currency code as a product's title and the store's
     * display price as its description.
     */
    override val title: String
        get() = priceCurrencyCode

    override val description: String
        get() = totalPriceWithCurrency

    /**
     * Returns null when both attempts fail. The first attempt strips the currency code and parses
     * the rest. In the fallback, "$4.99" becomes " 4 99" after non-digit runs are replaced by
     * spaces, then "4 99" after trimming, then "4.99", which parses to 4.99.
     */
    fun parsePrice(): Double? {
        return try {
            totalPriceWithCurrency
                .replace(priceCurrencyCode.toRegex(), "")
                .trim()
                .replace('\u00a0', '\u0000')
                .toDouble()
        } catch (e: Exception) {
            // Fallback: keep only digits, '-' and '?' and join the remaining groups with '.'
            try {
                totalPriceWithCurrency
                    .replace("[^-?0-9]+".toRegex(), " ")
                    .trim()
                    .replace(" ", ".")
                    .toDoubleOrNull()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * For a product with null or empty offers this throws ProgrammerMistakeException, so title,
     * description and both price properties throw for such products.
     */
    fun <T> assertSubscription(transformer: (List<ProductDetails.SubscriptionOfferDetails>) -> T): T {
        val details = this.details
        val offers = details.subscriptionOfferDetails
            ?: throw ProgrammerMistakeException("Operation is only supported on subscriptions that has non null offers: $details")

        if (offers.isEmpty()) throw ProgrammerMistakeException("Operation is only supported on subscriptions that have at least one offer: $details")

        return transformer(details.subscriptionOfferDetails!!)
    }

    /**
     * This does not go through assertSubscription, so null offers fail here with a
     * NullPointerException from the non-null assertion.
     */
    override val period: String
        get() = details.subscriptionOfferDetails!!
            .getCheapestOffer()
            .pricingPhases
            .getCheapestPricingPhase()
            .billingPeriod

    /**
     * Passes the raw micros amount, converted to Double, to the helper together with this product.
     */
    override val price: Double
        get() = SubscriptionProduct.SubscriptionProductHelper.toMonthlyPrice(this, priceAmountMicros.toDouble())

    /**
     * Null whenever parsePrice cannot read the display price.
     */
    override val introPrice: Double?
        get() =
            parsePrice()?.let { SubscriptionProduct.SubscriptionProductHelper.toMonthlyPrice(this, it) }

    val subscriptionDetails: ProductDetails
        get() = details

    /**
     * Only the sku is printed. The ProductDetails are left out.
     */
    override fun toString(): String {
        return "GoogleAvailableSubscription(sku=$sku, )"
    }
}
