/*
 * Reuses the parent's conversion of a subscription to ContentValues, then sets _id to a new random
 * UUID.
 */
package app.sql.mapping

import android.content.ContentValues
import app.billing.compat.CompatWrapper
import app.billing.inventory.ExistingSubscriptionInfo
import java.util.UUID

class UuidContentMapper(kind: Int) : CompatWrapper(kind) {
    override fun toContentValues(subscription: ExistingSubscriptionInfo): ContentValues {
        val values = super.toContentValues(subscription)
        // Each call makes a new id, so converting one subscription twice gives two distinct keys.
        values.put("_id", UUID.randomUUID().toString())
        return values
    }
}
