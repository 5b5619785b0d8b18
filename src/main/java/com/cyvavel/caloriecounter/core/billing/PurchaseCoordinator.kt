/*
 * Runs the app's subscription billing: it builds an inventory of purchasable subscriptions,
 * verifies and acknowledges purchases, and turns premium access on or off. Inventory loading
 * merges catalog SKU definitions, promo offers and the purchase history, queries the billing
 * client for details, and caches the result in subscriptionInventory. determineProductType reads
 * that cache first, and startSubscriptionPurchase needs it, so a successful
 * loadSubscriptionInventory call must come before any purchase can start. Every purchase path ends
 * in handlePurchasedSubscription or revokePremiumAccess. Those two methods, plus
 * refreshInventories, keep premiumStatus and the "premiumDialogDisplay" preference in step.
 */
package com.cyvavel.caloriecounter.core.billing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.fragment.app.FragmentActivity
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.cyvavel.caloriecounter.AppContext
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.promo.BackendPromoOffersApi
import com.cyvavel.caloriecounter.core.billing.catalog.AppProductType
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.google.GoogleBillingRepository
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.persistance.sql.billing.PersistentPurchaseRepository
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.billing.inventory.BillingAggregateInventory
import app.billing.inventory.ExistingSubscriptionInfo
import app.billing.inventory.ProductSkuInfo
import app.billing.inventory.Sku
import app.billing.inventory.SkuCatalog
import app.util.AppUtils.Companion.logDebug
import app.util.AppUtils.Companion.logWarning
import billing.promo.PromoSubscriptionInventory
import account.PremiumStatus
import kotlin.math.abs

/**
 * platformType only picks which SkuCatalog duration list loadFullSubscriptionInventory uses, and
 * Factory.create always passes GOOGLE. billingClient is public, so callers can reach the
 * repository directly.
 */
