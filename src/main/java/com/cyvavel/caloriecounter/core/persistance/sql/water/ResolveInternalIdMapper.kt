package com.cyvavel.caloriecounter.core.persistance.sql.water

import android.database.Cursor
import app.functions.OneArgFunction
import app.internal.h

/**
 * Maps a cursor row to the nullable internal `_id` column. Used to look up the local row before updating a water-intake
 * entry during sync.
 */
internal object ResolveInternalIdMapper : OneArgFunction<Cursor, Int?> {
    /**
     * A null result makes saveSynced insert a new row instead of updating one.
     */
    override fun invoke(row: Cursor): Int? {
        return h.getIntOrNull(row, "_id")
    }
}
