package com.cyvavel.caloriecounter.core.billing.promo

import app.billing.inventory.Sku
import com.cyvavel.caloriecounter.core.billing.catalog.AppProductType

/**
 * The subscription lengths on offer. [period] is the ISO 8601 billing period the store reports
 * for a product of this length.
 */
enum class SubscDuration(
    val period: String,
    val productType: AppProductType,
    private val skuMarker: Regex
) {
    ONE_MONTH("P1M", AppProductType.ONE_MONTH_SUBSCRIPTION, Regex("(^|[._])(1m|one[._]month)([._]|$)")),
    THREE_MONTHS("P3M", AppProductType.THREE_MONTHS_SUBSCRIPTION, Regex("(^|[._])(3m|three[._]month)([._]|$)")),
    SIX_MONTHS("P6M", AppProductType.SIX_MONTHS_SUBSCRIPTION, Regex("(^|[._])(6m|six[._]month)([._]|$)"));

    companion object {
        /**
         * Every SKU id, current, old or promo, names its length as a part such as "1m" or
         * "one.month"/"one_month" between '.' or '_' separators. Null when the id names none.
         */
        @JvmStatic
        fun fromSku(sku: Sku): SubscDuration? = entries.firstOrNull { it.skuMarker.containsMatchIn(sku.id) }

        /**
         * Null for a period no duration has, such as "P1W" or "P1Y".
         */
        @JvmStatic
        fun fromPeriod(period: String): SubscDuration? = entries.firstOrNull { it.period == period }
    }
}
