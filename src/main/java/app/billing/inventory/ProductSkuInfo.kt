package app.billing.inventory

import com.cyvavel.caloriecounter.core.billing.catalog.AppProductType

/**
 * A [Sku] associated with a product type.
 */
class ProductSkuInfo(
        val sku: Sku,
        val productType: AppProductType
)
