package com.cyvavel.caloriecounter.core.persistance.sql.billing

import android.database.Cursor

import java.util.UUID

import app.internal.h

/**
 * Row reader for saveSynced's lookup; a null result there leads to an insert instead of an
 * update.
 */
internal object InternalIdRowReader : (Cursor) -> UUID? {

    override fun invoke(row: Cursor): UUID? {
        return h.getUuidOrNull(row, "_id")
    }

}
