package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import app.internal.h

/**
 * Reads the remote id column of a row.
 */
internal class RemoteIdMapper : CursorFetcher<String> {
    /**
     * The cursor must have been queried with a `remote_id` column.
     */
    override fun fetch(c: Cursor): String = h.getString(c, "remote_id")
}
