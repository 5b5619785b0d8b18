/*
 * Adds SQLiteDatabase extensions for transactions, single-row reads, existence checks and checked
 * updates. beginCommit is the transaction primitive that bulkTransaction builds on, and queryFirst
 * backs the repository's findOptional.
 */
package com.cyvavel.caloriecounter.core.persistance.sql

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

fun SQLiteDatabase.beginCommit(action: (SQLiteDatabase) -> Unit) {
    val sqLiteDatabase = this
    sqLiteDatabase.beginTransaction()
    try {
        // Success is marked only after action returns; a thrown exception skips it, so
        // endTransaction rolls everything back.
        action.invoke(sqLiteDatabase)
        sqLiteDatabase.setTransactionSuccessful()

    } finally {
        sqLiteDatabase.endTransaction()
    }
}

// Runs the command for every item inside a single transaction.
fun <T> SQLiteDatabase.bulkTransaction(items: List<T>, command: (SQLiteDatabase, T) -> Unit) {
    beginCommit { db ->
        for (item in items) {
            // If any command throws, the items processed earlier in the loop are rolled back too.
            command(db, item)
        }
    }
}

fun <T : Any> SQLiteDatabase.queryFirst(table: String,
                                        projection: Array<String>?,
                                        selection: String?,
                                        selectionArgs: Array<String>?,
                                        fetcher: (Cursor) -> T): T? {
    val runtimeExceptionDao = this
    // LIMIT "1" reads at most one row, and the result is null when the query is empty.
    return runtimeExceptionDao.query(table, projection, selection, selectionArgs, null, null, null, "1").use {
        it.takeIf {
            it.moveToNext()
        }?.let {
            fetcher(it)
        }
    }
}

fun SQLiteDatabase.hasRows(tableName: String, condition: String, conditionArgs: Array<String>): Boolean {
    // The table name and condition are spliced into the SQL text, while conditionArgs bind to any
    // ? placeholders in the condition.
    return rawQuery("SELECT * FROM $tableName WHERE $condition LIMIT 1", conditionArgs).use {
        it.count > 0
    }
}

fun SQLiteDatabase.update(tableName: String, whereClause: String, whereArgs: Array<String>, values: ContentValues) {
    // This resolves to the framework update, which returns the number of affected rows; only -1
    // throws, so zero matching rows passes silently.
    val updated = this.update(tableName, values, whereClause, whereArgs)
    if (updated == -1) {
        throw ProgrammerMistakeException(
                "Something went wrong when updating ${tableName}, whereClause=${whereClause}, whereArgs=${whereArgs}, values=${values}")
    }
}
