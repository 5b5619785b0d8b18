/*
 * Maps the cursor's current row to a FoodMetaInfoEntry, reading updated as true for any nonzero
 * integer and allowing remote_id to be null; the caller positions the cursor.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor

internal object FindMetaInfoLambda : (Cursor) -> FoodMetaInfoEntry {
    override fun invoke(cursor: Cursor): FoodMetaInfoEntry {
        val _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
        val masterId = cursor.getString(cursor.getColumnIndexOrThrow("master_id"))
        val updated = cursor.getInt(cursor.getColumnIndexOrThrow("updated")) != 0
        val remoteId: String? = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"))
        return FoodMetaInfoEntry(_id, masterId, remoteId, updated)
    }
}
