/*
 * Routes Play Billing purchase updates to one of three destinations under a single lock. An update
 * goes to a one-shot live listener if one is set, otherwise to a persistent offline listener, and
 * otherwise it is queued. Setting the offline listener drains the queue in arrival order, so
 * updates that arrived before registration are not lost. A live listener can only be registered
 * while no purchase flow is pending, and any incoming update ends the pending flow.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.android.billingclient.api.PurchasesUpdatedListener
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock

class BufferedPurchaseUpdateListener : PurchasesUpdatedListener {

    /**
     * Guards both listeners, the flow flag and queue draining. Being reentrant, it lets a callback
     * invoked inside runLocked call back into the setters on the same thread without deadlocking.
     */
    private val lock = ReentrantLock()
    /**
     * Set when a live listener is registered, and cleared by every incoming update, whichever
     * branch handled it.
     */
    private var purchaseFlowInProgress = false
    /**
     * One-shot: cleared after its first delivery, so later updates fall through to the offline
     * listener or the queue.
     */
    private var liveFlowListener: ((BillingResult, List<Purchase>?) -> Unit)? = null
    /**
     * Persistent: stays until replaced by another setOfflinePurchaseFlowListener call.
     */
    private var offlineFlowListener: ((BillingResult, List<Purchase>?) -> Unit)? = null
    /**
     * Holds updates that arrived with no listener set, oldest first.
     */
    private val pendingPurchaseUpdates: ConcurrentLinkedQueue<Pair<BillingResult, List<Purchase>?>> =
        ConcurrentLinkedQueue()

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: List<Purchase>?,
    ) {
        runLocked {
            if (liveFlowListener != null) {
                try {
                    Logger.debugTagged(
                        "Billing.${BufferedPurchaseUpdateListener::class.simpleName}",
                        "Handle livePurchaseFlowUpdate",
                    )
                    liveFlowListener!!.invoke(billingResult, purchaseList)
                } finally {
                    // The finally block clears the listener even if it throws, so it is never
                    // invoked twice.
                    liveFlowListener = null
                }
            } else if (offlineFlowListener != null) {
                Logger.debugTagged(
                    "Billing.${BufferedPurchaseUpdateListener::class.simpleName}",
                    "Handle offlinePurchaseFlowUpdate",
                )
                offlineFlowListener!!.invoke(billingResult, purchaseList)
            } else {
                Logger.debugTagged(
                    "Billing.${BufferedPurchaseUpdateListener::class.simpleName}",
                    "Buffering purchaseFlowUpdate with code: ${billingResult.responseCode} as there is no listener set to be notified",
                )
                pendingPurchaseUpdates.add(Pair(billingResult, purchaseList))
            }
            // Clearing here, after any branch, is what allows the next
            // setOneTimeLivePurchaseFlowListener call to succeed.
            purchaseFlowInProgress = false
        }
    }

    internal fun setOfflinePurchaseFlowListener(callback: (BillingResult, List<Purchase>?) -> Unit) {
        runLocked {
            offlineFlowListener = callback
            // Iterate until pending purchase updates are cleared
            do {
                val pendingPurchaseUpdate = pendingPurchaseUpdates.poll()
                if (pendingPurchaseUpdate != null) {
                    offlineFlowListener!!.invoke(
                        pendingPurchaseUpdate.first,
                        pendingPurchaseUpdate.second,
                    )
                }
            } while (null != pendingPurchaseUpdate)
        }
    }

    internal fun setOneTimeLivePurchaseFlowListener(callback: (BillingResult, List<Purchase>?) -> Unit) {
        runLocked {
            // A second registration before an update arrives throws, rather than silently
            // replacing the waiting callback.
            if (purchaseFlowInProgress) {
                throw IllegalStateException(
                    "PurchaseFlowCallback has already been set." +
                        " A second callback is not permitted until the purchase flow completes.",
                )
            }
            purchaseFlowInProgress = true
            liveFlowListener = callback
        }
    }

    /**
     * Every read and write of the listener state goes through here, so updates and registrations
     * never interleave.
     */
    fun runLocked(block: () -> Unit) {
        try {
            lock.lock()
            block()
        } finally {
            lock.unlock()
        }
    }
}
