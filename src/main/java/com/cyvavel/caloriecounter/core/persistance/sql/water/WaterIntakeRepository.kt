package com.cyvavel.caloriecounter.core.persistance.sql.water

import rowmappers.WaterIntakeRowMapper
import android.content.ContentValues
import app.functions.OneArgFunction
import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.water.DrinkSize
import waterintake.WaterIntake
import java.util.Collections
import app.internal.h
import org.joda.time.DateTime

/**
 * Repository for the water-intake SQLite table. Manages per-day intake records, the persisted default drink size, and
 * the rows awaiting sync.
 */
class WaterIntakeRepository(appDatabaseHelper: AppDatabaseHelper)
    : PersistentRepository(appDatabaseHelper), ResourceSyncStore<Int, WaterIntake> {

    private val context = appDatabaseHelper.context

    /**
     * Projection shared by every intake query; the `updated` flag is not read back.
     */
    private val columns = arrayOf(
        "_id",
        "remote_id",
        "intake",
        "intake_date",
        "intake_size"
    )

    private val intakeMapper: OneArgFunction<WaterIntake, ContentValues> = WaterIntakeValuesMapper


    /**
     * Returns every intake whose `intake_date` falls inclusively between [startDate] and [endDate].
     */
    fun getIntakesBetween(startDate: DateTime, endDate: DateTime): ArrayList<WaterIntake> {
        // Compared as epoch millis, the same form in which intake_date is written.
        val start = startDate.millis.toString()
        val end = endDate.millis.toString()

        return findAll(
            table = "water_intake",
            projection = columns,
            selection = "intake_date BETWEEN ? AND ?",
            selectionArgs = arrayOf(start, end),
            fetcher = INTAKE_ROW_MAPPER
        )
    }

    /**
     * Returns the intake for [dateTime]'s day, or a new empty intake carrying the current default drink size.
     */
    fun getOrCreateIntake(dateTime: DateTime): WaterIntake {
        // Nothing is written here; the returned intake is only stored once it is passed to
        // saveIntake.
        return findIntakeForDay(dateTime) ?: WaterIntake(
            id = null,
            remoteId = null,
            intake = 0,
            size = getDefaultDrinkSize(),
            date = dateTime
        )
    }

    /**
     * Reads the persisted default drink size, falling back to [DrinkSize.GLASS] if none is stored.
     */
    fun getDefaultDrinkSize(): DrinkSize {
        // SharedPreferences has no double type, so the volume is kept as Double bits in a Long.
        // The default is GLASS's bit pattern, so a missing key decodes back to GLASS.
        val doubleValue = context.getSharedPreferences("com.example.caloriecounter", 0)
            .getLong("currentDrinkSize", DrinkSize.GLASS.volume().toBits())
            .let { Double.fromBits(it) }

        return doubleValue.let(DrinkSize.Companion::fromVolume)
    }

    /**
     * Inserts a new intake row when none exists for [WaterIntake.date]'s day, otherwise updates the existing row.
     */
    fun saveIntake(waterIntake: WaterIntake) {
        // A date is required because rows are matched by calendar day, not by id.
        val date = waterIntake.date ?: throw ProgrammerMistakeException("Cannot persist intake without a date", 0)

        val intake = findIntakeForDay(date)
        // A new row has no remote id and `updated` false, so failedItems reports it until
        // storeResult assigns one.
        if (intake == null) {
            intakeMapper.invoke(waterIntake).apply {
                putNull("remote_id")
                put("updated", false)
            }.let { insert("water_intake", it) }
        } else {
            val id = intake.id!!
            valuesMapper.toContentValues(waterIntake).let { updateIntakeRow(id, it) }
        }
    }

    /**
     * Finds the intake whose `intake_date` falls between the start and end of [dateTime]'s calendar day.
     */
    fun findIntakeForDay(dateTime: DateTime): WaterIntake? {
        // Example: 10:30 on a day gives 00:00:00.000 to 23:59:59.999 of that day, in the
        // DateTime's zone.
        val startTime = dateTime.withTimeAtStartOfDay().millis.toString()
        val endTime = dateTime.millisOfDay().withMaximumValue().millis.toString()

        val where = "intake_date BETWEEN ? AND ?"
        val params = arrayOf(startTime, endTime)
        return findOne("water_intake", columns, where, params, INTAKE_ROW_MAPPER)
    }

    /**
     * Updates the row whose internal primary key equals [intakeId] with [values].
     */
    fun updateIntakeRow(intakeId: Int, values: ContentValues) {
        val updateWhere = "_id=?"
        databaseProvider.database.update(
            "water_intake",
            values,
            updateWhere,
            arrayOf(intakeId.toString())
        )
    }

    /**
     * Assigns [remoteId] to the row identified by the numeric [id] and clears its `updated` flag.
     */
    override fun storeResult(id: Int, remoteId: String) = with(databaseProvider.database) {
        val remoteIdValues = ContentValues().apply {
            put("remote_id", remoteId)
            put("updated", false)
        }

        val updateWhere = "_id = ?"
        // Clearing `updated` keeps the row out of pendingItems.
        update("water_intake", remoteIdValues, updateWhere, arrayOf(id.toString()))
        Unit
    }

    override fun removeItem(remoteId: String) {}

    override fun markDone(id: String) {}

    override fun keys(): List<String> = Collections.emptyList()

    /**
     * Clears the `updated` flag and updates the row whose remote id is [id]; inserts a new row if no match exists.
     */
    override fun saveSynced(item: WaterIntake, id: String) {
        val intake = item

        val findSql = "remote_id=?"
        val key = id

        // Matches by remote id, so an item already stored locally is updated rather than inserted
        // a second time.
        val existingId = queryOne(
            "water_intake",
            arrayOf("_id"),
            findSql,
            arrayOf(key),
            ResolveInternalIdMapper
        )

        val values = intakeMapper.invoke(intake).apply { put("updated", false) }

        if (existingId != null) {
            values.put("updated", false)
            updateIntakeRow(existingId, values)
        } else {
            insert("water_intake", values)
        }
    }

    /**
     * Returns rows that have been updated locally and already carry a remote id.
     */
    override fun pendingItems(): ArrayList<WaterIntake> {
        // Only rows that have a remote id are returned; rows without one appear in failedItems
        // instead.
        return findAll(
            "water_intake",
            columns,
            "updated IS 1 AND \nremote_id IS NOT NULL",
            null,
            INTAKE_ROW_MAPPER
        )
    }

    /**
     * Returns rows that do not yet have a remote id.
     */
    override fun failedItems(): ArrayList<WaterIntake> {
        return findAll(
            "water_intake",
            columns,
            "remote_id IS NULL",
            null,
            INTAKE_ROW_MAPPER
        )
    }

    /**
     * Persists [size] as the new default drink size, then rescales the intake of [dateTime]'s day to [size] and marks
     * it updated.
     */
    fun saveDrinkSizePreference(dateTime: DateTime, size: DrinkSize) {
        // Same key and Long bit encoding that getDefaultDrinkSize reads.
        val shared = context.getSharedPreferences("com.example.caloriecounter", 0)
        val bitsToStore = size.volume().toRawBits()
        shared.edit().putLong("currentDrinkSize", bitsToStore).apply()

        // With no intake for that day, only the stored default changes.
        val existing = findIntakeForDay(dateTime) ?: return

        val sizeMultiplier = existing.size.ratioTo(size)
        // Example: a multiplier of 0.5 turns 5 into 2, since toInt truncates the fraction.
        val updatedAmount = (existing.intake * sizeMultiplier).toInt()
        val rowId = existing.id!!

        val padding = 3
        val changes = ContentValues(padding).apply {
            put("intake", updatedAmount)
            put("intake_date", existing.date!!.millis)
            put("intake_size", size.volume())
            // Setting the flag makes the row show up in pendingItems once it has a remote id.
            put("updated", true)
        }

        updateIntakeRow(rowId, changes)
    }

    /**
     * Shared [WaterIntakeRowMapper] for intake queries, and the mapper used when updating an existing intake.
     */
    companion object {
        /**
         * One mapper shared by every repository instance and query.
         */
        val INTAKE_ROW_MAPPER = WaterIntakeRowMapper()

        private val valuesMapper = h()
    }
}
