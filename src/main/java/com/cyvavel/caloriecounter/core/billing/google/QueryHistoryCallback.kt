/*
 * Turns the callback from a purchases query into a coroutine result. Each returned Purchase is
 * wrapped as an InternalPurchasedItem and collected into a PurchaseInventory. The inventory is
 * passed through mapper, and the continuation resumes with the result. When isSuccess rejects the
 * BillingResult, the continuation resumes instead with a GoogleBillingClientException.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The continuation must be resumed exactly once. Each branch of onQueryPurchasesResponse resumes
 * it a single time.
 */
class QueryHistoryCallback<T>(
    private val billingClient: BillingClient,
    private val skuType: String,
    private val mapper: (PurchaseInventory) -> T,
    private val continuation: Continuation<T>
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        if (isSuccess(billingResult)) {
            val historyItems = purchases.map { InternalPurchasedItem(it) }
            val purchaseInventory = PurchaseInventory(historyItems)
            Logger.debugTagged(
                "Billing.${billingClient::class.simpleName}",
                "Successfully retrieved ${getProductTypeLabel(1, skuType)} history of ${historyItems.size} items"
            )
            // mapper runs on whatever thread delivers the callback, before the suspended caller
            // resumes.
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
