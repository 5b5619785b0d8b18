package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import app.internal.h

/**
 * Reads a row's internal id and the id of its food.
 */
internal class ConsumptionIdMapper : CursorFetcher<ConsumptionIds> {
    /**
     * `_id` goes to internalId and `food_id_fk` to foodId; the argument order must match
     * ConsumptionIds.
     */
    override fun fetch(c: Cursor): ConsumptionIds =
        ConsumptionIds(h.getString(c, "_id"), h.getString(c, "food_id_fk"))
}
