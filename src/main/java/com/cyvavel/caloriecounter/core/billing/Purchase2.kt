/*
 * Declares a purchase's SKU, completion state, time, order id, token and signature check.
 */
package com.cyvavel.caloriecounter.core.billing

import app.billing.inventory.Sku

interface Purchase2 {

    val sku: Sku
    val isCompleted: Boolean
    val purchaseTime: Long
    val orderId: String
    fun verifySignature(remoteIdentifier: String): Boolean
    val purchaseToken: String
}
