/*
 * Wraps one Play Billing Purchase as a GooglePurchaseInfo. It reads the raw JSON and signature
 * straight from the purchase and routes order id, sku and verification through PurchaseHelper.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.android.billingclient.api.Purchase
import app.billing.inventory.Sku

/**
 * As a data class, equality and hashing follow originalPurchase.
 */
data class GooglePurchasedProduct(override val originalPurchase: Purchase) : GooglePurchaseInfo {
    override val orderId: String
        get() = GooglePurchaseInfo.PurchaseHelper.getOrderId(this)

    override val sku: Sku
        get() = GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(this)

    override val originalJson: String
        get() = originalPurchase.originalJson

    override val signature: String
        get() = originalPurchase.signature

    override fun verifySignature(base64PublicKey: String): Boolean {
        return GooglePurchaseInfo.PurchaseHelper.verifySignature(this, base64PublicKey)
    }

    override val purchaseToken: String
        get() = throw NullPointerException()

    override val purchaseTime: Long
        get() = throw NullPointerException()

    /**
     * Building the string calls getOrderId, so a purchase with an empty order id makes toString
     * throw.
     */
    override fun toString(): String {
        val orderId = GooglePurchaseInfo.PurchaseHelper.getOrderId(this)
        val packageName = originalPurchase.packageName
        val sku = GooglePurchaseInfo.PurchaseHelper.getProductIdentifier(this)
        val purchaseTime = originalPurchase.purchaseTime
        return "GooglePurchasedProduct(orderId=$orderId,packageName=$packageName, sku=$sku, purchaseTime=$purchaseTime)"
    }
}
