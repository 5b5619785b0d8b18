/*
 * Gathers unrelated static helpers in a companion object, plus two instance methods. Most helpers
 * read typed columns from an SQLite Cursor by column name. Each one resolves the index through
 * getColumnIndexOrThrow, so a missing column throws instead of giving a default. Other helpers
 * insert rows, stream a cursor through a fetcher in fixed batches, complete Play services tasks
 * from a Status, check array ranges, clamp integers, build US-locale date formats, and sum or
 * describe Consumable items. The helpers share no state, and fetchInBatches closes the cursor it
 * is given.
 */
package app.internal

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.tasks.TaskCompletionSource
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.NewConsumption
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.persistance.sql.migration.MigrationState
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import waterintake.WaterIntake
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

open class h {


    /**
     * Builds the row for a water intake and sets the updated flag to true on every call. Any item
     * that is not a WaterIntake throws ClassCastException, and a null date throws at the
     * double-bang.
     */
    fun toContentValues(item: Any): ContentValues {
        val value = item as WaterIntake

        val contentValues = ContentValues(3)

        contentValues.put("intake", value.intake)
        contentValues.put("intake_date", value.date!!.millis)
        contentValues.put("intake_size", value.size.volume())
        contentValues.put("updated", true)

        return contentValues
    }


    /**
     * Returns the current wall-clock time in epoch milliseconds, so the value can jump if the
     * device clock is changed.
     */
    fun k(): Long {
        return System.currentTimeMillis()
    }

    companion object {



        @JvmStatic
        fun <T> E(status: Status, result: T, source: TaskCompletionSource<T>) {
            if (status.isSuccess) {
                source.setResult(result)
                return
            }
            source.setException(ApiExceptionUtil.fromStatus(status))
        }

        @JvmStatic
        fun getStringOrNull(cursor: Cursor, columnName: String): String? {
            val colIndex = cursor.getColumnIndexOrThrow(columnName)
            return if (cursor.isNull(colIndex)) null else cursor.getString(colIndex)
        }

        @JvmStatic
        fun getString(cursor: Cursor, columnName: String): String = cursor.getString(cursor.getColumnIndexOrThrow(columnName))

        @JvmStatic
        fun getBoolean(cursor: Cursor, columnName: String): Boolean = cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) > 0

        @JvmStatic
        fun getLong(cursor: Cursor, columnName: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(columnName))

        @JvmStatic
        fun getInt(cursor: Cursor, columnName: String): Int = cursor.getInt(cursor.getColumnIndexOrThrow(columnName))

        @JvmStatic
        fun getIntOrNull(cursor: Cursor, columnName: String): Int? {
            val colIndex = cursor.getColumnIndexOrThrow(columnName)
            return if (cursor.isNull(colIndex)) null else cursor.getInt(colIndex)
        }

        @JvmStatic
        fun getDoubleOrNull(cursor: Cursor, columnName: String): Double? {
            val colIndex = cursor.getColumnIndexOrThrow(columnName)
            return if (cursor.isNull(colIndex)) null else cursor.getDouble(colIndex)
        }

