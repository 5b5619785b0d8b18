/*
 * Persists sync progress in the default SharedPreferences. loadRequest, saveRequest and
 * clearProgress keep a per-resource read position (start time, offset and chunk) under keys
 * prefixed with the resource name, so a paged read can resume after a restart. SyncPreferences
 * groups the last-sync-time and status keys for one sync flavour, and the authorized and
 * unauthorized flavours each have their own key set.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import android.content.Context
import androidx.preference.PreferenceManager
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.getZonedDateTime
import com.cyvavel.caloriecounter.core.utils.putZonedDateTime
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime

object SyncPreferenceStore {
    /**
     * Fallback start used for the first sync. The wall time is resolved in the device zone, and
     * +02:00 is chosen only when that local time is ambiguous.
     */
    val BACKFILL_START = ZonedDateTime.ofLocal(
        LocalDateTime.of(2016, 11, 14, 0, 0),
        ZoneId.systemDefault(),
        ZoneOffset.ofHours(2)
    )
    val BACKFILL_END = ZonedDateTime.ofLocal(
        LocalDateTime.of(2024, 1, 1, 0, 0),
        ZoneId.systemDefault(),
        ZoneOffset.ofHours(2)
    )

    /**
     * lastSyncTimeKey is the same "last_sync" entry as lastSyncKey, so both names read and write
     * one stored value.
     */
    val AUTHORIZED_PREFERENCES =
        SyncPreferences("last_sync", "sync_in_prgrs", "sync_in_prgr_ts")

    val UNAUTHORIZED_PREFERENCES =
        SyncPreferences("unauth_last_sync", "unauth_sync_in_prgrs", "unauth_sync_in_prgr_ts")

    /**
     * Sync position of the single, pre-per-resource sync (LegacyMigrationTask reads last_sync as
     * epoch millis); removed on logout.
     */
    const val lastSyncKey = "last_sync"
    const val syncOffsetKey = "sync_offset"
    const val syncChunkKey = "sync_chunk"

    /**
     * With nothing saved, the request starts at defaultLastSync with offset 0 and chunk 0, and
     * every request pages at 500 items.
     */
    fun loadRequest(
        context: Context,
        resourceName: String,
        to: ZonedDateTime,
        defaultLastSync: ZonedDateTime
    ): ResourceReadRequest {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        val from = pref.getZonedDateTime("${resourceName}_lastSync", defaultLastSync)!!
        val offset = pref.getLong("${resourceName}_offset", 0)
        val chunk = pref.getLong("${resourceName}_chunk", 0)

        return ResourceReadRequest(
            from = from,
            to = to,
            offset = offset,
            limit = 500L,
            chunk = chunk
        )
    }

    fun saveRequest(context: Context, resourceName: String, request: ResourceReadRequest) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        // commit writes synchronously, so the position is stored before this method returns.
        sharedPref.edit()
            .putZonedDateTime("${resourceName}_lastSync", request.from)
            .putLong("${resourceName}_offset", request.offset)
            .putLong("${resourceName}_chunk", request.chunk)
            .commit()
    }

    /**
     * Marks the range as finished, so the next loadRequest starts at to with offset and chunk back
     * at 0.
     */
    fun clearProgress(context: Context, resourceName: String, to: ZonedDateTime) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        sharedPref.edit()
            .putZonedDateTime("${resourceName}_lastSync", to)
            .remove("${resourceName}_offset")
            .remove("${resourceName}_chunk")
            .commit()
    }

    data class SyncPreferences(
        val lastSyncTimeKey: String,
        val syncProgressStatusKey: String,
        val syncUpdateTimeKey: String,
    ) {
        /**
         * apply writes asynchronously, unlike the commit used for read positions.
         */
        fun saveLastSyncTime(context: Context, currentServerTime: ZonedDateTime) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

            sharedPref.edit()
                .putZonedDateTime(lastSyncTimeKey, currentServerTime)
                .apply()
        }

        /**
         * Returns BACKFILL_START when this flavour has never synced.
         */
        fun loadLastSyncTime(context: Context): ZonedDateTime {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

            return sharedPref.getZonedDateTime(lastSyncTimeKey, BACKFILL_START)!!
        }

        /**
         * Stamps the status with local wall-clock millis, and SyncState compares against that
         * stamp to expire IN_PROGRESS.
         */
        fun saveSyncStatus(context: Context, status: SyncStatus) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

            sharedPref.edit()
                .putInt(syncProgressStatusKey, status.value)
                .putLong(syncUpdateTimeKey, System.currentTimeMillis())
                .apply()
        }

        fun loadSyncState(context: Context): SyncState {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

            // Only ints written from the four SyncStatus values map back; any other stored int
            // throws.
            val status = sharedPref.getInt(syncProgressStatusKey, SyncStatus.NEVER.value).let {
                when (it) {
                    SyncStatus.NEVER.value -> SyncStatus.NEVER
                    SyncStatus.FAILED.value -> SyncStatus.FAILED
                    SyncStatus.IN_PROGRESS.value -> SyncStatus.IN_PROGRESS
                    SyncStatus.COMPLETE.value -> SyncStatus.COMPLETE
                    else -> throw ProgrammerMistakeException("Unknown value $it for SyncStatus")
                }
            }

            // The value is -1 when no status has been saved, which is paired with the default
            // NEVER.
            val statusTime = sharedPref.getLong(syncUpdateTimeKey, -1L)

            return SyncState(statusTime, status)
        }
    }
}
