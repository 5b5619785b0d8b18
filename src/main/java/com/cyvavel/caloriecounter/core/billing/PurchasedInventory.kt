package com.cyvavel.caloriecounter.core.billing

data class PurchasedInventory(
    val purchases: List<Purchase2>
): Iterable<Purchase2> {

    override fun iterator(): Iterator<Purchase2> {
        return purchases.iterator()
    }

    companion object {
        /**
         * One shared instance; listOf() gives a read-only list.
         */
        val Empty =
            PurchasedInventory(
                listOf()
            )
    }
}
