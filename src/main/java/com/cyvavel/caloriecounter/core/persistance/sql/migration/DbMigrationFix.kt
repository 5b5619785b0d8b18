package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.hasRows
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.util.UUID
import app.internal.h

/**
 * Loading-screen repair ("ddbmfix") that runs the clean-up of the version 15 upgrade again on the
 * opened database: deletes the consumptions whose food row is missing, and moves the tombstones
 * still left in consumptions_deleted_tmp / foods_deleted_tmp into consumptions_deleted /
 * foods_deleted.
 */
object DbMigrationFix {

    /**
     * True until DiaryMigrationTask has stored "ddbmfix_performed" after a successful run.
     */
    fun needsMigration(application: Application): Boolean =
        !PreferenceManager.getDefaultSharedPreferences(application).getBoolean("ddbmfix_performed", false)

    /**
     * Everything runs in one transaction, so a failure leaves the database as it was and the step
     * stays pending.
     */
    fun runMigration(application: Application) {
        val database = AppDatabaseHelper.getInstance(application).database
        database.beginTransaction()
        try {
            cleanUpCorruptedConsumptionRecords(database)
            migrateDeletedRecords(database)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * A consumption whose food_id_fk names no foods row can't be loaded; it is deleted together
     * with its consumptions_def rows, as the version 15 upgrade does.
     */
    private fun cleanUpCorruptedConsumptionRecords(database: SQLiteDatabase) {
        val allConsumptionIds = ArrayList<ConsumptionIds>()
        val collectConsumptionIds = CleanUpCorruptedConsumptionRecordsCallback(allConsumptionIds)
        h.fetchInBatches(
            database.query("consumptions", arrayOf("_id", "food_id_fk"), null, null, null, null, null),
            ConsumptionIdMapper()
        ) { batch ->
            collectConsumptionIds(batch.mapTo(ArrayList()) { it as ConsumptionIds })
        }

        val foodsTable = FoodTables.TABLE_NAME_FOODS.foods
        var deletedConsumptions = 0
        for (consumption in allConsumptionIds) {
            if (!database.hasRows(foodsTable, "_id=?", arrayOf(consumption.foodId))) {
                database.delete("consumptions", "_id=?", arrayOf(consumption.internalId))
                database.delete("consumptions_def", "consumption_id_fk=?", arrayOf(consumption.internalId))
                deletedConsumptions++
            }
        }
        Logger.debug(DbMigrationFix::class, "Deleted $deletedConsumptions consumptions whose food is missing")
    }

    /**
     * The temporary tables exist only in databases upgraded from version 14 or lower. A remote id
     * that is already a tombstone is not added a second time.
     */
    private fun migrateDeletedRecords(database: SQLiteDatabase) {
        val allConsumptionRemoteIds = ArrayList<String>()
        if (DiaryDbMigration48Fix.tableExists(database, "consumptions_deleted_tmp")) {
            val collectRemoteIds = MigrateDeletedRecordsRemoteIdsCallback(allConsumptionRemoteIds)
            h.fetchInBatches(
                h.rawQuery(database, "SELECT remote_id FROM consumptions_deleted_tmp WHERE remote_id IS NOT NULL"),
                RemoteIdMapper()
            ) { batch ->
                collectRemoteIds(batch.mapTo(ArrayList()) { it as String })
            }
        }
        val allFoodRemoteIds = ArrayList<String>()
        if (DiaryDbMigration48Fix.tableExists(database, "foods_deleted_tmp")) {
            val collectRemoteIds = MigrateDeletedRecordsFoodRemoteIdsCallback(allFoodRemoteIds)
            h.fetchInBatches(
                h.rawQuery(database, "SELECT remote_id FROM foods_deleted_tmp WHERE remote_id IS NOT NULL"),
                RemoteIdMapper()
            ) { batch ->
                collectRemoteIds(batch.mapTo(ArrayList()) { it as String })
            }
        }

        val movedConsumptions = insertTombstones(database, "consumptions_deleted", allConsumptionRemoteIds)
        val movedFoods = insertTombstones(database, "foods_deleted", allFoodRemoteIds)
        Logger.debug(DbMigrationFix::class, "Moved $movedConsumptions deleted consumptions and $movedFoods deleted foods")
    }

    private fun insertTombstones(database: SQLiteDatabase, table: String, remoteIds: List<String>): Int {
        var inserted = 0
        for (remoteId in remoteIds) {
            if (database.hasRows(table, "remote_id=?", arrayOf(remoteId))) {
                continue
            }
            val contentValues = ContentValues(2)
            contentValues.put("_id", UUID.randomUUID().toString())
            contentValues.put("remote_id", remoteId)
            database.insertOrThrow(table, null, contentValues)
            inserted++
        }
        return inserted
    }
}