        @JvmStatic
        fun getDouble(cursor: Cursor, columnName: String): Double {
            return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName))
        }

        @JvmStatic
        fun getDate(cursor: Cursor, format: SimpleDateFormat, columnName: String): Date {
            return try {
                format.parse(getString(cursor, columnName))!!
            } catch (e: ParseException) {
                Logger.errorTagged(e, "RowFetcher", "Could not parse date")
                throw ProgrammerMistakeException("Could not parse date", e)
            }
        }

        @JvmStatic
        fun getUuid(cursor: Cursor, columnName: String): UUID {
            // UUID.fromString throws IllegalArgumentException for text that is not a valid UUID,
            // so the column must hold a well-formed value.
            return UUID.fromString(getString(cursor, columnName))
        }

        @JvmStatic
        fun getUuidOrNull(cursor: Cursor, columnName: String): UUID? {
            val colIndex = cursor.getColumnIndexOrThrow(columnName)
            // The NULL check comes first so that getUuid never receives a NULL column.
            return if (cursor.isNull(colIndex)) null else getUuid(cursor, columnName)
        }

        @JvmStatic
        fun rawQuery(database: SQLiteDatabase, sql: String): Cursor {
            // Passes no selection arguments, so every value must already be in the SQL text.
            return database.rawQuery(sql, null)
        }

        @JvmStatic
        fun g(arrayLength: Long, offset: Long, count: Long) {
            // Infix or binds tighter than <, so the bitwise or of offset and count is negative
            // when either one is negative. For example, size=6, offset=2 and count=5 throw,
            // because only 4 elements remain after the offset.
            if (offset or count < 0L || offset > arrayLength || arrayLength - offset < count) {
                throw ArrayIndexOutOfBoundsException("size=$arrayLength offset=$offset byteCount=$count")
            }
        }

        @JvmStatic
        fun f(value: Int, name: String) {
            // Rejects negatives only, so zero passes. The name is used only to build the error
            // message.
            if (value < 0) {
                throw IllegalArgumentException("$name cannot be negative but was: $value")
            }
        }

        // Lowercases ASCII letters only; returns the input itself when it has none.
        @JvmStatic
        fun J(host: String): String {
            if (!host.any { it in 'A'..'Z' }) return host
            val result = CharArray(host.length) {
                val c = host[it]
                if (c in 'A'..'Z') (c.code xor 0x20).toChar() else c
            }
            return String(result)
        }




        @JvmStatic
        fun <T> v(element: T): List<T> {
            // The returned list is immutable and holds exactly one element, which may be null.
            return Collections.singletonList(element)
        }

        @JvmStatic
        fun i(x: Int, min: Int, max: Int): Int {
            // Clamps x into min..max. For example, i(15, 0, 10) returns 10, i(-3, 0, 10) returns
            // 0, and i(5, 0, 10) returns 5.
            return when {
                x < min -> min
                x > max -> max
                else -> x
            }
        }



        @JvmStatic
        fun q(style: Int, timeStyle: Int): SimpleDateFormat {
            val format = (when (style) {
                0 -> {
                    "EEEE, MMMM d, yyyy"
                }
                1 -> {
                    "MMMM d, yyyy"
                }
                2 -> {
                    "MMM d, yyyy"
                }
                3 -> {
                    "M/d/yy"
                }
                else -> {
                    throw IllegalArgumentException("Unknown DateFormat style: $style")
                }
            }) + " " + when (timeStyle) {
                0, 1 -> {
                    "h:mm:ss a z"
                }
                2 -> {
                    "h:mm:ss a"
                }
                3 -> {
                    "h:mm a"
                }
                else -> {
                    throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
                }
            }
            return SimpleDateFormat(format, Locale.US)
        }

        @JvmStatic
        fun isPromptDone(code: Int): Boolean {
            // True only for a press on the focal area, a finish and a press outside it.
            return code == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || code == MaterialTapTargetPrompt.STATE_FINISHED ||
                code == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED
        }

        @JvmStatic
        fun sumFacts(consumables: List<Consumable>): MacroNutritionFacts {
            // An empty list returns the shared MacroNutritionFacts.EMPTY without summing.
            if (consumables.isEmpty()) {
                return MacroNutritionFacts.EMPTY
            }

            // Accumulates in doubles and builds a new facts object from the five totals, so
            // callers must not expect the shared EMPTY instance for a non-empty list.
            var totalCalories = 0.0
            var totalCarbs = 0.0
            var totalProtein = 0.0
            var totalFats = 0.0
            var totalWeightGrams = 0.0
            for (consumable in consumables) {
                totalCalories += consumable.facts.calories
                totalCarbs += consumable.facts.carbs
                totalProtein += consumable.facts.protein
                totalFats += consumable.facts.fat
                totalWeightGrams += consumable.weightGrams
            }
            return MacroNutritionFacts(
                totalCalories,
                totalCarbs,
                totalProtein,
                totalFats,
                totalWeightGrams
            )
        }

        @JvmStatic
        fun r(database: SQLiteDatabase, tableName: String,
            contentValues: ContentValues) {
            // SQLiteDatabase.insert returns -1 when the row could not be inserted. This turns that
            // return value into an exception, so callers never see a silent failure.
            val result = database.insert(tableName, null, contentValues)
            if (result == -1L) {
                throw ProgrammerMistakeException("Something wen wrong when inserting into $tableName values: $contentValues")
            }
        }


        @JvmStatic
        fun fetchInBatches(dataCursor: Cursor, rowFetcher: CursorFetcher<*>, loadInBatches: (List<Any?>) -> Unit) {
            dataCursor.use {
                val start = System.currentTimeMillis()

                val batchSize = 20
                val rowCount = it.count

                Logger.debug(MigrationState::class.java,
                    "Start processing $rowCount records in batches"
                )

                // One list is reused for every batch and cleared right after each callback, so the
                // callback must copy it if it needs the items after returning.
                val batch: ArrayList<Any?> = ArrayList(batchSize)

                var records = 0
                // For 45 rows, the callback receives two full batches of 20 and then one final
                // batch of 5 from the check below the loop.
                while (it.moveToNext()) {
                    val item = rowFetcher.fetch(it)
                    batch.add(item)

                    if (batch.size == batchSize) {
                        records += batchSize

                        Logger.debug(MigrationState::class.java, "Batch of $records")

                        loadInBatches(batch)
                        batch.clear()
                    }
                }

                if (batch.isNotEmpty()) {
                    loadInBatches(batch)
                    batch.clear()
                }

                val end = System.currentTimeMillis()
                val count = it.count
                val numberOfBatches = it.count / batchSize
                // Integer division reports whole seconds only, so runs shorter than a second log
                // 0s.
                val totalTimeProcessing = (end - start) / 1_000

                Logger.debug(MigrationState::class.java,
                    "Finished batch processing of $count records in $numberOfBatches batches in ${totalTimeProcessing}s"
                )
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun a(builder: StringBuilder, value: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                builder.append(transform(value))
            } else {
                when (value) {
                    null -> builder.append(null as String?)
                    is CharSequence -> builder.append(value)
                    is Char -> builder.append(value)
                    else -> builder.append(value.toString())
                }
            }
        }

        @JvmStatic
        fun b(
            a: ByteArray,
            aOffset: Int,
            b: ByteArray,
            bOffset: Int,
            byteCount: Int,
        ): Boolean {
            // Compares byteCount bytes starting at the two offsets and returns false at the first
            // mismatch. A zero count returns true. Both ranges must fit their arrays, or indexing
            // throws.
            for (i in 0 until byteCount) {
                if (a[aOffset + i] != b[bOffset + i]) return false
            }
            return true
        }

        @JvmStatic
        fun describe(consumable: Consumable): String {
            val foodName = consumable.foodName
            // Branches are tried in order, and any type not listed falls back to a generic label
            // that carries only the food name.
            return when (consumable) {
                is Food -> "Food{id: ${consumable.id}, remoteId: ${consumable.remoteId}, name: ${foodName.fullName}}"
                is BarcodeFood -> "BarcodeFood{barcode: ${consumable.barcode.value}, name: ${foodName.fullName}}"
                is CustomFood -> "CustomFood{id: ${consumable.id}, remoteId: ${consumable.remoteId}, name: ${foodName.fullName}}"
                is Consumption -> "Consumption{id: ${consumable.internalId}, foodId: ${consumable.consumedFood.id}, name: ${foodName.fullName}}"
                is NewConsumption -> "NewConsumption{foodId: ${consumable.food.id}, name: ${foodName.fullName}}"
                else -> "UnknownFoodType{name: ${foodName.fullName}}"
            }
        }
    }
}
