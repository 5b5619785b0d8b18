/*
 * Maps the current cursor row to a MigrationContext.FoodCopyRow holding the food copy's id and
 * name, with its food type and origin as integer codes.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.database.Cursor
import app.internal.h

internal object ResolveSimpleFoodCopyMetaMapper : (Cursor) -> MigrationContext.FoodCopyRow {

    override fun invoke(c: Cursor): MigrationContext.FoodCopyRow =
        MigrationContext.FoodCopyRow(
            id = h.getString(c, "_id"),
            foodType = h.getInt(c, "food_type"),
            name = h.getString(c, "name"),
            origin = h.getInt(c, "origin")
        )

}
