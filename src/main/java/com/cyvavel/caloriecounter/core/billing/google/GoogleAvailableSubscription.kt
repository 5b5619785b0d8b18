package com.cyvavel.caloriecounter.core.billing.google

import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import app.billing.inventory.Sku

data class GoogleAvailableSubscription(
    private val details: v1.g_2
) : GoogleBillingSource, SubscriptionProduct {
    override val sku: Sku
        get() = Sku(details.c, BillingPlatformType.GOOGLE)

    override val priceCurrencyCode: String
        get() = assertSubscription { offer -> priceCurrencyCodeTransform(offer) }

    override val totalPriceWithCurrency: String
        get() = assertSubscription { offer -> totalPriceWithCurrencyTransform(offer) }

    val priceAmountMicros: Long
        get() = assertSubscription { offer -> priceAmountMicrosTransform(offer) }

    /**
     * Strips the currency code and parses what is left. Returns null only when both attempts fail.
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
                // Non-digit runs become single spaces, and the inner spaces become dots. For
                // example, "$4.99" becomes " 4 99", then "4 99", then "4.99", which is 4.99. "4,99
                // €" also ends up as 4.99.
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
     * Throws ProgrammerMistakeException when the offer list is null or empty, so every transformer
     * gets at least one offer.
     */
    fun <T> assertSubscription(transformer: (List<v1.g_2.d_2>) -> T): T {
        val details = this.details
        val offers = details.h
            ?: throw ProgrammerMistakeException("Operation is only supported on subscriptions that has non null offers: $details")

        if (offers.isEmpty()) throw ProgrammerMistakeException("Operation is only supported on subscriptions that have at least one offer: $details")

        return transformer(details.h!!)
    }

    /**
     * Does not go through assertSubscription, so null offers throw NullPointerException here
     * instead of ProgrammerMistakeException.
     */
    override val period: String
        get() = details.h!!
            .getCheapestOffer()
            .b
            .getCheapestPricingPhase()
            .d

    override val price: Double
        get() = priceAmountMicros.toDouble().toMonthlyPrice()

    /**
     * Null whenever the display price string cannot be parsed.
     */
    override val introPrice: Double?
        get() =
            parsePrice()?.toMonthlyPrice()

    val subscriptionDetails: v1.g_2
        get() = details

    /**
     * Only the sku is printed.
     */
    override fun toString(): String {
        return "GoogleAvailableSubscription(sku=$sku, )"
    }
}
