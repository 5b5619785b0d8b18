/*
 * Wraps the subscription products on offer so they can be iterated and looked up by SKU.
 */
package com.cyvavel.caloriecounter.core.billing

import app.billing.inventory.Sku

data class AvailableSubscriptionInventory(
    val products: List<SubscriptionProduct>
): Iterable<SubscriptionProduct> {

    fun containsSku(sku: Sku): Boolean {
        return products.any {
            it.sku == sku
        }
    }

    fun getBySku(sku: Sku): SubscriptionProduct {
        // Returns the first matching product; throws, listing every offered SKU, if none matches.
        return products.firstOrNull { producedItem ->
            producedItem.sku == sku
        } ?: throw IllegalArgumentException(
            "Cannot find sku $sku in AvailableItemInventory: ${products.map { it.sku }}"
        )
    }

    override fun iterator(): Iterator<SubscriptionProduct> {
        return products.iterator()
    }
}
