package app.billing.compat

import android.content.ContentValues
import app.billing.inventory.ExistingSubscriptionInfo

/**
 * Writes a subscription bought in the store as a purchases row (kind 1: subscriptions, billing type
 * "subs"; else in-app products). The row is left without _id and remote_id, and marked updated
 * so the next sync uploads it.
 */
open class CompatWrapper(private val kind: Int) {
    open fun toContentValues(subscription: ExistingSubscriptionInfo): ContentValues {
        val values = ContentValues()
        values.put("product_type", subscription.duration.productType.name)
        values.put("billing_type", if (kind == 1) "subs" else "inapp")
        values.put("sku", subscription.sku.id)
        values.put("billing_platform", subscription.sku.platform.number)
        // A subscription found in the store is paid for; subscriptions are never consumed.
        values.put("completed", true)
        values.put("consumed", false)
        values.put("purchase_time", subscription.purchaseTime)
        values.put("order_id", subscription.orderId)
        values.put("purchase_token", subscription.purchaseToken)
        values.put("updated", true)
        return values
    }
}
