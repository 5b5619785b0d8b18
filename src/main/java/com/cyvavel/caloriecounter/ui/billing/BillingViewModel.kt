/*
 * Drives a billing screen by publishing subscription offers and state through LiveData fields.
 * loadAllSubscription loads the full inventory from the coordinator, keeps it in resolvedPromo,
 * and publishes the eligible offer plus the durations of products the user has purchased.
 * startResolvingPromoCode fetches promo SKUs from the backend, drops those matching an owned
 * duration, and asks the coordinator for an inventory of the platform's regular SKUs plus the
 * remaining promo SKUs, which then replaces the offer. startSubscriptionPurchase buys from
 * whatever offer is current, so a load must have published one first.
 */
package com.cyvavel.caloriecounter.ui.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.AppUtils
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.billing.ConsumablePurchase
import com.cyvavel.caloriecounter.core.billing.PurchaseCoordinator
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.billing.inventory.BillingAggregateInventory
import app.billing.inventory.EligibleSubscriptionMap
import app.billing.inventory.ProductSkuInfo
import app.billing.inventory.Sku
import app.billing.inventory.SkuCatalog
import kotlinx.coroutines.launch
import billing.promo.PromoSkuDetails
import billing.promo.PromoSubscriptionInventory
import util.filterByDuration

