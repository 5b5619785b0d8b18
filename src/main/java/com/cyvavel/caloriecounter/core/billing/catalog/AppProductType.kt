package com.cyvavel.caloriecounter.core.billing.catalog

/**
 * The kind of product bought, one per subscription duration. Its name is what the purchases table
 * and the purchase sync keep as product_type.
 */
enum class AppProductType {
    ONE_MONTH_SUBSCRIPTION,
    THREE_MONTHS_SUBSCRIPTION,
    SIX_MONTHS_SUBSCRIPTION
}
