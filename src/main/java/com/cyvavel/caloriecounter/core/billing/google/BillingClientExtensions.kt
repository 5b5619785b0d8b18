/*
 * Kotlin helpers around the Play Billing client. Suspending wrappers acknowledge subscriptions and
 * consume one-time products, turning each billing callback into a resumed or failed coroutine.
 * Price pickers scan subscription offers and their pricing phases for the lowest micro-amount. The
 * bulk functions handle purchases one at a time in list order, so each waits for its billing
 * callback before the next request is sent. getProductTypeLabel only picks a singular or plural
 * noun for a product type.
 */
package com.cyvavel.caloriecounter.core.billing.google

import app.billing.ConsumeAckCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.cyvavel.caloriecounter.core.billing.PurchasedInventory
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.util.AppUtils.Companion.logWarning
import com.android.billingclient.api.ProductDetails.PricingPhases as PricingInfo
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails as PricingOffer
import com.android.billingclient.api.ProductDetails.PricingPhase
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * A count of exactly 1 gives the singular, and any other count, including 0, gives the plural.
 * Only the type string "subs" maps to subscription wording; every other type gets product wording,
 * so (2, "inapp") gives "products".
 */
fun getProductTypeLabel(
    productCount: Int,
    productType: String,
): String {
    return if (productCount == 1) {
        when (productType) {
            "subs" -> {
                "subscription"
            }
            else -> {
                "product"
            }
        }
    } else {
        when (productType) {
            "subs" -> {
                "subscriptions"
            }
            else -> {
                "products"
            }
        }
    }
}

/**
 * An empty list is returned as is, with no billing call. Otherwise subscriptions are acknowledged
 * one after another. If one acknowledgement fails, its exception escapes map, so later
 * subscriptions are not attempted and no partial list is returned.
 */
suspend fun BillingClient.acknowledgeAllSubscriptions(
    subscriptions: List<GooglePurchasedSubscription>,
): List<GooglePurchasedSubscription> {
    return when {
        subscriptions.isEmpty() -> {
            Logger.debugTagged(
                "Billing.${this::class.simpleName}",
                "The subscriptions are empty, there is nothing to acknowledge",
            )
            subscriptions
        }
        else -> subscriptions.map { sub -> acknowledgeSubscription(sub) }
    }
}

/**
 * Already completed subscriptions are returned without a billing call. Otherwise the coroutine
 * suspends until Play answers the acknowledge request for the purchase token. Success resumes with
 * the same subscription object, and any non-OK response code resumes with a
 * GoogleBillingClientException.
 */
suspend fun BillingClient.acknowledgeSubscription(
    subscription: GooglePurchasedSubscription,
): GooglePurchasedSubscription {
    return when {
        subscription.isCompleted -> {
            Logger.debugTagged(
                "Billing.${this::class.simpleName}",
                "Subscription ${subscription.sku} with orderId ${subscription.orderId} is already acknowledged",
            )
            subscription
        }
        else -> suspendCoroutine { cancellableContinuation ->
            val purchaseToken = subscription.originalPurchase.purchaseToken

            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().apply {
                setPurchaseToken(purchaseToken)
            }.build()

            acknowledgePurchase(
                acknowledgeParams,
                object : AcknowledgePurchaseResponseListener {
                    override
                    fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                        when {
                            isSuccess(billingResult) -> {
                                Logger.debugTagged(
                                    "Billing.${this@acknowledgeSubscription::class.simpleName}",
                                    "Successfully acknowledged subscription ${subscription.sku} with orderId ${subscription.orderId}",
                                )
                                cancellableContinuation.resume(subscription)
                            }
                            else -> {
                                logWarning(
                                    this@acknowledgeSubscription::class,
                                    "Failed acknowledging subscription ${subscription.sku} with orderId ${subscription.orderId}",
                                    null,
                                )
                                // The failure is both logged as a warning and thrown, so callers
                                // see it as an exception from this suspend call, with no retry.
                                cancellableContinuation.resumeWithException(
                                    GoogleBillingClientException(
                                        "Failed acknowledging subscription ${subscription.sku} with orderId ${subscription.orderId}"
                                    )
                                )
                            }
                        }
                    }
                },
            )
        }
    }
}

