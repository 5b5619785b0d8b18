/*
 * Adapts a named fetch method into a Cursor-to-value function, so an implementation can be passed
 * wherever a plain lambda is expected.
 */
package com.cyvavel.caloriecounter.core.persistance.sql

import android.database.Cursor

interface CursorFetcher<out T> : (Cursor) -> T {
    override operator fun invoke(p1: Cursor): T {
        return fetch(p1)
    }

    fun fetch(cursor: Cursor): T
}
