/*
 * Flattens a billing PurchaseTxn into a Gson-serialised record for the purchase sync resource.
 * fromTransaction copies the transaction fields and stores its internal UUID as the payload
 * string. It also converts the purchase time from epoch milliseconds to a ZonedDateTime. The
 * remoteId, deleted and updatedOn fields satisfy SyncableResourceBDTO, and a record built here
 * always has deleted false and updatedOn null.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.purchase

import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.billing.PurchaseTxn
import com.cyvavel.caloriecounter.core.utils.dateToZonedDateTime
import com.google.gson.annotations.SerializedName
import java.time.ZonedDateTime
import java.util.Date

/**
 * payload holds the transaction's UUID as text; PurchaseSyncHandler parses it back with
 * UUID.fromString, so it must stay in UUID format.
 */
class ProductSyncBDTO(@SerializedName(value = "payload") val payload: String?,
                      @SerializedName(value = "productType") val productType: String?,
                      @SerializedName(value = "billingType") val billingType: String?,
                      @SerializedName(value = "sku") val sku: String?,
                      @SerializedName(value = "billingPlatform") val billingPlatform: Int,
                      @SerializedName(value = "completed") val completed: Boolean,
                      @SerializedName(value = "consumed") val consumed: Boolean,
                      @SerializedName(value = "purchaseTime") val purchaseTime: ZonedDateTime?,
                      @SerializedName(value = "orderId") val orderId: String?,
                      @SerializedName(value = "purchaseToken") val purchaseToken: String?,
                      @SerializedName(value = "remoteId") override var remoteId: String?,
                      @SerializedName(value = "deleted") override var deleted: Boolean,
                      @SerializedName(value = "updatedOn") override var updatedOn: ZonedDateTime?) : SyncableResourceBDTO {
    companion object {
        fun fromTransaction(txn: PurchaseTxn): ProductSyncBDTO {
            return ProductSyncBDTO(payload = txn.internalId.toString(),
                    productType = txn.productType,
                    billingType = txn.billingType,
                    sku = txn.sku,
                    billingPlatform = txn.billingPlatform,
                    completed = txn.completed,
                    consumed = txn.consumed,
                    purchaseTime = txn.purchaseTime?.let {
                        // The long is read as epoch milliseconds by Date and then turned into a
                        // ZonedDateTime; a null purchaseTime stays null.
                        Date(it).dateToZonedDateTime()
                    },
                    orderId = txn.orderId,
                    purchaseToken = txn.purchaseToken,
                    remoteId = txn.remoteId,
                    updatedOn = null,
                    deleted = false)
        }
    }
}
