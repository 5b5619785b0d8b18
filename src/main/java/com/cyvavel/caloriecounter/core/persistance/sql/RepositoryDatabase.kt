/*
 * Opens the app's SQLite database through SQLiteAssetHelper and serves it as the DatabaseProvider
 * for repositories. openDatabase must run before database is read. close releases the cached
 * handle before the helper closes. All three are synchronized on the instance, so they do not
 * interleave across threads.
 */
package com.cyvavel.caloriecounter.core.persistance.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper
import com.cyvavel.caloriecounter.core.utils.logging.Logger

open class RepositoryDatabase(val context: Context) : SQLiteAssetHelper(context, "diary.db", null, 48), DatabaseProvider {

    /**
     * Null until openDatabase runs and again after close; database throws while it is null.
     */
    private var openedDatabase: SQLiteDatabase? = null

    override val database: SQLiteDatabase
        /**
         * Each read returns the same cached handle rather than asking the helper again.
         */
        @Synchronized get() = openedDatabase ?: throw IllegalStateException("Can't retrieve database before it is opened")

    @Synchronized
    override fun close() {
        if (openedDatabase != null) {
            openedDatabase!!.close()
            openedDatabase = null
        } else {
            // Closing twice only logs a warning, and the helper's own close still runs.
            Logger.warnFormattedTagged("PersistentRepository", "database is already closed")
        }
        super.close()
    }

    @Synchronized
    fun openDatabase() {
        if (openedDatabase == null) {
            openedDatabase = writableDatabase
        } else {
            Logger.warnFormatted(javaClass, "database is already opened for writing")
        }
    }
}
