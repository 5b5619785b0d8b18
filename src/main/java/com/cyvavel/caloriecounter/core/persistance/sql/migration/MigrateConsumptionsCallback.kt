/*
 * Repoints the consumptions of a food copy to its master food. For each FoodEntity it resolves the
 * master id, or creates one by migrating the copy. It then loads every consumption referencing the
 * copy and migrates each one's definition through FoodMigration. Finally it rewrites their
 * food_id_fk to the master in a single update. The database, the food copy table context and the
 * date format are shared across calls.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodMigration.Companion.migrateConsumptionDefinitions
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodMigration.Companion.migrateFood
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.text.SimpleDateFormat
import kotlin.io.use
import app.internal.h

internal class MigrateConsumptionsCallback(
    private val foodMigration: FoodMigration,
    private val language: Language,
    private val db: SQLiteDatabase,
    private val context: Context,
    private val foodCopyTable: FoodMigration.TableContext,
    private val consumedOnDateFormat: SimpleDateFormat,
) : (FoodMigration.FoodEntity) -> Unit {

    override fun invoke(foodCopy: FoodMigration.FoodEntity) {
        val foodId = foodCopy.foodId
        var masterId: String? = foodMigration.findMasterFoodId(foodCopy.metaInfo)
        // A copy that is already its own master has nothing to repoint.
        if (foodId == masterId) {
            return
        }
        // With no master found, the copy is migrated as a new food and its id becomes the master;
        // if that migration yields null, the copy's consumptions stay untouched.
        if (masterId == null) {
            val food = foodMigration.migrateFood(foodCopy, language, true) ?: return
            masterId = food.id
        }

        db.query(
            "consumptions",
            null,
            "food_id_fk = ?",
            arrayOf(foodId),
            null,
            null,
            null
        ).use { cursor ->
            val foodReferences = ArrayList<FoodMigration.RecipeDefinition>()
            while (cursor.moveToNext()) {
                val id = h.getString(cursor, "_id")
                val foodIdFk = h.getString(cursor, "food_id_fk")
                val consumedOn = h.getDate(cursor, consumedOnDateFormat, "consumed_on")
                // remaining columns are read but not needed here
                h.getInt(cursor, "consumption_type")
                h.getStringOrNull(cursor, "remote_id")
                h.getBoolean(cursor, "updated")
                foodReferences += FoodMigration.RecipeDefinition(
                    id = id,
                    foodId = foodIdFk,
                    creation = consumedOn
                )
            }

            // The placeholder clause is built from the ids collected above; its first part is
            // spliced into the update's where clause and its second supplies the bound arguments.
            val inClause = PersistentRepository.formatWhereInClauseQuestionMarks(foodReferences.map { it.id })
            for (reference in foodReferences) {
                val success = foodMigration.migrateConsumptionDefinitions(
                    db,
                    foodCopyTable,
                    reference,
                    reference.id,
                    masterId
                )
                // A failed definition migration is only logged; the loop continues and the update
                // below still repoints that consumption.
                if (!success) {
                    Logger.warn(
                        FoodMigration::class,
                        "Couldn't migrate consumption with id=${reference.id}, foodIdFk=${reference.foodId}"
                    )
                }
            }

            // point all found consumptions at the master food
            val values = ContentValues()
            values.put("food_id_fk", masterId)
            db.update("consumptions", values, "_id IN (${inClause.first})", inClause.second)
        }
    }

}
