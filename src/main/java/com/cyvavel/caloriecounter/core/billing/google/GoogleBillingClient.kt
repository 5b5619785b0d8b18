/*
 * Wraps the Play Billing client so that connecting, looking up subscriptions, reading owned
 * purchases, running a subscription purchase and acknowledging can be awaited from coroutines.
 * Connection goes through GoogleBillingConnector, which the inherited connect(BillingConnector)
 * drives and which re-runs that same connect up to twice after a drop. The query methods hand
 * their continuation to a callback object (PendingQuery or QueryHistoryCallback) together with a
 * mapper into the app's inventory types. Purchase results arrive through the shared
 * BufferedPurchaseUpdateListener: launchSubscriptionPurchase sets a one-time listener before
 * starting the flow, while listenForOfflinePurchase sets a standing one.
 */
package com.cyvavel.caloriecounter.core.billing.google

import android.app.Activity
import app.billing2.PendingQuery
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.cyvavel.caloriecounter.core.billing.AvailableSubscriptionInventory
import com.cyvavel.caloriecounter.core.billing.Purchase2
import com.cyvavel.caloriecounter.core.billing.PurchaseInventory
import com.cyvavel.caloriecounter.core.billing.PurchasedInventory
import com.cyvavel.caloriecounter.core.billing.common.AbstractBillingClient
import com.cyvavel.caloriecounter.core.billing.common.BillingConnector
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import app.util.AppUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The billingClient is public and is the same instance the connector starts and every query uses.
 */
