/*
 * Bridges a Play Billing consume callback into a suspended coroutine. The three untyped slots
 * carry the billing client, the purchased product and the waiting continuation. When
 * onConsumeResponse fires, it logs the outcome under the client's class name and resumes that
 * continuation, either with the product or with a GoogleBillingClientException.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.cyvavel.caloriecounter.core.billing.google.GoogleBillingClientException
import com.cyvavel.caloriecounter.core.billing.google.GooglePurchaseInfo
import com.cyvavel.caloriecounter.core.billing.google.GooglePurchasedProduct
import com.cyvavel.caloriecounter.core.billing.google.isSuccess
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import app.util.AppUtils.Companion.logWarning

/**
 * Holds three values whose meaning depends on which callback role this instance serves.
 */
class ConsumeAckCallback : ConsumeResponseListener {
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    /**
     * Slot order matters: onConsumeResponse casts first to BillingClient, second to
     * GooglePurchasedProduct and third to Continuation, so a null or misplaced slot throws at the
     * cast.
     */
    constructor(first: Any?, second: Any?, third: Any?) {
        this.first = first
        this.second = second
        this.third = third
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // The purchaseToken argument is not read; success is judged only by isSuccess on the
        // billing result.
        val success = isSuccess(billingResult)
        val continuation = third as Continuation<GooglePurchasedProduct>
        val delegate = first as BillingClient
        val product = second as GooglePurchasedProduct
        if (success) {
            Logger.debugTagged(
                    "Billing.${delegate::class.simpleName}",
                    "Successfully consumed and acknowledged ${GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(product)}"
            )
            continuation.resume(product)
        } else {
            logWarning(
                    delegate::class,
                    "Failed consuming and acknowledging ${GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(product)}",
                    null
            )
            // The suspended caller then throws this exception at its suspension point instead of
            // receiving the product.
            continuation.resumeWithException(
                    GoogleBillingClientException("Failed consuming and acknowledging " + GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(product))
            )
        }
    }

    constructor()
}
