/*
 * Checks which subscription plan the billing rules recommend. Four store products go into an
 * AvailableSubscriptionInventory. BillingAggregateInventory combines it with a promo inventory and
 * an empty purchase inventory, and the cheapest eligible plan by SubscriptionComparator is the
 * recommendation. The same products are ranked twice: once with no promo offers and once with the
 * promo product offered.
 */
package com.cyvavel.caloriecounter.core.billing

import app.billing.inventory.BillingAggregateInventory
import app.billing.inventory.Sku
import billing.SubscriptionComparator
import billing.promo.PromoSkuDetails
import billing.promo.PromoSubscriptionInventory
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Collections

/** A store product with its monthly price (the billing screen's tests use it too). */
internal class Plan(id: String, override val period: String, override val price: Double) : SubscriptionProduct {
    /**
     * Every Plan is a Google Play product.
     */
    override val sku = Sku(id, BillingPlatformType.GOOGLE)
    override val title = "EUR"
    override val description = "$price EUR"
    override val introPrice: Double? = price
}

/** The rules that tie store products to the plans the app sells. */
class BillingRulesTest {
    @Test
    fun theRecommendedPlanIsTheCheapestMonthAfterPromos() {
        val available = AvailableSubscriptionInventory(listOf(
            Plan("g_cc_p_sub_1m_666", "P1M", 4.99), Plan("g_cc_p_sub_1m_promo_299", "P1M", 2.99),
            Plan("g_cc_p_sub_3m_1499", "P3M", 4.99), Plan("g_cc_p_sub_6m_2249_3", "P6M", 3.75)
        ))
        // byDuration holds one eligible plan per duration; the minimum by SubscriptionComparator
        // is taken, and only its duration is compared.
        fun recommended(promos: PromoSubscriptionInventory) = Collections.min(
            BillingAggregateInventory(available, promos, PurchaseInventory.Empty).eligibleSubscriptions().byDuration.values,
            SubscriptionComparator()
        ).duration

        // With no promo offer, the 2.99 promo product is not picked: of the 4.99, 4.99 and 3.75
        // plans, the six-month plan at 3.75 is cheapest.
        assertEquals(SubscDuration.SIX_MONTHS, recommended(PromoSubscriptionInventory()))
        val promos = PromoSubscriptionInventory().apply {
            // Offering the promo product as a one-month promo lets its 2.99 undercut 3.75, so one
            // month wins.
            addOffer(PromoSkuDetails("g_cc_p_sub_1m_promo_299", BillingPlatformType.GOOGLE, null, SubscDuration.ONE_MONTH))
        }
        assertEquals(SubscDuration.ONE_MONTH, recommended(promos))
    }
}
