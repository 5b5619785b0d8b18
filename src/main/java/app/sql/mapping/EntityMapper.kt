/*
 * Converts between SQLite rows and three entity types, and the constructor's kind decides which
 * one. fetch builds a PurchaseTxn, ConsumptionDefinitionEntity or FoodMetaInfoEntity from named
 * cursor columns and casts it to T. invoke lets the mapper serve as a cursor function.
 * toContentValues goes the other way, with its own branch for purchases and every other kind
 * written as food meta info.
 */
package app.sql.mapping

import android.content.ContentValues
import android.database.Cursor
import com.cyvavel.caloriecounter.core.billing.PurchaseTxn
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionDefinitionEntity
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodMetaInfoEntity
import com.cyvavel.caloriecounter.ui.utils.MiscUtils
import app.internal.h

// kind 0: purchases, 1: consumption definitions, otherwise: food meta info
@Suppress("UNCHECKED_CAST")
class EntityMapper<T : Any>(private val kind: Int) : CursorFetcher<T> {
    /**
     * The row type depends only on kind, so T must be the entity that matches the kind.
     */
    override fun fetch(cursor: Cursor): T = when (kind) {
        // Purchase rows carry a UUID key and a nullable remote_id, order_id and purchase_token.
        // The two flags and the purchase time are required.
        0 -> PurchaseTxn(
            h.getUuid(cursor, "_id"),
            h.getStringOrNull(cursor, "remote_id"),
            h.getString(cursor, "product_type"),
            h.getString(cursor, "billing_type"),
            h.getString(cursor, "sku"),
            h.getInt(cursor, "billing_platform"),
            h.getBoolean(cursor, "completed"),
            h.getBoolean(cursor, "consumed"),
            h.getLong(cursor, "purchase_time"),
            h.getStringOrNull(cursor, "order_id"),
            h.getStringOrNull(cursor, "purchase_token")
        )
        // Consumption definitions link a consumption and a food by their id strings and record the
        // amount in grams as a double.
        1 -> ConsumptionDefinitionEntity(
            h.getLong(cursor, "_id"),
            h.getString(cursor, "consumption_id_fk"),
            h.getString(cursor, "food_id_fk"),
            h.getDouble(cursor, "grams")
        )
        else -> FoodMetaInfoEntity(
            h.getString(cursor, "_id"),
            h.getString(cursor, "master_id"),
            h.getString(cursor, "lang"),
            h.getInt(cursor, "food_type"),
            h.getString(cursor, "name"),
            h.getInt(cursor, "origin"),
            h.getBoolean(cursor, "composite"),
            h.getBoolean(cursor, "favorite"),
            h.getStringOrNull(cursor, "remote_id"),
            h.getBoolean(cursor, "updated"),
            h.getBoolean(cursor, "deleted")
        )
    } as T

    /**
     * invoke forwards to fetch. Because the cast to T is unchecked, a T that does not match kind
     * fails only where the caller uses the result.
     */
    override fun invoke(p1: Cursor): T = fetch(p1)

    /**
     * Only kind 0 has its own branch, and every other kind is written as food meta info.
     */
    fun toContentValues(entity: T): ContentValues = when (kind) {
        0 -> {
            val txn = entity as PurchaseTxn
            val values = ContentValues()
            // The UUID goes through MiscUtils.putUuid, while the other fields are plain puts under
            // the same names that fetch reads.
            MiscUtils.putUuid(values, "_id", txn.internalId)
            values.put("product_type", txn.productType)
            values.put("billing_type", txn.billingType)
            values.put("sku", txn.sku)
            values.put("billing_platform", txn.billingPlatform)
            values.put("completed", txn.completed)
            values.put("consumed", txn.consumed)
            values.put("purchase_time", txn.purchaseTime)
            values.put("order_id", txn.orderId)
            values.put("purchase_token", txn.purchaseToken)
            values.put("remote_id", txn.remoteId)
            // updated is always written as false for purchases, whatever the entity holds, and
            // fetch never reads it back.
            values.put("updated", false)
            values
        }
        else -> {
            val food = entity as FoodMetaInfoEntity
            val values = ContentValues()
            // Food rows keep their own updated and deleted flags, so saving does not reset them.
            values.put("_id", food.id)
            values.put("master_id", food.masterId)
            values.put("lang", food.language)
            values.put("food_type", food.foodType)
            values.put("name", food.name)
            values.put("origin", food.origin)
            values.put("composite", food.isComposite)
            values.put("favorite", food.isFavorite)
            values.put("remote_id", food.remoteId)
            values.put("updated", food.isUpdated)
            values.put("deleted", food.deleted)
            values
        }
    }
}
