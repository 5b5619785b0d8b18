package app.billing

import android.content.Context
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.cyvavel.caloriecounter.core.billing.google.GoogleBillingClientException
import com.cyvavel.caloriecounter.core.billing.google.GooglePurchaseInfo
import com.cyvavel.caloriecounter.core.billing.google.GooglePurchasedProduct
import com.cyvavel.caloriecounter.core.billing.google.isSuccess
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import component.Component
import di.Provider2
import java.util.concurrent.ScheduledFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import logging.logWarning
import pending.PendingRegistry
import util.BillingClientDelegate

/**
 * Holds three values whose meaning depends on which callback role this instance serves.
 */
class ConsumeAckCallback : Provider2, OnCompleteListener<Any?> {
    /**
     * The slots are filled by role. For onConsumeResponse they hold the delegate, the product and
     * the continuation. For get they hold three Provider2 instances. For onComplete they hold the
     * registry, the key and the future.
     */
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    constructor(first: Any?, second: Any?, third: Any?) {
        this.first = first
        this.second = second
        this.third = third
    }

    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val success = isSuccess(billingResult)
        // These casts are unchecked. The wrong role's values fail here, or later when the
        // continuation is resumed.
        val continuation = third as Continuation<GooglePurchasedProduct>
        val delegate = first as BillingClientDelegate
        val product = second as GooglePurchasedProduct
        if (success) {
            Logger.debugTagged(
                    "Billing.${delegate::class.simpleName}",
                    "Successfully consumed and acknowledged ${GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(product)}"
            )
            // Each call resumes the suspended caller once, either with the product or with the
            // exception below.
            continuation.resume(product)
        } else {
            logWarning(
                    delegate::class,
                    "Failed consuming and acknowledging ${GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(product)}",
                    null
            )
            continuation.resumeWithException(
                    GoogleBillingClientException("Failed consuming and acknowledging " + GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(product))
            )
        }
    }

    override fun get(): Any {
        // Each slot is resolved through its own provider at call time, so get builds a fresh
        // ComponentContext on every call.
        val context = (first as Provider2).get() as Context
        val primary = (second as Provider2).get() as Component
        val secondary = (third as Provider2).get() as Component
        return ComponentContext(context, primary, secondary)
    }

    override fun onComplete(task: Task<Any?>) {
        val registry = first as PendingRegistry
        val key = second as String
        val scheduledFuture = third as ScheduledFuture<*>
        // Locks the shared map so that this removal does not race other threads using
        // pendingEntries.
        synchronized(registry.pendingEntries) {
            registry.pendingEntries.remove(key)
        }
        // Passing false means a scheduled task that is already running is not interrupted.
        scheduledFuture.cancel(false)
    }

    /**
     * Leaves all three slots null, so every role method fails on its first cast until the slots
     * are assigned.
     */
    constructor()
}
