/*
 * Maps a food copy definition row to MigrationContext.FoodDefinitionRow, keeping only the master
 * food and nutrient foreign keys; the caller positions the cursor before each call.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import app.internal.h

internal object ResolveSimpleFoodCopyDefMapper : (Cursor) -> MigrationContext.FoodDefinitionRow {

    override fun invoke(c: Cursor): MigrationContext.FoodDefinitionRow {
        // the row id is read but not needed
        h.getInt(c, "_id")
        return MigrationContext.FoodDefinitionRow(
            masterId = h.getString(c, "food_master_id_fk"),
            nutrientId = h.getString(c, "nutrient_id_fk")
        )
    }

}
