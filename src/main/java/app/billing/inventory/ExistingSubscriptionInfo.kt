/*
 * Records a purchase already made (order id, purchase time, duration, sku and optional token)
 * without checking it against any catalog. The nested factory builds it from a ConsumablePurchase
 * and takes the duration from the product type given in a ProductSkuInfo. equals, hashCode and
 * toString cover all five fields.
 */
package app.billing.inventory

import com.cyvavel.caloriecounter.core.billing.ConsumablePurchase
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

/**
 * A subscription purchase that has already been made.
 *
 *
 * This class does not contain any validated information, it is possible that it
 * does not exist neither as promo nor regular. This is copy of
 * [ConsumablePurchase] with correlation of its type and duration.
 *
 */
class ExistingSubscriptionInfo(
        val orderId: String,
        val purchaseTime: Long,
        val duration: SubscDuration,
        val sku: Sku,
        val purchaseToken: String?) {

   /**
    * Two instances are equal only when all five fields are equal, and a null token equals only
    * another null token.
    */
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ExistingSubscriptionInfo) return false

      if (orderId != other.orderId) return false
      if (purchaseTime != other.purchaseTime) return false
      if (duration != other.duration) return false
      if (sku != other.sku) return false
      if (purchaseToken != other.purchaseToken) return false

      return true
   }

   /**
    * This uses the same fields as equals, with a null token counting as 0.
    */
   override fun hashCode(): Int {
      var result = orderId.hashCode()
      result = 31 * result + purchaseTime.hashCode()
      result = 31 * result + duration.hashCode()
      result = 31 * result + sku.hashCode()
      result = 31 * result + (purchaseToken?.hashCode() ?: 0)
      return result
   }

   override fun toString(): String {
      return "ExistingSubscriptionInfo(orderId=$orderId, " +
             "purchaseTime=$purchaseTime, " +
             "duration=$duration, " +
             "sku=$sku, " +
             "purchaseToken=$purchaseToken)"
   }

   object ExistingSubscriptionFactory {
      /**
       * The sku and token come from the purchase, not from productSkuInfo, so the two skus are
       * never compared; only productType is read from productSkuInfo.
       */
      fun fromPurchase(productSkuInfo: ProductSkuInfo,
                       purchase: ConsumablePurchase): ExistingSubscriptionInfo {
         val orderId = purchase.orderId
         val purchTime = purchase.purchaseTime
         val type = productSkuInfo.productType

         // The first duration in declaration order whose productType equals the given type wins.
         for (duration in SubscDuration.values()) {
            if (duration.productType == type) {
               val sku = purchase.sku
               val token = purchase.purchaseToken
               return ExistingSubscriptionInfo(orderId,
                                               purchTime,
                                               duration,
                                               sku,
                                               token)
            }
         }

         // This is reached only when no SubscDuration has a matching productType.
         throw ProgrammerMistakeException("Tried to construct a SubscDuration from a unknown product type $type. " +
                                          "This should only happen if somehow the user purchase a subscription " +
                                          "that is for a duration that is not defined in this enum.")
      }
   }
}
