package com.cyvavel.caloriecounter.core.persistance.sql.migration

// Process-wide flag shared by the migrations
object MigrationState {
    /**
     * Exposed as a plain static field for Java callers, with no accessors.
     */
    @JvmField
    var enabled: Boolean = false
}