class BillingViewModel(
    val coordinator: PurchaseCoordinator, private val backendClient: BackendClient
) : ViewModel() {
    /**
     * Starts false, is cleared while a purchase flow runs, and becomes true once an offer is
     * published or a purchase returns nothing.
     */
    val subscriptionsLoaded = MutableLiveData<Boolean>()
    val offer: MutableLiveData<EligibleSubscriptionMap> =
        MutableLiveData<EligibleSubscriptionMap>()
    val availableDurations: MutableLiveData<Set<SubscDuration>> = MutableLiveData()
    val promoApplied: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The inventory the current offer came from. A full load sets it, and a successful promo
     * resolution replaces it. resolvePromoCode reads its purchases and available subscriptions.
     */
    var resolvedPromo: BillingAggregateInventory? = null

    init {
        subscriptionsLoaded.value = false
    }

    /**
     * Returns null when no inventory has been loaded yet, or when every promo SKU is filtered out.
     * Otherwise it returns whatever the coordinator yields.
     */
    private suspend fun resolvePromoCode(promocode: String): BillingAggregateInventory? {

        val promoInventory = fetchPromoSkuDetailsFromRemote(promocode)
        // Without a loaded inventory there are no purchases to check promos against, so the promo
        // is reported as not applied.
        val billingInventory = resolvedPromo ?: return null

        //excluding subscriptions which correspond to products the user has already purchased

        val promoInventoryList = ArrayList<PromoSkuDetails>()
        for (promo in promoInventory) {
            val promoDuration = promo.duration
            val filteredByDuration = billingInventory.availableSubscriptions.filterByDuration(
                promoDuration
            )

            // For example, a THREE_MONTHS promo is dropped if any purchased SKU equals the SKU of
            // any available three-month subscription.
            val userAlreadyEntitledToPromoProduct = billingInventory.purchasedSkus.any { purchase ->
                filteredByDuration.any { it.sku == purchase.sku }
            }

            if (!userAlreadyEntitledToPromoProduct) {
                promoInventoryList.add(promo)
            }
        }

        val promoArgs = ArrayList<Pair<Sku, SubscDuration>>()
        for (promo in promoInventoryList) {
            promoArgs.add(Pair(Sku(promo.sku, promo.billingPlatform), promo.duration))
        }

        if (promoArgs.isEmpty()) {
            return null
        }

        // The request lists the platform's regular SKU durations first and then the promo pairs,
        // so the returned inventory covers both.
        val billArgs = ArrayList<Pair<Sku, SubscDuration>>()
        val platform = coordinator.platformType
        billArgs.addAll(
            when (platform) {
                BillingPlatformType.GOOGLE -> SkuCatalog.googleSkuDurations
                BillingPlatformType.HUAWEI -> SkuCatalog.huaweiSkuDurations
            }
        )

        billArgs.addAll(promoArgs)

        // The unfiltered promo inventory and the user's purchases are passed along, and an absent
        // result becomes null.
        return coordinator.loadSubscriptionInventory(
            billArgs, promoInventory, billingInventory.purchasedSkus
        ).orNull()
    }

    /**
     * Never propagates a failure. A backend error or an exception is logged and yields an empty
     * inventory, which the caller's filtering turns into a null result.
     */
    private suspend fun fetchPromoSkuDetailsFromRemote(promocode: String): PromoSubscriptionInventory {
        val promoInventory = PromoSubscriptionInventory()
        try {
            val response = backendClient.getJson(
                "/app/v1/promocodes/$promocode", null,
                PromoCodeResolutionDTO::class.java
            )
            if (response.isSuccessful) {
                val dto = response.data!!
                for (subscriptionDto in dto.subscriptions) {

                    // Only 1, 3 and 6 months have a duration. A subscription with any other value,
                    // such as 12, is skipped.
                    val duration = when (subscriptionDto.durationMonths) {
                        1 -> SubscDuration.ONE_MONTH
                        3 -> SubscDuration.THREE_MONTHS
                        6 -> SubscDuration.SIX_MONTHS
                        else -> null
                    }
                    if (duration == null) {
                        continue
                    }

                    val promoSkuDetails = PromoSkuDetails(
                        subscriptionDto.sku, coordinator.platformType, subscriptionDto.imgUrl,
                        duration
                    )
                    promoInventory.addOffer(promoSkuDetails)
                }
            } else {
                val statusCode = response.statusCode
                val correlationId = response.correlationId
                val error = response.error.toString()
                Logger.errorFormatted(
                    BillingViewModel::class.java,
                    "Failed to resolve promo code $promocode. Received unsuccessful backend response with status=$statusCode and correlationId=$correlationId. Error: $error"
                )
            }
        } catch (ex: Exception) {
            Logger.error(
                BillingViewModel::class.java,
                "Failed to resolve promo code $promocode. Will ignore it.", ex
            )
        }
        return promoInventory
    }

    fun loadAllSubscription() {
        viewModelScope.launch {
            val subBatchInv = coordinator.loadFullSubscriptionInventory()
            // On failure only the loaded flag is set. The previous offer and resolvedPromo stay as
            // they were.
            if (AppUtils.isAbsent(subBatchInv)) {
                subscriptionsLoaded.postValue(false)
                return@launch
            }
            val inventory = subBatchInv.get()
            resolvedPromo = inventory
            val offerSubMap = inventory.eligibleSubscriptions()
            val durations = HashSet<SubscDuration>()

            //collects the durations of the subscriptions the user has purchased
            val purches = inventory.purchasedSkus.consumablePurchases()
            // Each consumable purchase is looked up among the available subscriptions, and that
            // product's period is turned into a duration. A purchased one-month SKU therefore adds
            // ONE_MONTH.
            for (p in purches) {
                val sku = p.sku
                val offerProduct = inventory.availableSubscriptions.getBySku(sku)
                val phase = offerProduct.period
                val duration = SubscDuration.fromPeriod(phase)!!
                durations.add(duration)
            }

            offer.postValue(offerSubMap)
            subscriptionsLoaded.postValue(java.lang.Boolean.TRUE)
            availableDurations.postValue(durations)
        }
    }

    fun startResolvingPromoCode(code: String) {
        viewModelScope.launch {
            val res = resolvePromoCode(code)
            // When resolution fails, only the false flag is posted, and the earlier offer and
            // inventory are kept.
            promoApplied.postValue(res != null)
            if (res != null) {
                resolvedPromo = res
                offer.postValue(res.eligibleSubscriptions())
            }
        }
    }

    fun startSubscriptionPurchase(
        duration: SubscDuration, activity: FragmentActivity,
        data: MutableLiveData<ConsumablePurchase?>
    ) {
        viewModelScope.launch {
            // Reads the offer published by a full load or by a promo resolution.
            val offerMap: EligibleSubscriptionMap = offer.value!!
            val skuProduct = offerMap.getSubscription(duration).effectiveSubscription()
            // The flag is set directly rather than posted, so it is already false when the
            // purchase flow starts.
            subscriptionsLoaded.value = false
            val skuInfo = ProductSkuInfo(skuProduct.sku, duration.productType)
            val purchOpt: Optional<ConsumablePurchase> =
                coordinator.startSubscriptionPurchase(activity, skuInfo) as Optional<ConsumablePurchase>
            // A completed purchase goes to the caller's LiveData and the flag stays false.
            // Otherwise the flag is restored to true.
            if (purchOpt.isPresent) {
                data.postValue(purchOpt.get())
            } else {
                subscriptionsLoaded.value = true
            }
        }
    }
}
