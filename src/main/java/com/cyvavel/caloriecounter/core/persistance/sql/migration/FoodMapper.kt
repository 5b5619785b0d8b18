/*
 * Turns one food row from a cursor into FoodMigration.FoodMetaInfo. It reads each column by name
 * through h and tags every result with one fixed language.
 */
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
     * Every mapped row gets this same language, since no column supplies it.
     */
    val language: Language = Language.BG

    override fun fetch(c: Cursor): FoodMigration.FoodMetaInfo {
        val name = h.getString(c, "name")
        val id = h.getString(c, "_id")
        val foodType = h.getInt(c, "food_type")
        val origin = h.getInt(c, "origin")
        val composite = h.getBoolean(c, "composite")
        val favorite = h.getBoolean(c, "favorite")
        // remote_id is the only column read with a nullable getter.
        val remoteId = h.getStringOrNull(c, "remote_id")
        val updated = h.getBoolean(c, "updated")

        return FoodMigration.FoodMetaInfo(id, language, foodType, name, origin, composite, favorite, remoteId, updated)
    }
}
