/*
 * Holds what is offered for one duration: a regular product, an optional promo product with its
 * details, and the sku the user bought, if any. The constructor throws ProgrammerMistakeException
 * when a product does not match the duration, or when the promo and its details are not both
 * present or both absent. effectiveSubscription picks the product to show, and equals, hashCode
 * and toString cover all five fields.
 */
package app.billing.inventory

import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import billing.promo.PromoSkuDetails
import util.matchesDuration

/**
 * A subscription that the user can buy. When there is no promo,
 * neither [promo] nor [promoSkuDetails] will be defined.
 *
 */
class EligibleSubscription(
        val duration: SubscDuration,
        val regular: SubscriptionProduct,
        val promo: SubscriptionProduct?,
        val promoSkuDetails: PromoSkuDetails?,
        val purchasedSku: Sku?) {
   init {
      // The regular product must always match the duration, and the promo must match only when it
      // is present, so a null promo passes this check.
      if (!regular.matchesDuration(duration) || (promo != null && !promo.matchesDuration(duration))) {
         throw ProgrammerMistakeException("Can't create SubscriptionPair with duration $duration and subscriptions: " +
                                          "Regular $regular" +
                                          ": Promo $promo")
      }

      // This is an exclusive-or on nullness: promo and promoSkuDetails must be both null or both
      // set.
      if ((promo == null && promoSkuDetails != null) || (promo != null && promoSkuDetails == null)) {
         throw ProgrammerMistakeException("Can't have a promo subscription without it's details and vice versa. " +
                                          "Promo: $promo Details: $promoSkuDetails")
      }
   }

   // TODO: promo.billingPlatform == promoSkuDetails.billingPlatform

   fun effectiveSubscription(): SubscriptionProduct {
      // The promo wins only when its price is strictly lower. A promo at 4.99 against a regular
      // at 4.99 yields the regular.
      return when {
         // Without a promo the regular product is returned, whatever its price.
         promo == null -> regular
         promo.price < regular.price -> promo
         else -> regular
      }
   }

   /**
    * Two instances are equal only when all five fields are equal, and a null field matches only
    * null.
    */
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is EligibleSubscription) return false

      if (duration != other.duration) return false
      if (regular != other.regular) return false
      if (promo != other.promo) return false
      if (promoSkuDetails != other.promoSkuDetails) return false
      if (purchasedSku != other.purchasedSku) return false

      return true
   }

   /**
    * This uses the same five fields as equals, with a null field counting as 0, so equal instances
    * hash alike.
    */
   override fun hashCode(): Int {
      var result = duration.hashCode()
      result = 31 * result + regular.hashCode()
      result = 31 * result + (promo?.hashCode() ?: 0)
      result = 31 * result + (promoSkuDetails?.hashCode() ?: 0)
      result = 31 * result + (purchasedSku?.hashCode() ?: 0)
      return result
   }

   override fun toString(): String {
      return "EligibleSubscription(duration=$duration, " +
             "regular=$regular, " +
             "promo=$promo, " +
             "promoSkuDetails=$promoSkuDetails, "+
             "purchasedSku=$purchasedSku)"
   }
}
