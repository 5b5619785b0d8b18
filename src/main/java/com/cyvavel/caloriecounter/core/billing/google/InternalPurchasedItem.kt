/*
 * Wraps a Play Billing Purchase as GooglePurchaseInfo, exposing its raw JSON and signature;
 * toJsonObject parses that JSON anew on every call.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.Purchase
import org.json.JSONObject

data class InternalPurchasedItem(
    override val originalPurchase: Purchase,
) : GooglePurchaseInfo {
    override val originalJson: String
        get() = originalPurchase.originalJson
    override val signature: String
        get() = originalPurchase.signature

    fun toJsonObject(): JSONObject {
        return JSONObject(originalJson)
    }


}
