package com.cyvavel.caloriecounter.core.billing

data class PurchasedInventory(
    val purchases: List<Purchase2>
): Iterable<Purchase2> {

    /**
     * Every in-app product the app sells is consumed once bought, so each one held here is still
     * to be consumed.
     */
    val consumablePurchases: List<Purchase2>
        get() = purchases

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