class GoogleBillingClient(
    val billingClient: BillingClient,
    private val purchaseUpdateListener: BufferedPurchaseUpdateListener
) : AbstractBillingClient() {

    override fun isConnected(): Boolean =
        billingClient.isReady
    override fun isDisconnected(): Boolean =
        billingClient.isReady.not()

    /**
     * The retry lambda receives the connector itself, so each reconnect reuses one
     * GoogleBillingConnector and keeps its attempt count and its saved disconnect signal.
     */
    fun connect() {
        // called by the connector after a disconnection when it is possible to reconnect again
        val retry: (BillingConnector) -> Unit = { connector -> connect(connector) }
        connect(GoogleBillingConnector(billingClient, retry))
    }

    class GoogleBillingConnector(
        private val internalClient: BillingClient,
        private val reconnectCallback: (BillingConnector) -> Unit
    ) : BillingConnector {
        /**
         * Counts reconnects made from retryOnDisconnectSignal; nothing in this class sets it back
         * to zero, so the limit of two covers the connector's whole life.
         */
        private var reconnectAttempts = 0
        private lateinit var retryOnDisconnectSignal: suspend () -> Unit
        private lateinit var originalDisconnectSignal: suspend () -> Unit
        private var firstConnection = true

        override suspend fun connect(onDisconnect: suspend () -> Unit): Boolean {
            // Only the first call keeps its onDisconnect; the onDisconnect passed on later calls
            // that come through reconnectCallback is not stored.
            if (firstConnection) {
                originalDisconnectSignal = onDisconnect
                firstConnection = false
                // Traced: the first drop sees 0, waits 500 ms, sets 1 and reconnects; the second
                // drop sees 1 and sets 2; the third drop sees 2 and calls the original signal
                // instead.
                retryOnDisconnectSignal = {
                    if (reconnectAttempts >= 2) {
                        AppUtils.logWarning(
                            GoogleBillingConnector::class,
                            "Giving up reconnection after $reconnectAttempts times",
                            null
                        )
                        originalDisconnectSignal()
                    } else {
                        AppUtils.logWarning(
                            GoogleBillingConnector::class,
                            "Will try to reconnect for $reconnectAttempts time",
                            null
                        )
                        delay(500)
                        reconnectAttempts++
                        reconnectCallback(this)
                    }
                }
            }
            val retry = retryOnDisconnectSignal
            // Suspends until setup finishes and returns true only for a successful setup; a failed
            // setup gives false rather than an exception.
            return suspendCancellableCoroutine { continuation ->
                // for 2 times we will do best effort to reconnect if we get disconnected from billing
                internalClient.startConnection(object : BillingClientStateListener {

                    override fun onBillingSetupFinished(responseCode: BillingResult) {
                        // A setup result that arrives after the coroutine was cancelled or already
                        // resumed is only logged, because resuming a continuation twice throws
                        // IllegalStateException.
                        if (continuation.isActive) {
                            if (!isSuccess(responseCode)) {
                                val message = "Client was not able to connect, response code was: ${responseCode.responseCode} message ${responseCode.debugMessage}"
                                Logger.errorFormattedTagged("Billing." + GoogleBillingConnector::class.simpleName, message)
                            }

                            continuation.resume(isSuccess(responseCode))
                        } else {
                            AppUtils.logWarning(
                                GoogleBillingConnector::class,
                                "Received billing result ${responseCode.responseCode} ${responseCode.debugMessage} when continuation is not active. Will ignore it",
                                null
                            )
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        Logger.errorFormattedTagged(
                            "Billing." + GoogleBillingConnector::class.simpleName,
                            "Client was disconnected from billing service"
                        )
                        // The disconnect callback is not a suspend function, so runBlocking holds
                        // the delivering thread for the 500 ms delay and the reconnect call.
                        runBlocking { retry() }
                    }
                })
            }
        }
    }

    /**
     * Builds one SUBS product entry per sku; PendingQuery gets the continuation and a mapper that
     * wraps each returned details entry in GoogleAvailableSubscription.
     */
    suspend fun queryAvailableSubscriptions(skus: List<String>): AvailableSubscriptionInventory = suspendCoroutine { cont ->

        val callback = PendingQuery(
            billingClient,
            { subscriptionDetails ->
                AvailableSubscriptionInventory(subscriptionDetails.map { GoogleAvailableSubscription(it) })
            },
            cont,
            skus
        )
        billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(
                skus.map {
                    QueryProductDetailsParams.Product.newBuilder().setProductType(BillingClient.ProductType.SUBS).setProductId(it).build()
                }
            ).build(),
            callback
        )
    }

    /**
     * Reads owned subscriptions; QueryHistoryCallback gets the continuation and a mapper that
     * wraps each purchase's originalPurchase in GooglePurchasedSubscription.
     */
    suspend fun querySubscriptionHistory(): PurchaseInventory = suspendCoroutine { cont ->

        val onQueryCallback = QueryHistoryCallback(
            billingClient,
            BillingClient.SkuType.SUBS,
            { inventory -> PurchaseInventory(inventory.purchases.map { GooglePurchasedSubscription(it.originalPurchase) }) },
            cont
        )
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, onQueryCallback)
    }

    /**
     * Same path as querySubscriptionHistory but for INAPP purchases, each mapped to
     * GooglePurchasedProduct.
     */
    suspend fun queryProductHistory(): PurchasedInventory = suspendCoroutine { cont ->

        val onQueryCallback = QueryHistoryCallback(
            billingClient,
            BillingClient.SkuType.INAPP,
            { inventory -> PurchasedInventory(inventory.purchases.map { GooglePurchasedProduct(it.originalPurchase) }) },
            cont
        )
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, onQueryCallback)
    }

    /**
     * Launches subscription purchase and waits until its complete
     */
    suspend fun launchSubscriptionPurchase(activity: Activity, product: GoogleAvailableSubscription): GooglePurchasedSubscription = suspendCoroutine { cont ->

        purchaseUpdateListener.setOneTimeLivePurchaseFlowListener { billingResult, purchases ->
            if (isSuccess(billingResult).not() || purchases == null) {
                // A failed result or a null purchase list ends the wait with
                // GoogleBillingClientException.
                val message = "Resulting purchase from purchase flow was failed for product $product. Billing result: $billingResult"
                Logger.errorFormattedTagged("Billing." + this::class.simpleName, message)
                cont.resumeWithException(GoogleBillingClientException(message))
            } else {
                // Matches by product id, so a success update for another product leaves the
                // coroutine suspended rather than resuming it.
                val purchase = purchases.firstOrNull { it.products.contains(product.sku.id) }
                if (purchase != null) {
                    Logger.debugTagged("Billing." + this::class.simpleName, "Received a notification for successfully purchased item ${product.sku}")
                    cont.resume(GooglePurchasedSubscription(purchase))
                } else {
                    // Collects every product id in the update only for the log message.
                    val receivedSkus = arrayListOf<String>().also { list -> purchases.forEach { list.addAll(it.products) } }
                    val message = "Received notification for purchased item that is not anticipated. Waiting for ${product.sku} while notification was for $receivedSkus. Will continue to wait."
                    Logger.errorFormattedTagged("Billing." + this::class.simpleName, message)
                }
            }
        }
        // Buys the offer chosen by getCheapestOffer; if the details have no subscription offers,
        // the !! throws NullPointerException before any flow is launched.
        val offerToken = product.details.subscriptionOfferDetails!!.getCheapestOffer().offerToken
        val billingParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product.details)
                    .setOfferToken(offerToken)
                    .build()
            )
        ).build()
        // The listener was set before this call, so an update delivered while the flow starts is
        // already caught.
        val response = billingClient.launchBillingFlow(activity, billingParams)
        // A failed launch resumes at once with an exception; a successful launch leaves the
        // coroutine suspended until the listener above resumes it.
        if (isSuccess(response).not()) {
            val message = "Received a failed response from launching purchase flow, responseCode=${response.responseCode}, message=${response.debugMessage}, product=$product"
            Logger.errorFormattedTagged("Billing." + GoogleBillingClient::class.simpleName, message)
            cont.resumeWithException(GoogleBillingClientException(message))
        } else {
            val message = "Response from launching purchase flow is: ${response.responseCode}, message=${response.debugMessage}"
            Logger.debugTagged("Billing." + GoogleBillingClient::class.simpleName, message)
        }
    }

    /**
     * Will wait for offline purchases updates and made callback for each of them
     */
    fun listenForOfflinePurchase(callback: (Purchase2) -> Unit) {
        // Set as the standing listener for purchase updates outside a live flow; failed or null
        // updates are logged and dropped.
        val listener = listener@{ billingResult: BillingResult, purchases: List<Purchase>? ->
            if (isSuccess(billingResult).not() || purchases == null) {
                val message = "Received a failed offline purchase update $billingResult, list: $purchases. It will be ignored."
                Logger.errorFormattedTagged("Billing." + this::class.simpleName, message)
                return@listener
            }
            // Only the first purchase in the list is forwarded; an empty list makes first() throw
            // NoSuchElementException.
            val purchase = purchases.first()
            Logger.debugTagged("Billing." + this::class.simpleName, "Received a notification for successfully purchased offline item ${purchase.products}")

            // Subscription or product is chosen by whether the JSON built from
            // InternalPurchasedItem has an autoRenewing key, not by the product type.
            val json = InternalPurchasedItem(purchase).toJsonObject()
            if (json.has("autoRenewing")) {
                callback(GooglePurchasedSubscription(purchase))
            } else {
                callback(GooglePurchasedProduct(purchase))
            }
        }
        purchaseUpdateListener.setOfflinePurchaseFlowListener(listener)
    }

    /**
     * Acknowledging is delegated to the billingClient; acknowledgeAllSubscriptions below does the
     * same for a list.
     */
    suspend fun acknowledgeSubscription(value: GooglePurchasedSubscription) =
        billingClient.acknowledgeSubscription(value)

    suspend fun acknowledgeAllSubscriptions(subscriptions: List<GooglePurchasedSubscription>) =
        billingClient.acknowledgeAllSubscriptions(subscriptions)

    /**
     * Products go through consumeAndAcknowledgeAllProducts on the billingClient, while
     * subscriptions above are only acknowledged.
     */
    suspend fun consumeAndAcknowledgeAll(inventory: PurchasedInventory) =
        billingClient.consumeAndAcknowledgeAllProducts(inventory)

}
