/*
 * Stores at most one EligibleSubscription per SubscDuration, written directly into byDuration.
 * Iteration yields the stored values in enum declaration order.
 */
package app.billing.inventory

import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import java.util.EnumMap

/**
 * Map of [SubscDuration] -> [EligibleSubscription]
 *
 */
class EligibleSubscriptionMap : Iterable<EligibleSubscription> {
   // One mapping for each duration
   val byDuration: EnumMap<SubscDuration, EligibleSubscription> = EnumMap(
           SubscDuration::class.java)

   /**
    * Throws NoSuchElementException when no entry was stored for the duration.
    */
   fun getSubscription(duration: SubscDuration): EligibleSubscription {
      return byDuration.getValue(duration)
   }

   override fun iterator(): Iterator<EligibleSubscription> {
      return byDuration.values.iterator()
   }
}
