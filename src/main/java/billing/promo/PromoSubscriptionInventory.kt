/*
 * Groups promotional offers by subscription duration in an enum-keyed map, with one shared
 * instance in the companion. Offers are appended to their duration's list, duplicates kept, and
 * iteration walks durations in enum declaration order.
 */
package billing.promo

import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import java.util.EnumMap

class PromoSubscriptionInventory : Iterable<PromoSkuDetails> {
    val offersByDuration = EnumMap<SubscDuration, MutableList<PromoSkuDetails>>(SubscDuration::class.java)

    fun addOffer(offer: PromoSkuDetails) {
        val duration = offer.duration
        // An existing but empty list counts as having no offers, so the else branch replaces it
        // with a fresh one-element list.
        if (hasOffers(duration)) {
            offersByDuration.getValue(duration)
                .add(offer)
        } else {
            offersByDuration[offer.duration] = mutableListOf(offer)
        }
    }
    fun hasOffers(duration: SubscDuration): Boolean =
        offersByDuration.containsKey(duration) && offersByDuration[duration]!!.isNotEmpty()

    override fun iterator(): Iterator<PromoSkuDetails> =
        offersByDuration.values.flatMap { x -> x.toList() }.iterator()

    override fun toString(): String {
        return "PromoSubscriptionInventory($offersByDuration)"
    }

    companion object {
        @JvmField
        val instance = PromoSubscriptionInventory()
    }
}
