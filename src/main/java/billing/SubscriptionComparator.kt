package billing

import app.billing.inventory.EligibleSubscription

/**
 * Orders plans by the monthly price of the product each one would sell, cheapest first; the
 * subscriptions screen recommends the first one.
 */
class SubscriptionComparator : Comparator<EligibleSubscription> {
    override fun compare(first: EligibleSubscription, second: EligibleSubscription): Int =
        first.effectiveSubscription().price.compareTo(second.effectiveSubscription().price)
}
