/*
 * Wraps a provided SQLiteDatabase with query, insert and transaction helpers that repositories
 * build on. Each instance method asks the provider for the database at call time, so the provider
 * must already hold an open database. Most query helpers turn rows into values through a fetcher
 * while stepping with moveToNext and closing the cursor with use; queryTable instead hands the
 * open cursor to its caller. Single-row lookups ask SQLite for at most one row and report a miss
 * as null or an absent Optional.
 */
package com.cyvavel.caloriecounter.core.persistance.sql

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

open class PersistentRepository(protected val databaseProvider: DatabaseProvider) {

    /**
     * Commits only when the block returns normally; if it throws, endTransaction runs without
     * setTransactionSuccessful, so the work is rolled back and the exception propagates.
     */
    fun runInTransaction(block: (SQLiteDatabase) -> Unit) {
        val db = databaseProvider.database
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun <T : Any> findAll(table: String,
                          projection: Array<String>,
                          selection: String?,
                          selectionArgs: Array<String>?,
                          fetcher: CursorFetcher<T>): ArrayList<T> {
        // No orderBy is passed, so rows come in whatever order SQLite yields; no matching rows
        // gives an empty list.
        return readAll(queryTable(table, projection, selection, selectionArgs), fetcher)
    }

    fun <T> queryAll(table: String,
                              projection: Array<String>,
                              selection: String?,
                              selectionArgs: Array<String>?,
                              fetcher: (Cursor) -> T): ArrayList<T> {
        // Same reading loop as readAll, but it takes a plain lambda and allows a nullable T.
        return queryTable(table, projection, selection, selectionArgs).use {
            ArrayList<T>().apply {
                while (it.moveToNext()) {
                    add(fetcher(it))
                }
            }
        }
    }

    fun <T : Any> findOne(table: String,
                          projection: Array<String>,
                          selection: String,
                          selectionArgs: Array<String>,
                          fetcher: CursorFetcher<T>): T? {
        // Adapts the CursorFetcher to a lambda so queryOne's single-row limit applies; the result
        // is null when nothing matches.
        return queryOne(table, projection, selection, selectionArgs) { c -> fetcher.fetch(c) }
    }

    fun <T : Any> findOptional(table: String,
                               projection: Array<String>?,
                               selection: String?,
                               selectionArgs: Array<String>?,
                               fetcher: (Cursor) -> T): Optional<T> {
        // Unlike findOne, the projection, selection and arguments may be null; a null projection
        // reads every column.
        val result = databaseProvider.database.queryFirst(table, projection, selection, selectionArgs, fetcher)
        return Optional.fromNullable(result)
    }

    fun <T> queryOne(table: String,
                     projection: Array<String>,
                     selection: String,
                     selectionArgs: Array<String>,
                     fetcher: (Cursor) -> T): T? {
        // The final "1" is the LIMIT argument, so at most one row is read, and use closes the
        // cursor whether or not a row was found.
        val result = databaseProvider.database.query(table, projection, selection, selectionArgs, null, null, null, "1")
        return result.use { if (it.moveToNext()) fetcher(it) else null }
    }

    fun insert(tableName: String, values: ContentValues) {
        val db = databaseProvider.database
        // SQLiteDatabase.insert signals failure by returning -1 rather than throwing, and that
        // value is turned into an exception here.
        if (db.insert(tableName, null, values) == -1L) {
            throw ProgrammerMistakeException("Something went wrong when inserting into $tableName values: $values")
        }
    }

    fun exists(table: String, selection: String?, selectionArgs: Array<String>?): Boolean {
        // Requests all columns but at most one row, so count is either 0 or 1.
        return databaseProvider.database.query(table, null, selection, selectionArgs, null, null, null, "1").use {
            it.count != 0
        }
    }

    fun queryTable(table: String,
                           projection: Array<String>,
                           selection: String?,
                           selectionArgs: Array<String>?,
                           orderBy: String? = null): Cursor {
        val db = databaseProvider.database
        // Returns an open cursor positioned before the first row; the caller owns it and must
        // close it, as findAll and queryAll do through readAll and use.
        return db.query(table, projection, selection, selectionArgs, null, null, orderBy, null)
    }

    companion object {

        fun <T : Any> readOptional(cursor: Cursor, fetcher: (Cursor) -> T): Optional<T> {
            // Closes the cursor in every case; the result is absent when there is no row, and
            // otherwise only the first row is fetched.
            return cursor.use {
                cursor.takeIf {
                    cursor.moveToNext()
                }?.let {
                    Optional.of(fetcher(cursor))
                } ?: Optional.absent()
            }
        }

        fun <T : Any> readAll(cursor: Cursor, fetcher: CursorFetcher<T>): ArrayList<T> {
            // Reads every remaining row from the cursor's current position, then closes the
            // cursor.
            return cursor.use {
                ArrayList<T>().apply {
                    while (cursor.moveToNext()) {
                        add(fetcher.fetch(cursor))
                    }
                }
            }

        }

        // Returns the "?,?,..." placeholders for a WHERE ... IN clause together with the matching string arguments.
        fun formatWhereInClauseQuestionMarks(parameters: Collection<*>): Pair<String, Array<String>> {
            fun buildWhereClause(parametersCount: Int): String =
                    java.util.Collections.nCopies(parametersCount, "?").joinToString(",")

            // For listOf(3, 7) this yields "?,?" with ["3", "7"]; an empty collection yields an
            // empty string with an empty array.
            return Pair(buildWhereClause(parameters.size), parameters.map { param -> param.toString() }.toTypedArray())
        }
    }
}
