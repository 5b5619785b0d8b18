/*
 * Adapts a Play Billing Purchase to ConsumablePurchase. Raw fields such as JSON, token, time and
 * signature are read straight from the wrapped purchase. The sku, orderId and signature check use
 * the GooglePurchaseInfo defaults. Completion follows acknowledgement and consumability follows
 * the purchase state.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.Purchase
import com.cyvavel.caloriecounter.core.billing.ConsumablePurchase
import org.json.JSONObject

class GooglePurchasedSubscription(
    override val originalPurchase: Purchase,
) : ConsumablePurchase, GooglePurchaseInfo {
    /**
     * The qualified super picks GooglePurchaseInfo's implementation of this member.
     */
    override val sku
        get() = super<GooglePurchaseInfo>.sku

    override val orderId: String
        get() = super<GooglePurchaseInfo>.orderId

    override val originalJson: String
        get() = originalPurchase.originalJson

    override val purchaseToken: String
        get() = originalPurchase.purchaseToken

    override val purchaseTime: Long
        get() = originalPurchase.purchaseTime

    override fun verifySignature(publicKey: String) =
        super<GooglePurchaseInfo>.verifySignature(publicKey)

    /**
     * An unacknowledged purchase is not completed, even when its state is PURCHASED.
     */
    override val isCompleted: Boolean
        get() =
            originalPurchase.isAcknowledged

    override val signature: String
        get() = originalPurchase.signature

    /**
     * Parsed once at construction, so malformed JSON throws here; toString reads autoRenewing from
     * it, giving false when the key is absent.
     */
    val purchaseJson = JSONObject(originalPurchase.originalJson)

    /**
     * PENDING purchases are not consumable; only PURCHASED and UNSPECIFIED_STATE pass.
     */
    override val isConsumable: Boolean
        get() = originalPurchase.purchaseState == Purchase.PurchaseState.PURCHASED || originalPurchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GooglePurchasedSubscription) return false

        if (originalPurchase != other.originalPurchase) return false

        return true
    }

    /**
     * The hash comes from the purchase JSON alone, while equals defers to the wrapped Purchase.
     */
    override fun hashCode(): Int {
        return originalPurchase.originalJson.hashCode()
    }

    override fun toString(): String {
        return "GooglePurchasedSubscription(orderId=$orderId" +
                " ,packageName=${originalPurchase.packageName}, sku=$sku, purchaseTime=${originalPurchase.purchaseTime}" +
                ", purchaseState=${originalPurchase.purchaseState}, isAutoRenewing=${purchaseJson.optBoolean("autoRenewing")})"
    }


}
