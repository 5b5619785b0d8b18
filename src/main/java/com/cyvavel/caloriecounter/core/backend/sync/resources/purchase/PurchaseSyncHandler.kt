/*
 * Adapts PersistentPurchaseRepository to the sync target contract for purchases, mapping stored
 * PurchaseTxn records to ProductSyncBDTO and back. The store is keyed locally by UUID, and the
 * handler converts between that UUID and the DTO's payload string. Server ids pass through
 * unchanged as strings. Apart from the store reference, the handler has no state.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.purchase

import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.billing.PurchaseTxn
import com.cyvavel.caloriecounter.core.persistance.sql.billing.PersistentPurchaseRepository
import com.cyvavel.caloriecounter.core.utils.zonedDateTimeToEpochMillis
import java.util.UUID

class PurchaseSyncHandler(repository: PersistentPurchaseRepository) :
        ResourceSyncTarget<ProductSyncBDTO> {
    /**
     * Typed as the generic store interface keyed by UUID, so local ids must be parsed from the DTO
     * payload before use.
     */
    val repository: ResourceSyncStore<UUID, PurchaseTxn> = repository

    override fun getResourceType(): SyncUserResourceType {
        return SyncUserResourceType.PURCHASE
    }

    override fun type(): Class<ProductSyncBDTO> {
        return ProductSyncBDTO::class.java
    }

    override fun replaceAll(src: List<ProductSyncBDTO>, dest: List<ProductSyncBDTO>) {
        // Nothing to copy for purchases
    }

    override fun getPendingResources(): List<ProductSyncBDTO> {
        return repository.failedItems().map(ProductSyncBDTO.Companion::fromTransaction)
    }

    override fun getAllResources(): List<ProductSyncBDTO> {
        return repository.pendingItems().map(ProductSyncBDTO.Companion::fromTransaction)
    }

    override fun getRemoteIds(): List<String> {
        return repository.keys()
    }

    override fun saveResource(remoteId: String, it: ProductSyncBDTO) {
        // UUID.fromString throws IllegalArgumentException on a malformed payload and
        // NullPointerException on a null one, so nothing is stored in either case.
        repository.storeResult(UUID.fromString(it.payload), remoteId)
    }


    override fun markDeleted(remoteId: String) {
        repository.removeItem(remoteId)
    }


    override fun removeById(id: String) {
        repository.markDone(id)
    }

    override fun deleteResource(entry: ProductSyncBDTO) {
        // productType, billingType and sku are force-unwrapped, so an entry missing any of them
        // throws NullPointerException before anything is saved; purchaseTime is turned back into
        // epoch milliseconds.
        val txn = PurchaseTxn(UUID.fromString(entry.payload),
                entry.remoteId, entry.productType!!,
                entry.billingType!!,
                entry.sku!!,
                entry.billingPlatform,
                entry.completed,
                entry.consumed,
                entry.purchaseTime?.zonedDateTimeToEpochMillis(),
                entry.orderId,
                entry.purchaseToken)
        // The remoteId!! throws when the entry has no remote id, after the transaction object has
        // already been built.
        repository.saveSynced(txn, entry.remoteId!!)
    }
}
