/*
 * Assigns a consumption type to each consumption, derived from its consumed_on timestamp through
 * ConsumptionType.getTypeForDate. All ids and dates are read first, and the cursor is closed by
 * use before any row is updated. The stored value is the type's code, and an empty table results
 * in no updates.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import java.util.ArrayList
import java.util.Date
import app.internal.h
import app.internal.m_2

internal object ConsumptionTypeMigration {

    var migrated = false

    fun migrateConsumptionTypes(database: SQLiteDatabase) {
        // Collects id and type pairs while the cursor is open, so the updates below never run
        // against an open cursor over the same table.
        val migratedItemAttributes: MutableList<Pair<String, ConsumptionType>> = ArrayList()
        val dateFormat = m_2.c("yyyy-MM-dd HH:mm:ss")
        database
            .query(
                "consumptions",
                arrayOf("_id", "consumed_on"),
                null,
                null,
                null,
                null,
                null
            ).use { consumed ->
                while (consumed.moveToNext()) {
                    val consumptionId = h.getString(consumed, "_id")
                    // consumed_on holds the text form 'yyyy-MM-dd HH:mm:ss' of the consumptions table.
                    val consumedOn: Date = h.getDate(consumed, dateFormat, "consumed_on")
                    migratedItemAttributes.add(
                        Pair(
                            consumptionId,
                            ConsumptionType.getTypeForDate(consumedOn)
                        )
                    )
                }
            }
        for (migratedAttrs in migratedItemAttributes) {
            // Updates one row per pair, matched by _id, setting only consumption_type.
            database.update(
                "consumptions",
                ContentValues().apply {
                    put("consumption_type", migratedAttrs.second.code)
                },
                "_id = ?",
                arrayOf(migratedAttrs.first)
            )
        }
    }

}