class PurchaseCoordinator(
    val platformType: BillingPlatformType,
    val billingClient: GoogleBillingRepository,
    private val premiumStatus: PremiumStatus,
    private val purchaseStore: PersistentPurchaseRepository,
    private val promoClient: BackendPromoOffersApi,
    private val context: Context
) {
    
    /**
     * Holds the inventory from the last loadSubscriptionInventory call that reached the billing
     * query. A BillingClientException resets it to null, but an early return for lack of network
     * leaves the old value in place.
     */
    private var subscriptionInventory: BillingAggregateInventory? = null
    
    companion object Factory {
        /**
         * The database repository and promo API are created once and stored on the application
         * objects, so later calls reuse them. The two !! operators throw NullPointerException if
         * the profile store or promo API is null at that point.
         */
        fun create(appInstance: CalorieApplication): PurchaseCoordinator {
            val context = appInstance.applicationContext
            val dataStore = appInstance.getDatabaseHelper()
            
            if (dataStore.billingRepository == null) {
                dataStore.billingRepository = PersistentPurchaseRepository(dataStore.database)
            }
            val billingRepo = dataStore.billingRepository!!
            
            val premiumStatus = appInstance.getProfileStore()
            
            if (appInstance.promoApi == null) {
                val apiClient = appInstance.getBackendClient()
                appInstance.promoApi = BackendPromoOffersApi(apiClient)
            }
            val promoClient = appInstance.promoApi
            
            // The detected platform is not used; Google billing is always set up
            BillingPlatformType.PlatformHelper.initialize(context)
            val repo = GoogleBillingRepository(context)
            
            return PurchaseCoordinator(
                BillingPlatformType.GOOGLE,
                repo,
                premiumStatus!!,
                billingRepo,
                promoClient!!,
                context
            )
        }
    }
    
    
    /**
     * A SKU in the cached inventory is resolved without a remote call. Otherwise the billing
     * client is queried for that single SKU id. Both paths apply !! to SubscDuration.fromSku, so a
     * SKU with no known duration throws NullPointerException instead of returning a type.
     */
    suspend fun determineProductType(sku: Sku): AppProductType {
        with(subscriptionInventory) {
            if (this != null) {
                if (availableSubscriptions.containsSku(sku)) {
                    return SubscDuration.fromSku(
                        availableSubscriptions.getBySku(sku).sku
                    )!!.productType
                }
            }
        }
        
        return SubscDuration.fromSku(
            billingClient.queryAvailableSubscriptions(Lists.newArrayList(sku.id))
                .getBySku(sku)
                .sku
        )!!.productType
    }
    
    /**
     * Returns the purchase only when verification, acknowledgement and the local write all
     * succeed. A failed verification also revokes premium. A BillingClientException during
     * acknowledgement returns absent but leaves premium status as it was.
     */
    suspend fun handlePurchasedSubscription(
        forSkuInfo: ProductSkuInfo,
        purchase: ConsumablePurchase
    ): Optional<ConsumablePurchase> {
        if (!billingClient.verifyPurchase(purchase)) {
            logWarning(
                PurchaseCoordinator::class,
                "Revoking premium access from user as the subscription $purchase could not be verified",
                null
            )
            revokePremiumAccess()
            return Optional.absent()
        }
        
        Logger.debugTagged(
            "Billing." + PurchaseCoordinator::class.simpleName,
            "Starting acknowledgement of ${purchase.sku}:${purchase.orderId}"
        )
        try {
            val ackResult = billingClient.acknowledgeSubscription(purchase)
            logDebug(this::class, "Successfully acknowledged subscription $purchase, acknowledgement: $ackResult")
            logDebug(PurchaseCoordinator::class, "Granting premium access to user")
            
            // The local record is written before premium is switched on. If the upsert throws,
            // premium stays off and the exception propagates, because only BillingClientException
            // is caught.
            val existing = ExistingSubscriptionInfo.ExistingSubscriptionFactory.fromPurchase(forSkuInfo, purchase)
            purchaseStore.upsert(existing)
            premiumStatus.setPremium(true)
            
            val preferences = context.getSharedPreferences(
                "com.example.caloriecounter",
                Context.MODE_PRIVATE
            )
            
            // This preferences file and key are also written by refreshInventories and
            // revokePremiumAccess: true when premium is granted, false when it is revoked.
            preferences.edit().putBoolean("premiumDialogDisplay", true).apply()
            
            return Optional.of(purchase)
            
        } catch (e: BillingClientException) {
            Logger.errorTagged(
                e,
                "Billing." + this::class.simpleName,
                "Could not acknowledge subscription $purchase"
            )
        }
        
        return Optional.absent()
    }
    
    /**
     * Only ConsumablePurchase instances are handled; any other purchase type is ignored. Each one
     * is processed in a global coroutine because the callback cannot suspend while
     * determineProductType and handlePurchasedSubscription do. The Optional that results is
     * discarded.
     */
    fun listenForOfflineSubscriptions() {
        billingClient.listenForOfflinePurchase { pi ->
            if (pi is ConsumablePurchase) {
                AppContext.runGlobalCoroutine {
                    val sku = pi.sku
                    val details = ProductSkuInfo(sku, determineProductType(sku))
                    handlePurchasedSubscription(details, pi)
                }
            }
        }
    }
    
    /**
     * Loads promo offers, history and the platform's SKU definitions, then delegates to
     * loadSubscriptionInventory. Offline, the offers fall back to
     * PromoSubscriptionInventory.instance. The delegated call performs the same network check and
     * returns absent, so offline this whole call yields absent without touching the cache.
     */
    suspend fun loadFullSubscriptionInventory(): Optional<BillingAggregateInventory> {
        try {
            val connectivity =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            
            val activeNetwork = connectivity.activeNetwork
            val capabilities = activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
            
            // Without a network connection the promo offers are not queried
            val offerInventory = if (activeNetwork == null || capabilities == null
                || !capabilities.run {
                    // A network counts as usable only if it reports a Wi-Fi, cellular or Ethernet
                    // transport.
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            ) {
                PromoSubscriptionInventory.instance
            } else {
                promoClient.queryPromoSubscriptionSkus()
            }
            
            // This query sits inside the try, so a BillingClientException here skips
            // loadSubscriptionInventory entirely and leaves the cache unchanged.
            val history = billingClient.querySubscriptionHistory()
            val definitions = when (platformType) {
                BillingPlatformType.GOOGLE -> SkuCatalog.googleSkuDurations
                BillingPlatformType.HUAWEI -> SkuCatalog.huaweiSkuDurations
            }
            return loadSubscriptionInventory(definitions, offerInventory, history)
            
        } catch (e: BillingClientException) {
            Logger.errorTagged(
                e,
                "Billing." + this::class.simpleName,
                "Could not load full subscription inventory"
            )
        }
        
        return Optional.absent()
    }
    
    /**
     * Fills the shared cache that startSubscriptionPurchase and determineProductType depend on. It
     * has three outcomes: offline returns absent with the cache untouched; success replaces the
     * cache; a billing error clears it.
     */
    suspend fun loadSubscriptionInventory(
        definitions: List<Pair<Sku, SubscDuration>>,
        offersInventory: PromoSubscriptionInventory,
        inventoryHistory: PurchaseInventory
    ): Optional<BillingAggregateInventory> {
        try {
            val connectivity =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            
            val activeNetwork = connectivity.activeNetwork
            val capabilities = activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
            
            if (activeNetwork == null || capabilities == null
                || !capabilities.run {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            ) {
                return Optional.absent()
            }
            
            // SKUs from the definitions, the history and the offers are merged into one set, and
            // only their ids go to the billing query.
            val skuIds = BillingAggregateInventory.SkuSetBuilder.combineSkus(
                definitions, inventoryHistory, offersInventory
            ).map { it.id }
            
            val availableSubscriptions = billingClient.queryAvailableSubscriptions(skuIds)
            
            // The cached inventory keeps the offers and history alongside the queried details, so
            // later lookups see all three sources.
            subscriptionInventory = BillingAggregateInventory(
                availableSubscriptions, offersInventory, inventoryHistory
            )
            return Optional.of(subscriptionInventory!!)
            
        } catch (e: BillingClientException) {
            Logger.errorTagged(
                e,
                "Billing." + this::class.simpleName,
                "Could not load full subscription inventory"
            )
        }
        
        subscriptionInventory = null
        return Optional.absent()
    }
    
    /**
     * Premium is granted only when the acknowledged subscription history has at least one purchase
     * and every purchase passes verification. An empty history or any unverified purchase revokes
     * it, and a failed refresh leaves it unchanged. The product refresh afterwards only logs.
     * onDone runs after both steps, whatever their outcome.
     */
    suspend fun refreshInventories(onDone: () -> Unit) {
        Logger.debugTagged("Billing." + PurchaseCoordinator::class.simpleName, "Refreshing inventory")
        
        refreshSubscriptionInventory().run {
            if (isPresent) {
                val inventoryHistory = get()
                if (inventoryHistory.purchases.isNotEmpty()) {
                    // For example, with three purchases where one fails verification, notVerified
                    // has size 1 and access is revoked below.
                    val notVerified = inventoryHistory.filter { !billingClient.verifyPurchase(it) }
                    if (notVerified.isNotEmpty()) {
                        logWarning(
                            PurchaseCoordinator::class,
                            "Found ${notVerified.size} that couldn't be verified. " +
                                "Skus: ${notVerified.map { "(${it.sku} ${it.orderId})" }}",
                            null
                        )
                    }
                    
                    if (notVerified.isEmpty()) {
                        Logger.debugTagged(
                            "Billing." + PurchaseCoordinator::class.simpleName,
                            "Granting premium access to user"
                        )
                        // The dialog flag is set only on the switch from non-premium to premium,
                        // so an already-premium user's stored flag is not rewritten.
                        if (!premiumStatus.premiumValue) {
                            val preferences = context.getSharedPreferences(
                                "com.example.caloriecounter",
                                Context.MODE_PRIVATE
                            )
                            preferences.edit().putBoolean("premiumDialogDisplay", true).apply()
                        }
                        premiumStatus.setPremium(true)
                    } else {
                        Logger.debugTagged(
                            "Billing." + this@PurchaseCoordinator::class.simpleName,
                            "Revoking premium access from user"
                        )
                        
                        revokePremiumAccess()
                    }
                } else {
                    Logger.debugTagged(
                        "Billing." + this@PurchaseCoordinator::class.simpleName,
                        "Revoking premium access from user"
                    )
                    revokePremiumAccess()
                }
                Logger.debugTagged(
                    "Billing." + this@PurchaseCoordinator::class.simpleName,
                    "Subscriptions have been refreshed"
                )
            } else {
                logWarning(this@PurchaseCoordinator::class, "Failed to refresh subscription inventory", null)
            }
        }
        
        refreshProductInventory().run {
            if (isPresent) {
                Logger.debugTagged(
                    "Billing." + this@PurchaseCoordinator::class.simpleName,
                    "Products have been refreshed"
                )
            } else {
                logWarning(this@PurchaseCoordinator::class, "Failed to refresh product inventory", null)
            }
        }
        
        onDone()
    }
    
    /**
     * Unconsumed product purchases are consumed and acknowledged. The outcome is judged only by
     * comparing consumablePurchases counts before and after. For example, 3 before and 1 after
     * gives a difference of 2 and returns absent, while equal counts return the new inventory.
     * With no purchases, the queried inventory is returned as is.
     */
    suspend fun refreshProductInventory(): Optional<PurchasedInventory> {
        Logger.debugTagged("Billing." + PurchaseCoordinator::class.simpleName, "Refreshing product inventory")
        val purchasedInventory = try {
            billingClient.queryProductHistory()
        } catch (e: BillingClientException) {
            logWarning(this::class, "Failed querying product history", e)
            return Optional.absent()
        }
        
        try {
            if (purchasedInventory.purchases.isNotEmpty()) {
                logWarning(
                    this::class,
                    "Product inventory contains ${purchasedInventory.consumablePurchases.size} " +
                        "unconsumed products, starting consumption",
                    null
                )
                val billingInventory = billingClient.consumeAndAcknowledgeAll(purchasedInventory)
                
                if (billingInventory.consumablePurchases.size != purchasedInventory.consumablePurchases.size) {
                    
                    val difference = abs(billingInventory.consumablePurchases.size -
                        purchasedInventory.consumablePurchases.size)
                    logWarning(this::class, "Could not consume all purchased products, there are $difference", null)
                    return Optional.absent()
                }
                
                return Optional.of(billingInventory)
            }
            
            return Optional.of(purchasedInventory)
            
        } catch (e: BillingClientException) {
            logWarning(this::class, "Failed to consume all purchased products", e)
            return Optional.absent()
        }
    }
    
    /**
     * Purchases whose isCompleted is false are acknowledged in one batch. For example, 4 purchases
     * with 1 incomplete means a single acknowledgement. On success the inventory from before
     * acknowledgement is returned, not the acknowledgement result; on failure the method returns
     * absent.
     */
    suspend fun refreshSubscriptionInventory(): Optional<PurchaseInventory> {
        Logger.debugTagged("Billing." + PurchaseCoordinator::class.simpleName, "Refreshing subscription inventory")
        val purchaseInventory = try {
            billingClient.querySubscriptionHistory()
        } catch (e: BillingClientException) {
            logWarning(this::class, "Failed to retrieve subscription history", e)
            return Optional.absent()
        }
        
        // If the history is empty or every purchase is already completed, no acknowledgement call
        // is made.
        val notAcknowledged = purchaseInventory.purchases.filter { !it.isCompleted }
        if (notAcknowledged.isEmpty()) {
            return Optional.of(purchaseInventory)
        }
        
        logWarning(
            this::class,
            "There are ${notAcknowledged.size} subscriptions that are NOT acknowledged. " +
                "Will acknowledge them.",
            null
        )
        
        try {
            val result = billingClient.acknowledgeAllSubscriptions(notAcknowledged)
            Logger.debugTagged(
                "Billing." + this::class.simpleName,
                "Successfully acknowledged ${result.size} subscriptions"
            )
            return Optional.of(purchaseInventory)
        } catch (e: BillingClientException) {
            logWarning(this::class, "Failed to acknowledged ${notAcknowledged.size} subscriptions", e)
        }
        
        return Optional.absent()
    }
    
    
    /**
     * Both premium status and the dialog flag are cleared. This is called when verification fails
     * and when refreshInventories finds an empty or unverified history.
     */
    fun revokePremiumAccess() {
        premiumStatus.setPremium(false)
        
        val preferences = context.getSharedPreferences(
            "com.example.caloriecounter",
            Context.MODE_PRIVATE
        )
        
        preferences.edit().putBoolean("premiumDialogDisplay", false).apply()
        
    }
    
    /**
     * Requires a cached inventory that contains the requested SKU; otherwise it logs and returns
     * absent without launching anything. The purchase returned by the launch flow goes straight to
     * handlePurchasedSubscription. The result is that method's Optional, or absent on a billing
     * error.
     */
    suspend fun startSubscriptionPurchase(
        activity: FragmentActivity,
        skuInfo: ProductSkuInfo
    ): Optional<*> {
        val inventory = subscriptionInventory
        if (inventory == null) {
            Logger.debugTagged(
                "Billing." + PurchaseCoordinator::class.simpleName,
                "Attempting to start purchase when there are no available products"
            )
            return Optional.absent<Any>()
        }
        
        val sku = skuInfo.sku
        if (!inventory.availableSubscriptions.containsSku(sku)) {
            Logger.debugTagged(
                "Billing." + PurchaseCoordinator::class.simpleName,
                "Attempting to purchase $sku when there is no such available in inventory:" +
                    " $subscriptionInventory"
            )
            return Optional.absent<Any>()
        }
        
        try {
            return handlePurchasedSubscription(
                skuInfo,
                billingClient.launchSubscriptionPurchase(
                    activity, subscriptionInventory!!.availableSubscriptions.getBySku(sku)
                )
            )
        } catch (e: BillingClientException) {
            Logger.errorTagged(
                e,
                "Billing." + this::class.simpleName,
                "Failed to launch subscription purchase for sku ${skuInfo.sku}"
            )
        }
        
        return Optional.absent<Any>()
    }
}
