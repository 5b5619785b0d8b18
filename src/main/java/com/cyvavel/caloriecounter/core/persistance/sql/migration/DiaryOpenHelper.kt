package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * [SQLiteOpenHelper] that opens an existing database without creating or upgrading it.
 */
internal class DiaryOpenHelper(
    context: Context,
    databaseName: String,
    version: Int
) : SQLiteOpenHelper(context, databaseName, null, version) {

    /**
     * Left empty so no tables are created; a missing file still opens as an empty database.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    /**
     * Left empty: a higher version is recorded without any schema change.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
