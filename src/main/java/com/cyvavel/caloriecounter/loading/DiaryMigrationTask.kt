/*
 * Runs one of two diary database migrations as a loading step, chosen by the type fixed at
 * construction. Type 0 rewrites food weights for three table pairs and updates barcode food
 * origins inside one transaction, and any other type hands the work to DbMigrationFix. isDone,
 * start and markDone all branch on the same type, and LoadingViewModel calls them in that order.
 */
package com.cyvavel.caloriecounter.loading

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import android.preference.PreferenceManager
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.migration.DbMigrationFix
import com.cyvavel.caloriecounter.core.persistance.sql.migration.DiaryDbMigration48Fix

class DiaryMigrationTask(
        application: Application,
        private val type: Int
) : LoadingStep {
    private val context: Context = application

    override fun isDone(): Boolean {
        return when (type) {
            0 -> {
                val sp = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE
                )
                // A missing key reads as false, so type 0 stays pending until markDone stores
                // true.
                sp.getBoolean("DiaryDbMigration48Fix_preference", false)
            }
            else -> {
                // The cast holds because context is always the Application passed to the
                // constructor.
                !DbMigrationFix.needsMigration(context as Application)
            }
        }
    }

    override fun markDone() {
        when (type) {
            0 -> {
                val sp = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE
                )
                // The androidx edit block applies asynchronously by default, so the flag is
                // visible in memory at once and written to disk later.
                sp.edit { putBoolean("DiaryDbMigration48Fix_preference", true) }
            }
            else -> {
                val sp = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE
                )
                sp.edit { putBoolean("ddbmfix_performed", true) }
            }
        }
    }

    override fun start() {
        when (type) {
            0 -> {
                val db = CalorieApplication.getInstance(context).getSqlDatabase().writableDatabase
                // All four steps share one transaction. If any step throws,
                // setTransactionSuccessful is skipped, endTransaction rolls everything back, and
                // the exception still reaches the caller.
                db.beginTransaction()
                try {
                    // The same weight migration runs once for each of the three table-name pairs.
                    DiaryDbMigration48Fix.migrateFoodWeights(db, "foods_bg", "food_def_bg")
                    DiaryDbMigration48Fix.migrateFoodWeights(db, "foods_en", "food_def_en")
                    DiaryDbMigration48Fix.migrateFoodWeights(db, "foods_mk", "food_def_mk")
                    DiaryDbMigration48Fix.updateBarcodeFoodOrigins(db)
                    // This must stay the last call in the try, so that a failure in any earlier
                    // step leaves the transaction unmarked.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
            else -> {
                DbMigrationFix.runMigration(context as Application)
            }
        }
    }

}
