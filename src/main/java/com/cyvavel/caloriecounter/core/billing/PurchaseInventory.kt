/*
 * Holds a list of purchases, iterable as is, with a filtered view of only the consumable ones and
 * a shared empty instance.
 */
package com.cyvavel.caloriecounter.core.billing

data class PurchaseInventory(
    val purchases: List<ConsumablePurchase>
) : Iterable<ConsumablePurchase> {

    fun consumablePurchases(): List<ConsumablePurchase> {
        return purchases.filter { it.isConsumable }
    }

    override fun iterator(): Iterator<ConsumablePurchase> {
        return purchases.iterator()
    }

    companion object {
        val Empty = PurchaseInventory(
            listOf()
        )
    }
}
