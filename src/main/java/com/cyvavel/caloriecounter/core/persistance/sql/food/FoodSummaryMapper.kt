/*
 * Reads the current cursor row into a FoodSummary of id, food type, name and favorite flag. The
 * query's projection must include those four columns.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.database.Cursor
import android.provider.BaseColumns
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import app.internal.h
import search.FoodSummary

class FoodSummaryMapper : CursorFetcher<FoodSummary> {

    override fun fetch(c: Cursor): FoodSummary {
        return FoodSummary(
            h.getString(c, BaseColumns._ID),
            h.getInt(c, "food_type"),
            h.getString(c, "name"),
            h.getBoolean(c, "favorite")
        )
    }

}
