/*
 * Runs one of two legacy migrations as a loading step, chosen by type. Type 0 only obtains the SQL
 * database and tracks completion with its own preference flag. Every other type checks
 * FoodIdMasterIdMigration for completion and turns a single legacy last-sync timestamp into
 * per-resource sync state. The second constructor fixes the type at 2 and keeps the application
 * context rather than the context it was given.
 */
package com.cyvavel.caloriecounter.loading

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import android.preference.PreferenceManager
import com.google.android.gms.common.internal.Preconditions
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodIdMasterIdMigration
import com.cyvavel.caloriecounter.core.utils.putZonedDateTime
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

class LegacyMigrationTask : LoadingStep {
    private val type: Int
    private val context: Context

    constructor(application: Application, type: Int) {
        this.type = type
        this.context = application
    }

    /**
     * Preconditions.checkNotNull throws if the application context is null, before any field is
     * set.
     */
    constructor(context: Context) {
        // Any non-zero type takes the else branches, so 2 behaves exactly like 1.
        type = 2
        Preconditions.checkNotNull(context)
        val applicationContext = context.applicationContext
        Preconditions.checkNotNull(applicationContext)
        this.context = applicationContext
    }

    override fun isDone(): Boolean {
        return when (type) {
            0 -> {
                val sp = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE
                )
                sp.getBoolean("ddbm14_performed", false)
            }
            else -> {
                FoodIdMasterIdMigration.isPerformed(context)
            }
        }
    }

    override fun markDone() {
        when (type) {
            0 -> {
                val sp = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE
                )
                sp.edit { putBoolean("ddbm14_performed", true) }
            }
            else -> {
                val sp = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context),
                        Context.MODE_PRIVATE
                )
                sp.edit { putBoolean("ddbm48_performed", true) }
            }
        }
    }

    override fun start() {
        when (type) {
            // Type 0 does nothing here beyond calling getSqlDatabase, and the result is discarded.
            0 -> CalorieApplication.getInstance(context).getSqlDatabase()
            else -> {
                val db =
                        CalorieApplication.getInstance(context).getSqlDatabase().writableDatabase
                val epoch = SyncPreferenceStore.BACKFILL_START
                // A value of -1, which is also the default for a missing key, means there is no
                // legacy sync time, and the conversion is skipped.
                val lastSyncLegacy = PreferenceManager.getDefaultSharedPreferences(context)
                        .getLong("last_sync", -1L)
                if (lastSyncLegacy != -1L) {
                    // The conversion has its own guard flag, so it runs at most once even if start
                    // is called again.
                    val lastSyncMigrationDone =
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .getBoolean("last_sync_migration_done", false)
                    if (!lastSyncMigrationDone) {
                        // The stored epoch milliseconds become an instant placed in the device's
                        // current zone. The same millisecond value therefore gives different local
                        // wall times in different zones.
                        val zdt = ZonedDateTime.ofInstant(
                                Instant.ofEpochMilli(lastSyncLegacy),
                                ZoneId.systemDefault()
                        )
                        // The loop variable shadows the type field. Every resource type gets the
                        // same last-sync time, and its offset and chunk are reset to 0 under the
                        // keys key_lastSync, key_offset and key_chunk.
                        for (type in SyncUserResourceType.entries) {
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putZonedDateTime(type.key + "_lastSync", zdt)
                                    .putLong(type.key + "_offset", 0L)
                                    .putLong(type.key + "_chunk", 0L)
                                    .commit()
                        }

                        // This flag is set only after the loop. If a commit throws midway, the
                        // flag stays false and the conversion repeats for all types on the next
                        // run.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit { putBoolean("last_sync_migration_done", true) }
                    }
                }
            }
        }
    }

}