/**
 * Empty inventories are returned untouched. Every purchase must be a GooglePurchasedProduct, or
 * the cast throws. Results form a new inventory in the original order, and an exception from any
 * continuation stops the remaining products.
 */
suspend fun BillingClient.consumeAndAcknowledgeAllProducts(
    productInventory: PurchasedInventory,
): PurchasedInventory {
    return when {
        productInventory.purchases.isEmpty() -> {
            Logger.debugTagged(
                "Billing.${this::class.simpleName}",
                "The product inventory is empty, there is nothing to consume",
            )
            productInventory
        }
        else -> {
            val purchasesCopy = ArrayList(productInventory.purchases) // Iterate over a copy of the purchases

            purchasesCopy
                .map { purchase ->
                    val product = purchase as GooglePurchasedProduct
                    // The coroutine stays suspended until ConsumeAckCallback, which receives the
                    // client, the product and this continuation, resumes it. The value it resumes
                    // with becomes this entry in the new inventory.
                    suspendCoroutine<GooglePurchasedProduct> { cancellableContinuation ->
                        val purchaseToken = product.originalPurchase.purchaseToken

                        val consumeParams = ConsumeParams.newBuilder().apply {
                            setPurchaseToken(purchaseToken)
                        }.build()
                        consumeAsync(
                            consumeParams,
                            ConsumeAckCallback(this, product, cancellableContinuation),
                        )
                    }
                }
                .run { PurchasedInventory(purchases = this) }
        }
    }
}

/**
 * Offers are compared by the price of each one's cheapest phase, not its recurring price. With
 * offer A phases [0, 9990000] and offer B [4990000], A wins at 0. Strict less-than keeps the first
 * offer on ties. An empty list, or one whose prices are all Long.MAX_VALUE, leaves bestOffer null
 * and error throws IllegalStateException.
 */
fun List<PricingOffer>.getCheapestOffer(): PricingOffer {
    var bestOffer: PricingOffer? = null
    var bestPriceAmountMicros = Long.MAX_VALUE
    forEachIndexed { _, offer ->
        val priceAmountMicros = offer
            .pricingPhases
            .getCheapestPricingPhase()
            .priceAmountMicros
        if (priceAmountMicros < bestPriceAmountMicros) {
            bestPriceAmountMicros = priceAmountMicros
            bestOffer = offer
        }
    }
    return bestOffer.let { offer ->
        when (offer) {
            null ->error(
                "Couldn't find any offer out of list of offers, $this"
            )
            else -> offer
        }
    }
}

/**
 * This is a linear scan for the lowest priceAmountMicros that keeps the earliest phase on ties;
 * for example, phases 0 and 9990000 give the 0 phase. An empty phase list throws
 * IllegalStateException, which escapes getCheapestOffer too.
 */
fun PricingInfo.getCheapestPricingPhase(): PricingPhase {
    var bestPricingPhase: PricingPhase? = null
    var bestPriceAmountMicros = Long.MAX_VALUE
    pricingPhaseList.forEachIndexed { _, pricingPhase ->
        if (pricingPhase.priceAmountMicros < bestPriceAmountMicros) {
            bestPriceAmountMicros = pricingPhase.priceAmountMicros
            bestPricingPhase = pricingPhase
        }
    }
    return bestPricingPhase.let { phase ->
        when (phase) {
            null -> error(
                "Couldn't find any price out of " +
                    "PricingPhases.size=${pricingPhaseList.size}, " +
                    "PricingPhases=$this"
            )
            else -> phase
        }
    }
}

fun isSuccess(billingResult: BillingResult): Boolean {
    // 0 is the OK response code
    return billingResult.responseCode == 0
}
