package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.utils.language.Language
import app.internal.h

/**
 * Reads the food metadata columns (`name`, `origin`, `composite`, favorite, updated, etc.) from a food row.
 */
internal class FoodMapper : CursorFetcher<FoodMigration.FoodMetaInfo> {
    /**
     * Fixed for every row: no language column is read, so each food gets Language.BG.
     */
    val language: Language = Language.BG

    override fun fetch(c: Cursor): FoodMigration.FoodMetaInfo {
        val name = h.F(c, "name")
        val id = h.F(c, "_id")
        val foodType = h.s(c, "food_type")
        val origin = h.s(c, "origin")
        val composite = h.d(c, "composite")
        val favorite = h.d(c, "favorite")
        val remoteId = h.G(c, "remote_id")
        val updated = h.d(c, "updated")

        // Argument order must match FoodMetaInfo's constructor: id comes before language even
        // though name is read first.
        return FoodMigration.FoodMetaInfo(id, language, foodType, name, origin, composite, favorite, remoteId, updated)
    }
}
