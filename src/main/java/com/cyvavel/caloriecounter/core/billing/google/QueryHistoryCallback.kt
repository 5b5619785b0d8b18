package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Turns the callback-style history query into a coroutine result. Each instance must get only one
 * response, because resuming the same continuation a second time throws.
 */
class QueryHistoryCallback<T>(
    private val billingClient: v1.c_2,
    private val skuType: String,
    private val mapper: (GooglePurchaseInventory) -> T,
    private val continuation: Continuation<T>
) {
    fun onPurchaseHistoryResponse(
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        if (billingResult.isSuccess) {
            val historyItems = purchases.map { GooglePurchaseHistoryItem(it) }
            val purchaseInventory = GooglePurchaseInventory(historyItems)
            Logger.debugTagged(
                "Billing.${billingClient::class.simpleName}",
                "Successfully retrieved ${getProductTypeLabel(1, skuType)} history of ${historyItems.size} items"
            )
            // The mapper runs before the resume. If it throws, the exception reaches the caller of
            // this method and the coroutine is never resumed.
            continuation.resume(mapper.invoke(purchaseInventory))
        } else {
            Logger.errorFormattedTagged(
                "Billing.${billingClient::class.simpleName}",
                "Failed retrieving subscription history for skuType: $skuType"
            )
            continuation.resumeWithException(
                GoogleBillingClientException("Failed retrieving subscription history for skuType: $skuType")
            )
        }
    }
}
