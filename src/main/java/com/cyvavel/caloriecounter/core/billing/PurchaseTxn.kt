/*
 * Immutable record of one purchase transaction, keyed by a UUID, with nullable remote id, time,
 * order id and token.
 */
package com.cyvavel.caloriecounter.core.billing

import java.util.UUID

data class PurchaseTxn(
    val internalId: UUID,
    val remoteId: String?,
    val productType: String,
    val billingType: String,
    val sku: String,
    val billingPlatform: Int,
    val completed: Boolean,
    val consumed: Boolean,
    val purchaseTime: Long?,
    val orderId: String?,
    val purchaseToken: String?
)
