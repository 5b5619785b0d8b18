/*
 * Holds purchased items and iterates them in list order, so the inventory can be looped over
 * directly.
 */
package com.cyvavel.caloriecounter.core.billing.google

data class PurchaseInventory(
    val purchases: List<InternalPurchasedItem>,
) : Iterable<InternalPurchasedItem> {
    override fun iterator(): Iterator<InternalPurchasedItem> {
        return purchases.iterator()
    }

    override fun toString(): String {
        return "InternalPurchaseInventory(purchases=$purchases)"
    }
}
