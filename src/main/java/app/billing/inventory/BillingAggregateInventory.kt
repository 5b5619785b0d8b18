package app.billing.inventory

import com.cyvavel.caloriecounter.core.billing.AvailableSubscriptionInventory
import com.cyvavel.caloriecounter.core.billing.PurchaseInventory
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import billing.promo.PromoSkuDetails
import billing.promo.PromoSubscriptionInventory
import util.filterByDuration

/**
 * Aggregate inventory for a billing platform of all the user's inventory data.
 *
 *
 * The available and promo skus provided in the construction will be validated
 * to match each other. The purchased skus also need to be found in the available
 * skus.
 *
 */
class BillingAggregateInventory(
        val availableSubscriptions: AvailableSubscriptionInventory,
        val promoSkus: PromoSubscriptionInventory,
        val purchasedSkus: PurchaseInventory) {
   /**
    * Every promo offer, turned into a Sku from its id and platform, and every purchased sku must
    * be among the available subscriptions. Otherwise construction throws, listing all three
    * inventories.
    */
   init {
      for (promoSubscription in promoSkus) {
         val sku = Sku(promoSubscription.sku, promoSubscription.billingPlatform)
         if (!availableSubscriptions.containsSku(sku)) {
            val msg = "Invalid construction of BillingAggregateInventory. " +
                      "There is a missing available sku $promoSubscription. " +
                      "All skus: $availableSubscriptions, " +
                      "promo skus: $promoSkus, " +
                      "purchased skus: $purchasedSkus"
            throw ProgrammerMistakeException(msg)
         }
      }

      for (purchase in purchasedSkus) {
         if (!availableSubscriptions.containsSku(purchase.sku)) {
            val msg = "Invalid construction of BillingAggregateInventory. " +
                      "There is a missing available sku $purchase. " +
                      "All skus: $availableSubscriptions, " +
                      "promo skus: $promoSkus, " +
                      "purchased skus: $purchasedSkus"
            throw ProgrammerMistakeException(msg)
         }
      }
   }

   fun eligibleSubscriptions(): EligibleSubscriptionMap {
      val result = EligibleSubscriptionMap()

      // Produces one entry per SubscDuration. With no promo, regulars.first() throws
      // NoSuchElementException if a period has no available subscription.
      for (period in SubscDuration.values()) {
         val regulars = availableSubscriptions.filterByDuration(period)
         var promoSub: Pair<SubscriptionProduct, PromoSkuDetails>? = null

         // Try to pull a promo subscription for the period
         if (promoSkus.hasOffers(period)) {
            // A period reported as having offers but holding an empty offer list is treated as a
            // programmer mistake.
            val promo = promoSkus.offersByDuration.getValue(period).firstOrNull() ?: throw ProgrammerMistakeException(
                    "Could not find an active subscription for the period $period")

            // Matches on id only, not platform. Throws NullPointerException when the promo's id is
            // not among this period's regulars.
            var sub = regulars.firstOrNull { it.sku.id == promo.sku }!!

            promoSub = sub to promo
         }

         // Find a subscription to show by default
         var regularSub = if (promoSub != null) {
            // When we have a promo and it's effective We select the corresponding regular subscription.
            findSubscription(period, promoSub.first.sku)
         } else {
            // When we don't have a promo we get the regular duration state.
            regulars.first()
         }!!

         // Save result
         result.byDuration[period] = EligibleSubscription(
                 period,
                 regularSub,
                 promoSub?.first,
                 promoSub?.second,
                 null
         )
      }

      // Fixup purchases.
      // Note that we might be overriding things from the regular skus so we need
      // to make sure we execute this after we initialize the map.
      for (purchase in purchasedSkus.consumablePurchases()) {
         // Valid because construction checked that every purchased sku is available.
         val activeSubscription = availableSubscriptions.getBySku(purchase.sku)

         // Throws NullPointerException when the product's period maps to no SubscDuration.
         val duration = SubscDuration.fromPeriod(activeSubscription.period)!!

         // If the user has bought this now we need to make sure we override the
         // previous subscription pair with the actual subscription info, to make
         // sure it's the one that the user paid for
         val sku = activeSubscription.sku
         // Matches on id only. Any promo offer with this id marks the purchase as a promo.
         val promoDetails = promoSkus.firstOrNull { it.sku == sku.id }

         val sub: SubscriptionProduct
         val promoSub: SubscriptionProduct?

         if (promoDetails != null) {
            // A promo purchase keeps the purchased product as the promo and needs another SKU of
            // the same duration as its regular.
            sub = findSubscription(duration, sku)!!
            promoSub = activeSubscription
         } else {
            sub = activeSubscription
            promoSub = null
         }

         // Replaces the default entry for the duration. With several purchases of one duration,
         // the last one in iteration order wins. purchasedSku is set only here.
         result.byDuration[duration] = EligibleSubscription(
                 duration,
                 sub,
                 promoSub,
                 promoDetails,
                 purchase.sku
         )
      }

      return result
   }

   // First subscription of the duration whose sku differs from the given one
   fun findSubscription(duration: SubscDuration, sku: Sku): SubscriptionProduct? {
      return availableSubscriptions.filterByDuration(duration)
      .firstOrNull { it.sku != sku }
   }

   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is BillingAggregateInventory) return false

      if (availableSubscriptions != other.availableSubscriptions) return false
      if (promoSkus != other.promoSkus) return false
      if (purchasedSkus != other.purchasedSkus) return false

      return true
   }

   override fun hashCode(): Int {
      var result = availableSubscriptions.products.hashCode()
      result = 31 * result + promoSkus.hashCode()
      result = 31 * result + purchasedSkus.purchases.hashCode()
      return result
   }

   override fun toString(): String {
      return "BillingAggregateInventory(availableSubsc=$availableSubscriptions, " +
             "promoSkus=$promoSkus, " +
             "purchasedSkus=$purchasedSkus)"
   }

   object SkuSetBuilder {
      /**
       * Combine default, promo and purchased SKUs into a set. The returned collection
       * will contain all of these without dupes.
       */
      fun combineSkus(defaultSkus: List<Pair<Sku, SubscDuration>>,
                      purchaseInventory: PurchaseInventory,
                      promoInventory: PromoSubscriptionInventory): HashSet<Sku> {
         // Only the SKUs are kept; their durations are dropped.
         val configSkus = defaultSkus.map { it.first }
         // Takes offers of every duration, each converted to a Sku with its own platform.
         val availableSkus = promoInventory.offersByDuration
         .values
         .flatMap { it.map { Sku(it.sku, it.billingPlatform) }.asIterable() }


         val purchasedSkus = purchaseInventory.consumablePurchases().map { it.sku }

         // Duplicates collapse through Sku equality, so one id on two platforms counts twice.
         return hashSetOf<Sku>().apply {
            addAll(configSkus)
            addAll(availableSkus)
            addAll(purchasedSkus)
         }
      }
   }
}
