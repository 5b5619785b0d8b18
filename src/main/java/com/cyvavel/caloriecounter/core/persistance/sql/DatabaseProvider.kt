/*
 * Supplies the SQLiteDatabase that repositories and helpers read and write through.
 */
package com.cyvavel.caloriecounter.core.persistance.sql

import android.database.sqlite.SQLiteDatabase

interface DatabaseProvider {
    val database: SQLiteDatabase
}
