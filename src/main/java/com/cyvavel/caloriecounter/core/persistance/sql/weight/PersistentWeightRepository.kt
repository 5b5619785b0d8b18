/*
 * Stores one weight per weigh-in date in the weight_history table and serves it both to the app,
 * through WeightRepository, and to a sync process, through ResourceSyncStore. Local writes from
 * saveWeight mark rows so the sync side can find them: new rows have no remote_id and show up in
 * failedItems, while edited rows that already have one get updated set and show up in
 * pendingItems. storeResult and saveSynced then write the remote id back and clear updated. Every
 * lookup formats the DateTime with dateFormat and reads rows through recordFetcher, so both must
 * agree with how buildValues writes weigh_in_date.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.weight

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.endOfDay
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.internal.h
import app.internal.m_2
import org.joda.time.DateTime

class PersistentWeightRepository(helper: AppDatabaseHelper) : PersistentRepository(helper),
    WeightRepository, ResourceSyncStore<Int, WeightRecord> {

    private val dateFormat = m_2.c("yyyy-MM-dd")
    /**
     * Maps the current cursor row to a WeightRecord, so the cursor must contain every name in
     * columns, which is why each query that uses it passes that array.
     */
    private val recordFetcher: (Cursor) -> WeightRecord = {
        val id = h.getInt(it, "_id")
        val remoteId = h.getStringOrNull(it, "remote_id")
        val weight = it.getFloat(it.getColumnIndexOrThrow("weight"))
        val date = h.getDate(it, dateFormat, "weigh_in_date")
        WeightRecord(id, remoteId, weight, DateTime(date))
    }
    private val columns = arrayOf("_id", "remote_id", "weight", "weigh_in_date")

    override fun saveWeight(weight: Float, date: DateTime) {
        // An exact match on the formatted date with limit 1 keeps at most one row per date,
        // because a second save for the same date overwrites the weight instead of inserting.
        val query = databaseProvider.database.query("weight_history", columns,
            "weigh_in_date = ?",
            arrayOf(dateFormat.format(date.toDate())), null, null, null, "1")
        val weightRecord = query.use {
            if (it.moveToNext()) Optional.of(recordFetcher(it)) else Optional.absent()
        }
        val values: ContentValues
        if (weightRecord.isPresent) {
            values = ContentValues().apply {
                put("weight", weight)
                // Setting updated lets pendingItems return this row, but only if it already has a
                // remote_id.
                put("updated", true)
            }
            updateRow(weightRecord.get().id, values)
        } else {
            // New rows start without a remote_id, so failedItems returns them until storeResult
            // gives them one.
            values = buildValues(null, weight, date).apply {
                putNull("remote_id")
                put("updated", false)
            }
            insert("weight_history", values)
        }
    }

    override fun getPreviousWeight(date: DateTime): Optional<WeightRecord> {
        // Returns the latest record strictly before the given date, or absent when there is none;
        // getNextWeight mirrors this with the earliest record strictly after.
        return databaseProvider.database.query("weight_history", columns, "weigh_in_date < ?",
            arrayOf(dateFormat.format(date.toDate())), null, null, "weigh_in_date DESC", "1").use {
            if (it.moveToNext()) Optional.of(recordFetcher(it)) else Optional.absent()
        }
    }

    override fun getNextWeight(date: DateTime): Optional<WeightRecord> {
        return databaseProvider.database.query("weight_history", columns, "weigh_in_date > ?",
            arrayOf(dateFormat.format(date.toDate())), null, null, "weigh_in_date ASC", "1").use {
            if (it.moveToNext()) Optional.of(recordFetcher(it)) else Optional.absent()
        }
    }

    override fun getWeightsBetween(from: DateTime, to: DateTime): WeightList {
        // BETWEEN includes both ends, so records on the from and to dates are both returned.
        val cursor = queryTable("weight_history", columns,
            "weigh_in_date BETWEEN ? AND ?",
            arrayOf(dateFormat.format(from.toDate()), dateFormat.format(to.toDate())))
        val weights = ArrayList<WeightRecord>()
        cursor.use {
            while (it.moveToNext()) {
                weights.add(recordFetcher(it))
            }
        }
        return WeightList(weights)
    }

    override fun getWeightOnDay(day: DateTime): Optional<WeightRecord> {
        val midnight = day.withTimeAtStartOfDay()
        val records = getWeightsBetween(midnight, midnight.endOfDay()).recordSequence
        // The range covers the whole day of day, and since saveWeight never inserts a second row
        // for one date, two matches are logged and thrown rather than resolved by picking one.
        when {
            records.isEmpty() -> {
                return Optional.absent()
            }
            records.size > 1 -> {
                Logger.errorFormattedTagged("WeightRepository", "more than one weight was found for $day")
                throw ProgrammerMistakeException("More than one weight entry was inserted for the given date: $day")
            }
            else -> {
                return Optional.of(records[0])
            }
        }
    }

    private fun buildValues(remoteId: String?, weight: Float, date: DateTime): ContentValues {
        return ContentValues().apply {
            put("remote_id", remoteId)
            put("weight", weight)
            put("weigh_in_date", dateFormat.format(date.toDate()))
        }
    }

    private fun updateRow(id: Int, values: ContentValues) {
        databaseProvider.database.update("weight_history", values, "_id = ?",
            arrayOf(id.toString()))
    }

    override fun pendingItems(): ArrayList<WeightRecord> {
        // These are rows edited locally after a sync; updated is set by saveWeight and cleared
        // again by storeResult or saveSynced.
        return queryAll("weight_history", columns, "updated IS 1 AND \nremote_id IS NOT NULL", null, recordFetcher)
    }

    override fun failedItems(): ArrayList<WeightRecord> {
        return queryAll("weight_history", columns, "remote_id IS NULL", null, recordFetcher)
    }

    /**
     * key is the local _id. Writing remote_id and clearing updated takes the row out of both
     * failedItems and pendingItems.
     */
    override fun storeResult(key: Int, remoteId: String) {
        val id = key
        val values = ContentValues().apply {
            put("remote_id", remoteId)
            put("updated", false)
        }
        updateRow(id, values)
    }

    override fun markDone(remoteId: String) {
    }

    override fun saveSynced(content: WeightRecord, remoteId: String) {
        val record = content
        val date = record.date
        // A row for the same day is matched first, so the remote record overwrites that day's
        // local weight. Only if there is none is a row with this remoteId looked up.
        // getWeightOnDay throws if the day already has two rows.
        val existing = getWeightOnDay(date)
        val id: Int? = when {
            existing.isPresent -> {
                val existingId = existing.get().id
                existingId
            }
            else -> {
                val cursor = queryOne("weight_history", arrayOf(BaseColumns._ID), "remote_id=?", arrayOf(remoteId)) { row ->
                    h.getInt(row, BaseColumns._ID)
                }
                cursor
            }
        }
        val weight = record.weight
        if (id != null) {
            val values = buildValues(remoteId, weight, date).apply {
                put("updated", false)
            }
            updateRow(id, values)
        } else {
            val values = buildValues(remoteId, weight, date)
            insert("weight_history", values)
        }
    }

    override fun keys(): List<String> {
        return emptyList()
    }

    override fun removeItem(remoteId: String) {
    }


}
