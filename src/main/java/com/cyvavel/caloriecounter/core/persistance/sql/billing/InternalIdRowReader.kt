package com.cyvavel.caloriecounter.core.persistance.sql.billing

import android.database.Cursor

import java.util.UUID

import kotlin.jvm.internal.h

/**
 * Row reader for upsertByRemoteId's lookup; a null result there leads to an insert instead of an
 * update.
 */
internal object InternalIdRowReader : (Cursor) -> UUID? {

    override fun invoke(row: Cursor): UUID? {
        return h.M(row, "_id")
    }

}
