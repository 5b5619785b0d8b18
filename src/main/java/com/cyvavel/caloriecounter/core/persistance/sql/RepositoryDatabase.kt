package com.cyvavel.caloriecounter.core.persistance.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.persistance.sql.core.SQLiteAssetHelper
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class RepositoryDatabase(private val context: Context) : SQLiteAssetHelper(context), DatabaseProvider {

    /**
     * Null until openDatabase runs and again after close; getDatabase throws while it is null.
     */
    private var database: SQLiteDatabase? = null

    @Synchronized
    override fun getDatabase(): SQLiteDatabase =
            database ?: throw IllegalStateException("Can't retrieve database before it is opened")

    @Synchronized
    override fun close() {
        if (database != null) {
            database!!.close()
            database = null
        } else {
            Logger.warnFormattedTagged("PersistentRepository", "database is already closed")
        }
        super.close()
    }

    @Synchronized
    fun openDatabase() {
        // Repeated calls keep the first handle and only log a warning.
        if (database == null) {
            database = writableDatabase
        } else {
            Logger.warnFormatted(javaClass, "database is already opened for writing")
        }
    }
}
