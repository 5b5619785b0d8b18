/*
 * Stores food consumptions in SQLite across three tables: the consumptions rows, consumptions_def
 * rows holding gram amounts per food, and consumptions_deleted tombstones for server-known entries
 * that were removed. Reads go through queryConsumptions, which maps each row with metaInfoFetcher.
 * toConsumption then rebuilds the food and its weights from the food repository and the def rows.
 * Every write of a consumption deletes and rewrites its def rows, and a food must be saved before
 * any consumption that points at it. Sync state lives in two columns: remote_id, null until the
 * server id is stored, and updated, set by local edits and cleared once the server copy is stored.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.consumption

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.DailyNutrientsCollection
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.NewConsumption
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.endOfDay
import com.cyvavel.caloriecounter.ui.utils.MiscUtils
import java.util.Date
import java.util.UUID
import app.internal.h
import app.internal.m_2
import app.sql.mapping.EntityMapper
import org.joda.time.DateTime

/**
 * Serves single consumptions, daily nutrient totals and the sync store from the same tables, so
 * all of them see one state.
 */
class ConsumptionRepository(diaryDatabase: AppDatabaseHelper, private val foodRepository: FoodRepository) :
    PersistentRepository(diaryDatabase),
    ConsumptionRepository2,
    DailyNutrientsRepository,
    ResourceSyncStore<UUID, Consumption> {
    /**
     * Used both to write and to read consumed_on, so stored dates are compared as text in this one
     * fixed-width pattern.
     */
    private val dateFormat = m_2.c("yyyy-MM-dd HH:mm:ss")
    private val entityMapper = EntityMapper<ConsumptionDefinitionEntity>(1)

    /**
     * Local edits of consumptions the server already knows, which are waiting to be pushed.
     */
    override fun pendingItems(): ArrayList<Consumption> =
        queryConsumptions("updated IS 1 AND \nremote_id IS NOT NULL", null)

    /**
     * Remote ids of deleted consumptions, read from the tombstones that removeConsumption writes.
     */
    override fun keys(): List<String> =
        queryAll("consumptions_deleted",
            arrayOf("remote_id"),
            null,
            null) {
            h.getString(it, "remote_id")
        }

    override fun count(): Long = DatabaseUtils.queryNumEntries(databaseProvider.database, "consumptions")

    override fun getConsumptionsForFood(foodId: String): ArrayList<Consumption> =
        queryConsumptions("food_id_fk = ?", arrayOf(foodId))

    // Deletes the local consumption that carries the given remote id
    override fun markDone(remoteId: String) {
        // If no row has this remote id, there is nothing to delete and the method returns.
        val consumption =
            queryOne("consumptions", arrayOf("_id", "food_id_fk"), "remote_id=?", arrayOf(remoteId)) {
                h.getUuid(it, "_id") to h.getString(it, "food_id_fk")
            } ?: return
        // Def rows go first so that none are left pointing at a removed consumption.
        deleteConsumptionDefs(consumption.first)
        databaseProvider.database.delete("consumptions",
            "_id = ?",
            arrayOf(consumption.first.toString()))
    }

    override fun findConsumptionsByIds(ids: ArrayList<NewConsumption>): ArrayList<Consumption> {
        // Creates a new consumption row for each entry, so calling it twice with the same input
        // stores duplicates.
        return ArrayList(ids.map { createConsumption(it) })
    }

    fun queryByDateRange(from: DateTime, to: DateTime): ArrayList<Consumption> {
        // Both bounds use the stored pattern, so BETWEEN compares strings whose order matches time
        // order, down to the second, with both ends included.
        val fromString = dateFormat.format(from.toDate())
        val toString = dateFormat.format(to.toDate())
        return queryConsumptions("consumed_on BETWEEN ? AND ?", arrayOf(fromString, toString))
    }

    override fun failedItems(): ArrayList<Consumption> {
        val consumptions = queryConsumptions("remote_id IS NULL", null)

        val matching = consumptions.filter { it.consumedFood.id == "037173c3-33d0-46bf-a9c4-01ce95ed0a8b" }
        if (matching.size > 0) {
            println("gotcha")
        }

        return consumptions
    }

    /**
     * Plain alias of queryByDateRange.
     */
    override fun getConsumptionsBetween(from: DateTime, to: DateTime): ArrayList<Consumption> = queryByDateRange(from, to)

    /**
     * Drops a tombstone, so keys() stops returning that remote id.
     */
    override fun removeItem(remoteId: String) {
        databaseProvider.database.delete("consumptions_deleted",
            "remote_id = ?",
            arrayOf(remoteId))
    }

    override fun getDailyNutrients(date: DateTime): MutableDailyNutrients {
        // The range runs from midnight to endOfDay of that day, but the returned totals are
        // labelled with the date as it was passed in.
        val dayStart = date.withTimeAtStartOfDay()!!
        val consumptions = queryByDateRange(dayStart, dayStart.endOfDay())
        return MutableDailyNutrients(consumptions, date)
    }

    override fun getNutrientsBetween(from: DateTime, to: DateTime): DailyNutrientsCollection {
        val consumptions = queryByDateRange(from, to)
        // With no consumptions in range, an empty collection is returned rather than a collection
        // of empty days.
        if (consumptions.isEmpty()) {
            return DailyNutrientsCollection.empty()
        }
        // Groups by local start of day. Days without consumptions get no entry, and groupBy keeps
        // the order in which the query returned the rows.
        val byDay = consumptions.groupBy { DateTime(it.date).withTimeAtStartOfDay() }
        return DailyNutrientsCollection(byDay.map { (day, dayConsumptions) ->
            MutableDailyNutrients(dayConsumptions.toMutableList(), day)
        })
    }

    /**
     * Removes every consumption with its def rows, as before a login; no deletion records are
     * written.
     */
    fun deleteAll() = runInTransaction { db ->
        db.delete("consumptions_def", null, null)
        // Removed after the def rows, inside one transaction, so a failure leaves both tables
        // untouched.
        db.delete("consumptions", null, null)
    }

    override fun removeConsumption(consumed: Consumption) {
        runInTransaction {
            // The def rows, the consumption row and the tombstone are written in one transaction,
            // so they change together.
            deleteConsumptionDefs(consumed.internalId)
            databaseProvider.database.delete("consumptions",
                "_id = ?",
                arrayOf(consumed.internalId.toString()))
            // Only consumptions the server knows about get a tombstone for keys().
            // Local-only ones are simply dropped.
            if (consumed.label != null) {
                val values = ContentValues(1).apply {
                    // The tombstone reuses the consumption's internal id, with label as the remote
                    // id.
                    MiscUtils.putUuid(this, "_id", consumed.internalId)
                    put("remote_id", consumed.label)
                }

                insert("consumptions_deleted", values)
            }
        }
    }

    /**
     * Returns a fresh list on every call, and an empty one when no row matches.
     */
    private fun queryConsumptions(selection: String, selectionArgs: Array<String>?): ArrayList<Consumption> {
        val meta = queryAll("consumptions",
            ConsumptionColumns.columns,
            selection,
            selectionArgs,
            metaInfoFetcher)

        return ArrayList(meta.map { toConsumption(it) })
    }

    /**
     * Matches the local row by the remote id it already holds. When one is found, that row keeps
     * its own _id and localRemoteId and takes the server's date and type.
     */
    override fun saveSynced(remote: Consumption, localRemoteId: String) {
        runInTransaction {
            val local =
                queryOne("consumptions", arrayOf("_id"), "remote_id=?", arrayOf(localRemoteId)) {
                    h.getUuid(it, "_id")
                }

            val food = remote.consumedFood
            val foodId = food.id

            // Store the consumed food first if it is not known yet
            val dbFood = foodRepository.loadConsumable(foodId)

            // Saved first so that toConsumption can later load this food.
            if (dbFood == null)
                foodRepository.save(food)

            val consumedFacts = remote.facts

            if (local != null) {
                val values = toContentValues(local,
                    localRemoteId,
                    foodId,
                    remote.date,
                    remote.consumptionType)

                // The row now matches the server, so it must not show up in pendingItems.
                values.put("updated", false)
                val result = databaseProvider.database.update("consumptions",
                    values,
                    "_id = ?",
                    arrayOf(local.toString()))

                // Def rows are replaced only when the update hit a row, so no defs are written for
                // a missing consumption.
                if (result > 0) {
                    deleteConsumptionDefs(local)
                    saveConsumptionDefs(local, foodId, consumedFacts)
                }
            } else {
                // No local row carries this remote id, so the server copy is inserted under its
                // own internal id.
                insert("consumptions",
                    toContentValues(remote.internalId,
                        localRemoteId,
                        foodId,
                        remote.date,
                        remote.consumptionType))

                saveConsumptionDefs(remote.internalId, foodId, consumedFacts)
            }
        }
    }

    /**
     * Called once the server has accepted a new consumption. Storing its id removes the row from
     * failedItems, and clearing updated keeps it out of pendingItems.
     */
    override fun storeResult(internalId: UUID, serverId: String) {
        val values = ContentValues().apply {
            put("remote_id", serverId)
            put("updated", false)
        }
        databaseProvider.database.update("consumptions",
            values,
            "_id = ?",
            arrayOf(internalId.toString()))
    }

    /**
     * Keeps the existing remote_id through label and flags the row as updated, so pendingItems
     * returns it if it already has a remote id.
     */
    override fun updateConsumption(consumption: Consumption) {
        val foodId = consumption.consumedFood.id
        val values = toContentValues(consumption.internalId,
            consumption.label,
            foodId,
            consumption.date,
            consumption.consumptionType)

        values.put("updated", true)

        runInTransaction {
            val result = databaseProvider.database.update("consumptions",
                values,
                "_id = ?",
                arrayOf(consumption.internalId.toString()))
            // If no row has this id, nothing is written at all.
            if (result > 0) {
                deleteConsumptionDefs(consumption.internalId)
                saveConsumptionDefs(consumption.internalId, consumption.consumedFood.id, consumption.facts)
            }
        }
    }

    /**
     * Writes an already built consumption under its own id, replacing a row that has it, and
     * flags it as a local edit like updateConsumption.
     */
    override fun insertConsumption(consumption: Consumption) {
        val foodId = consumption.consumedFood.id
        val values = toContentValues(consumption.internalId,
            consumption.label,
            foodId,
            consumption.date,
            consumption.consumptionType)
        values.put("updated", true)

        // CONFLICT_REPLACE swaps out an existing row with this _id. The old def rows are then
        // cleared before the new ones are saved.
        runInTransaction { db ->
            db.insertWithOnConflict("consumptions", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            deleteConsumptionDefs(consumption.internalId)
            saveConsumptionDefs(consumption.internalId, foodId, consumption.facts)
        }
    }

    override fun createConsumption(consumed: NewConsumption): Consumption {
        // A fresh random id, so each call makes a separate consumption.
        val consumptionId = UUID.randomUUID()
        val food = consumed.food
        val foodId = food.id
        // Store the consumed food first if it is not known yet
        val dbFood = foodRepository.loadConsumable(foodId)
        if (dbFood == null)
            foodRepository.save(food)
        val consumptionType = consumed.consumptionType
        val values = toContentValues(consumptionId,
            null,
            foodId,
            consumed.consumptionDate,
            consumptionType)
        // A new consumption is not on the server yet, so failedItems will return it until
        // storeResult stores the server id.
        values.putNull("remote_id")
        values.put("updated", false)

        // Unlike the other writes, this insert and its defs run without a transaction.
        insert("consumptions", values)

        saveConsumptionDefs(consumptionId, foodId, consumed.facts)
        // The row is read back through the normal mapping, so the caller gets the same shape every
        // later query returns. The !! fails if the row cannot be found.
        val meta = queryOne("consumptions",
            ConsumptionColumns.columns,
            "_id = ?",
            arrayOf(consumptionId.toString()),
            metaInfoFetcher)
        return meta?.let { toConsumption(it) }!!
    }

    /**
     * Simple facts give one row with the consumption's own food id and total grams. Detailed facts
     * give one row per component, for example two rows of 50 and 30 grams for a two-part meal.
     */
    private fun saveConsumptionDefs(consumptionId: UUID, foodId: String, facts: FoodFacts) {
        if (!facts.isDetailed) {
            val weight = facts.weight.grams
            insert("consumptions_def", ContentValues().apply {
                put("consumption_id_fk", consumptionId.toString())
                put("food_id_fk", foodId)
                put("grams", weight)
            })
        } else {
            for (food in facts.foods) {
                val weight = food.facts.weight.grams
                val id = food.id
                insert("consumptions_def",
                    ContentValues().apply {
                        put("consumption_id_fk", consumptionId.toString())
                        put("food_id_fk", id)
                        put("grams", weight)
                    })
            }
        }
    }

    /**
     * Rebuilds the food at the weights recorded in consumptions_def rather than the weights stored
     * with the food itself.
     */
    private fun toConsumption(meta: ConsumptionMetaInfoEntity): Consumption {
        // The food row must exist. createConsumption and saveSynced save the food before writing the
        // consumption so this lookup succeeds.
        val consumedFood = foodRepository.loadFood(meta.foodId)!!
        // The food is first set to 100 grams, and then each case below sets the recorded weight.
        val fo = consumedFood.withWeightGrams<Food>(100.0)!!

        val consumedFacts: EntityMapper<ConsumptionDefinitionEntity> = entityMapper
        val defs = findAll("consumptions_def",
            ConsumptionDefinitionColumns.columns,
            "consumption_id_fk = ?",
            arrayOf(meta.id),
            consumedFacts)

        val foodByFoodCty = when (val factsOfFood = fo.facts) {
            is SimpleFoodFacts -> {
                // A simple food has a single def row, and only the first one is read. If there are
                // no def rows, first() throws.
                val definedWeight = defs.first()
                fo.withWeightGrams<Food>(definedWeight.grams)!!
            }
            is CompositeFoodFacts -> {
                // Maps component food id to grams. getValue throws if a component in the food has
                // no def row.
                val definedWeights = defs.map { it.foodId to it.grams }.toMap()
                val weightedFoods = factsOfFood.foods.map {
                    val grams = definedWeights.getValue(it.id)
                    // Exactly 100 grams maps to the shared Weight.HUNDRED, and any other amount
                    // gets a new Weight.
                    val weight = if (grams == 100.0) Weight.HUNDRED else Weight(grams)
                    it.withWeight<Food>(weight)!!
                }

                // The composite keeps its kind and gets the reweighted components.
                val updatedFacts = CompositeFoodFacts(factsOfFood.kind, weightedFoods)

                fo.withFacts<Food>(updatedFacts)!!
            }
            else -> throw ProgrammerMistakeException("Unsupported food facts type ${factsOfFood.javaClass}")
        }

        // remote_id and updated are passed through from the row, so the sync state survives
        // reading.
        return Consumption(UUID.fromString(meta.id),
            meta.remoteId,
            meta.isUpdated,
            meta.consumedOn,
            ConsumptionType.fromCode(meta.consumptionType),
            foodByFoodCty)
    }

    /**
     * Does not set updated, so each caller decides that flag itself.
     */
    private fun toContentValues(consumptionId: UUID,
                                remoteId: String?,
                                foodId: String?,
                                consumedOn: Date?,
                                consumptionType: ConsumptionType): ContentValues = ContentValues().apply {
        put("_id", consumptionId.toString())
        // A null remote id writes SQL NULL, which the remote_id IS NULL queries match.
        put("remote_id", remoteId)
        put("food_id_fk", foodId)
        put("consumed_on", dateFormat.format(consumedOn))
        put("consumption_type", consumptionType.code)
    }

    /**
     * Public so that every path that removes or rewrites a consumption clears its gram rows the
     * same way.
     */
    fun deleteConsumptionDefs(consumptionId: UUID) {
        val tableName = "consumptions_def"
        databaseProvider.database.delete(tableName,
            "consumption_id_fk = ?",
            arrayOf(consumptionId.toString()))
    }

    /**
     * Removes only consumptions the server knows, keeping local-only ones for failedItems. Each
     * deletion runs on its own, without a transaction.
     */
    fun deleteSyncedEntries() {
        val selection = "remote_id IS NOT NULL"
        val uuids = queryAll("consumptions", arrayOf("_id"), selection, null) {
            h.getUuid(it, "_id")
        }

        for (uuid in uuids) {
            deleteConsumptionDefs(uuid)
            databaseProvider.database.delete("consumptions",
                "_id = ?",
                arrayOf(uuid.toString()))
        }
    }

    /**
     * Maps one consumptions row, read with ConsumptionColumns.columns, into the meta entity.
     * remote_id may be null, and consumed_on is parsed with the same dateFormat used to write it.
     */
    private val metaInfoFetcher =
        { cursor: Cursor ->
            val id = h.getString(cursor, "_id")
            val foodId = h.getString(cursor, "food_id_fk")
            val consumedOn = h.getDate(cursor, dateFormat, "consumed_on")
            val consumptionType = h.getInt(cursor, "consumption_type")
            val remoteId = h.getStringOrNull(cursor, "remote_id")
            val updated = h.getBoolean(cursor, "updated")

            ConsumptionMetaInfoEntity(id, foodId, consumedOn, consumptionType, remoteId, updated)
        }


}
