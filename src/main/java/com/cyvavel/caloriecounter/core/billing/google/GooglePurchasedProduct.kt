package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.Purchase
import app.billing.inventory.Sku

/**
 * Delegates identity and signature logic to PurchaseHelper.
 */
data class GooglePurchasedProduct(private val originalPurchase: Purchase) : GooglePurchaseInfo {
    override val purchase: Purchase
        get() = originalPurchase

    override val orderId: String
        get() = GooglePurchaseInfo.PurchaseHelper.getOrderId(this)

    override val sku: Sku
        get() = GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(this)

    override val originalJson2: String
        get() = purchase.a

    override val signature2: String
        get() = purchase.b

    override fun verifySignature(base64PublicKey: String): Boolean {
        return GooglePurchaseInfo.PurchaseHelper.verifySignature(this, base64PublicKey)
    }

    override val purchaseToken: String
        get() = throw NullPointerException()

    override val purchaseTime: Long
        get() = throw NullPointerException()

    /**
     * Reads the fields on every call. A missing orderId makes toString throw, and a missing
     * purchaseTime prints as 0.
     */
    override fun toString(): String {
        val orderId = GooglePurchaseInfo.PurchaseHelper.getOrderId(this)
        val packageName = purchase.c.optString("packageName")
        val sku = GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(this)
        val purchaseTime = purchase.c.optLong("purchaseTime")
        return "GooglePurchasedProduct(orderId=$orderId,packageName=$packageName, sku=$sku, purchaseTime=$purchaseTime)"
    }
}
