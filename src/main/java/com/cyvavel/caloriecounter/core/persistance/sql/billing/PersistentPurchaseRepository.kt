/*
 * Keeps purchase records in the "purchases" table and serves them to a sync process through
 * ResourceSyncStore. Store subscriptions are upserted by order id, while synced transactions are
 * matched by remote id and written with one mapper for both update and insert. pendingItems and
 * failedItems pick rows by their sync columns, and storeResult moves a row from failed to not
 * pending by setting its remote id and clearing its updated flag.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.billing

import app.billing.compat.CompatWrapper

import app.billing.inventory.ExistingSubscriptionInfo

import app.sql.mapping.EntityMapper
import app.sql.mapping.PurchaseColumns
import app.sql.mapping.UuidContentMapper

import android.content.ContentValues

import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.billing.PurchaseTxn
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository

import java.util.ArrayList
import java.util.UUID

class PersistentPurchaseRepository(database: AppDatabaseHelper) :
    PersistentRepository(database),
    ResourceSyncStore<UUID, PurchaseTxn> {

    /**
     * Inserting and updating a store subscription build their values through two separate mappers.
     */
    private val insertMapper = UuidContentMapper(1)
    private val updateMapper = CompatWrapper(1)
    private val purchaseMapper = EntityMapper<PurchaseTxn>(0)

    fun upsert(item: ExistingSubscriptionInfo) {
        val mainValue = item.orderId
        val args = arrayOf(mainValue)
        // Purchases from the store are matched on order id, not on remote_id as in
        // saveSynced.
        if (exists("purchases", "order_id = ?", args)) {
            val values = updateMapper.toContentValues(item)
            databaseProvider.database.update("purchases", values, "order_id = ?", args)
        } else {
            // insert new
            val values = insertMapper.toContentValues(item)
            insert("purchases", values)
        }

    }

    override fun saveSynced(item: PurchaseTxn, itemId: String) {
        // update the local row linked to this remote id, or insert a new one

        val internalId = queryOne(
            "purchases",
            arrayOf("_id"),
            "remote_id=?", arrayOf(itemId),
            InternalIdRowReader
        )
        // A found _id means the row is updated by primary key; a null from InternalIdRowReader
        // falls through the elvis to inserting a new row.
        internalId?.let {
            val args = arrayOf(internalId.toString())
            databaseProvider.database.update(
                "purchases",
                purchaseMapper.toContentValues(item),
                "_id = ?",
                args
            )
        } ?: insert("purchases", purchaseMapper.toContentValues(item))

    }

    override fun keys(): List<String> = emptyList()

    override fun pendingItems(): ArrayList<PurchaseTxn> {
        // A row is pending only when updated and completed are both 1 and remote_id is set; a NULL
        // flag does not match IS 1, so it excludes the row.
        val items = findAll(
            "purchases",
            PurchaseColumns.columns,
            "updated IS 1 AND \nremote_id IS NOT NULL AND\ncompleted IS 1",
            null,
            fetcher = purchaseMapper
        )
        return items
    }

    override fun failedItems(): ArrayList<PurchaseTxn> {
        // Any row without a remote id counts as failed, whatever its updated or completed flags.
        return findAll(
            "purchases",
            PurchaseColumns.columns,
            "remote_id IS NULL",
            null,
            fetcher = purchaseMapper
        )
    }

    override fun removeItem(remoteId: String) {

    }

    override fun markDone(remoteId: String) {

    }

    override fun storeResult(internalId: UUID, remoteId: String) {
        // clear the updated flag and save the remote id
        val args = arrayOf(internalId.toString())
        // Only remote_id and updated change, so other columns keep their values.
        databaseProvider.database.update("purchases", ContentValues().apply {
            put("remote_id", remoteId)
            put("updated", false)
        }, "_id = ?", args)

    }

}
