/*
 * Runs one of two database loading steps and records in default shared preferences whether it has
 * run, with a separate boolean key per mode. isDone and markDone read and write the same key for a
 * mode, so both must use the same string. Mode 1 only obtains the application's SQL database,
 * while any other mode rewrites ingredient master ids inside a transaction.
 */
package app.init

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.migration.IngredientMasterIdFixer
import com.cyvavel.caloriecounter.loading.LoadingStep

// Mode 1 tracks the "ddbm15" migration; any other mode tracks the DiaryDbMigration49 fix.
class DatabaseMigrationStep : LoadingStep {
    @JvmField
    val mode: Int
    @JvmField
    var context: Context? = null

    constructor(application: Application, mode: Int) {
        this.mode = mode
        this.context = application
    }

    override fun isDone(): Boolean {
        when (this.mode) {
            1 -> {
                val appContext = this.context!!
                // A key that has never been written reads as false, so the step counts as not
                // done.
                return PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getBoolean("ddbm15_performed", false)
            }
            else -> {
                val appContext = this.context!!
                return PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getBoolean("DiaryDbMigration49Fix_preference", false)
            }
        }
    }

    override fun markDone() {
        when (this.mode) {
            1 -> {
                val appContext = this.context!!
                // apply updates the in-memory value at once and writes to disk asynchronously.
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    .putBoolean("ddbm15_performed", true).apply()
            }
            else -> {
                val appContext = this.context!!
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    .putBoolean("DiaryDbMigration49Fix_preference", true).apply()
            }
        }
    }

    override fun start() {
        when (this.mode) {
            1 -> {
                // The returned database is discarded; this mode's effect is whatever
                // getSqlDatabase does when called.
                CalorieApplication.getInstance(this.context!!).getSqlDatabase()
            }
            else -> {
                val appContext = this.context!!
                val database = CalorieApplication.getInstance(appContext).getSqlDatabase().writableDatabase
                // If the fixer throws, endTransaction runs without setTransactionSuccessful, so
                // its changes roll back and the exception still propagates.
                database.beginTransaction()
                try {
                    IngredientMasterIdFixer.fixIngredientMasterIds(database, appContext as Application)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }
    }
}
