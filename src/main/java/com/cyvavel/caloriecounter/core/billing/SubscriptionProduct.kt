/*
 * Adds billing period and prices to a product, and converts a price to its monthly equivalent by
 * the period code.
 */
package com.cyvavel.caloriecounter.core.billing

interface SubscriptionProduct: BillingProduct {

	/**
	 * P3M
	 * P1M
	 */
	val period: String
	val price: Double
	val introPrice: Double?

	object SubscriptionProductHelper {

		fun toMonthlyPrice(product: SubscriptionProduct, price: Double): Double {
			// Weekly uses a 30-day month: 7.0 becomes 30.0.
			return when (product.period) {
				"P1M" -> price
				"P1W" -> price / 7 * 30
				"P3M" -> price / 3
				"P6M" -> price / 6
				"P1Y" -> price / 12
				else -> {
					throw UnsupportedOperationException(
						"A non supported subscription period is used. Period is ${product.period}"
					)
				}
			}
		}
	}
}
