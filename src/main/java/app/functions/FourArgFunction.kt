/*
 * Retriever of R that also declares a four-argument query returning SQLiteCursor.
 */
package app.functions

import android.database.sqlite.SQLiteCursor
import base.Retriever

interface FourArgFunction<P1, P2, P3, P4, R> : Retriever<R> {
    fun query(p1: Any?, p2: Any?, p3: Any?, p4: Any?): SQLiteCursor
}
