/*
 * Rewrites consumption records during an upgrade that crosses from version 14 or lower to 15 or
 * higher. It runs three passes in order: it deletes consumptions whose food copy row is gone,
 * gives each consumption that shares a simple food copy with others a freshly inserted copy of its
 * own, and copies remote ids from the two temporary deleted tables into the permanent ones. The
 * first two passes work on the list of ConsumptionIds read at the start. The last pass alone runs
 * inside its own transaction. The applied flag keeps a second call in the same process from
 * repeating the work.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.hasRows
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.utils.MiscUtils.Companion.putOptionalDouble
import com.cyvavel.caloriecounter.ui.utils.MiscUtils.Companion.putUuid
import com.google.common.base.Optional
import java.util.LinkedHashMap
import java.util.UUID
import app.internal.h

internal object ConsumptionRecordsMigration {

    /**
     * Set to true before any work starts, so a later call in the same process skips the migration
     * even if this call threw partway.
     */
    var applied = false

    /**
     * Deletes the consumptions whose food copy is missing and gives every consumption that shares its food copy
     * with other consumptions a copy of its own, then moves the deleted records out of the temporary tables.
     */
    fun migrateConsumptionRecords(diaryDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Runs only when the upgrade spans the 14 to 15 step: 13 to 16 runs, while 15 to 16 or 10
        // to 14 do not.
        if (oldVersion <= 14 && newVersion >= 15 && !applied) {
            applied = true

            // Later lookups reach the database through migrationContext.diaryDatabase, which is
            // built from this same database object.
            val migrationContext = MigrationContext(diaryDatabase);

            val dqs = "SELECT * FROM consumptions"
            val cursor = h.rawQuery(diaryDatabase, dqs)
            // Holds one ConsumptionIds per row of consumptions; each batch from
            // ConsumptionIdMapper is cast and appended in the order received.
            val consumptions: MutableList<ConsumptionIds> = ArrayList()
            h.fetchInBatches(
                cursor,
                ConsumptionIdMapper()
            ) { batch ->
                consumptions.addAll(
                    batch.map { it as ConsumptionIds }
                )
            }
            Logger.debug(MigrationState::class.java, "Will process ${consumptions.size} consumption records")

            // consumptions whose food copy no longer exists are deleted
            val consumptionsForDeletion: MutableList<ConsumptionIds> = ArrayList()
            val consumptionFoodsIterator = consumptions.iterator()
            while (consumptionFoodsIterator.hasNext()) {
                val consumption = consumptionFoodsIterator.next()
                val definitionQueryWhere = "_id=?"
                // The limit of "1" is enough because only existence matters, so the count can only
                // be 0 or 1.
                val definitionCursor = diaryDatabase.query(
                    MigrationContext.consumptionTables.foods,
                    arrayOf("_id"),
                    definitionQueryWhere,
                    arrayOf(consumption.foodId),
                    null,
                    null,
                    null,
                    "1")
                val consumptionFoodExists = definitionCursor.count != 0
                // Closed on each pass so that one cursor per consumption is not left open across
                // the loop.
                definitionCursor.close()
                if (!consumptionFoodExists) {
                    Logger.debug(MigrationState::class.java, "Found a corrupted consumption definition that is for deletion " +
                            consumption.toString() + " ")
                    consumptionsForDeletion.add(consumption)
                }
            }
            Logger.debug(MigrationState::class.java, "Will delete ${consumptionsForDeletion.size} corrupted consumption records")
            // Both the consumption row and every consumptions_def row pointing at it through
            // consumption_id_fk are removed, using the internal id.
            for (deletingConsumption in consumptionsForDeletion) {
                diaryDatabase.delete("consumptions", "_id=?", arrayOf(deletingConsumption.internalId))
                diaryDatabase.delete("consumptions_def", "consumption_id_fk=?", arrayOf(deletingConsumption.internalId))
            }
            // Drops the deleted entries so they are not grouped below; the list holds the same
            // instances, so they match.
            consumptions.removeAll(consumptionsForDeletion)

            // Groups consumptions by foodId. For example, c1, c2 and c3 on food "A" and c4 on "B"
            // give {A: [c1, c2, c3], B: [c4]}.
            val consumptionsSharingSameFoodCopy: MutableMap<String, MutableList<ConsumptionIds>> = HashMap()
            for (consumption in consumptions) {
                // group the consumptions by the food copy they refer to
                consumptionsSharingSameFoodCopy.putIfAbsent(consumption.foodId, ArrayList<ConsumptionIds>())
                // The non-null assertion cannot fail, because putIfAbsent on the line above
                // guarantees that a list exists for the key.
                consumptionsSharingSameFoodCopy.get(consumption.foodId)!!.add(consumption)
            }
            // Keeps only copies referenced more than once. In the example, "A" stays and "B" is
            // dropped, because a single user already owns its copy.
            val consumptionsMigrateFoodCopy: MutableMap<String, MutableList<ConsumptionIds>> = LinkedHashMap()
            for ((key, value) in consumptionsSharingSameFoodCopy) {
                if (value.size > 1) {
                    consumptionsMigrateFoodCopy[key] = value
                }
            }
            val migrateGroups: MutableList<List<ConsumptionIds>> = ArrayList(consumptionsMigrateFoodCopy.size)
            for ((_, value) in consumptionsMigrateFoodCopy) {
                migrateGroups.add(value)
            }
            Logger.debug(MigrationState::class.java, "There are ${migrateGroups.size} records that share the same food copy")

            // Every member of a group, the first one included, is repointed at a new copy. A group
            // of three therefore produces three new foods.
            for (consumptionsSharingSameFoodCopyGroup in migrateGroups) {
                consumptionFoodsIterator@
                // The label sits on the inner loop, so the break below abandons only the rest of
                // the current group. Later groups are still processed.
                for (index in consumptionsSharingSameFoodCopyGroup.indices) {
                    // Logs at indexes 0, 20, 40 and so on, to limit log volume for large groups.
                    if (index % 20 == 0) Logger.debug(MigrationState::class.java, "Fixing consumption $index that has incorrect food copy")
                    val consumption = consumptionsSharingSameFoodCopyGroup[index]

                    // resolve the simple (non-composite) food copy together with its definition and nutrients
                    val contextDatabase = migrationContext.diaryDatabase
                    val tables = MigrationContext.consumptionTables
                    // The composite = '0' filter means a composite copy yields no meta row, which
                    // ends the group at the break below.
                    val meta = PersistentRepository.readOptional(
                        contextDatabase.query(
                            tables.foods,
                            null,
                            "_id=? AND composite=?",
                            arrayOf(consumption.foodId, "0"),
                            null,
                            null,
                            null)
                    ) { metaCursor -> ResolveSimpleFoodCopyMetaMapper(metaCursor) }
                    var foodCopyRecord: MigrationContext.FoodCopyRecord? = null
                    if (meta.isPresent) {
                        // The definition is looked up by matching food_master_id_fk against the
                        // consumption's food id.
                        val def = PersistentRepository.readOptional(
                            contextDatabase.query(
                                tables.definitions,
                                null,
                                "food_master_id_fk=?",
                                arrayOf(consumption.foodId),
                                null,
                                null,
                                null)
                        ) { defCursor -> ResolveSimpleFoodCopyDefMapper(defCursor) }
                        if (def.isPresent) {
                            // The nutrients row is found through the nutrient id carried by the
                            // definition, so all three lookups must succeed in sequence.
                            val nut = PersistentRepository.readOptional(
                                contextDatabase.query(
                                    tables.nutrients,
                                    null,
                                    "_id=?",
                                    arrayOf(def.get().nutrientId),
                                    null,
                                    null,
                                    null)
                            ) { nutCursor -> ResolveSimpleFoodCopyNutMapper(nutCursor) }
                            if (nut.isPresent) {
                                foodCopyRecord = MigrationContext.FoodCopyRecord(meta.get(), def.get(), nut.get())
                            }
                        }
                    }
                    // A missing meta, definition or nutrients row leaves this consumption and the
                    // rest of its group on the shared copy.
                    if (foodCopyRecord == null) {
                        break@consumptionFoodsIterator
                    }
                    // Rebuilds the nutrition facts from the stored nutrient columns. The glycemic
                    // index is stored as text and parsed back here.
                    val foodCopyNutrientsBuilder = SimpleFoodFacts.SimpleFoodFactsBuilder()
                    val nutrients = foodCopyRecord.nutrients
                    foodCopyNutrientsBuilder.setMacros(
                        nutrients.calories, nutrients.carbohydrates, nutrients.fats, nutrients.proteins)
                    foodCopyNutrientsBuilder.fatsBuilder.saturated = nutrients.saturatedFats
                    foodCopyNutrientsBuilder.fatsBuilder.monounsaturated = nutrients.monounsaturatedFats
                    foodCopyNutrientsBuilder.fatsBuilder.polyunsaturated = nutrients.polyunsaturatedFats
                    foodCopyNutrientsBuilder.fatsBuilder.trans = nutrients.transFats
                    foodCopyNutrientsBuilder.carbohydratesBuilder.sugar = nutrients.sugars
                    foodCopyNutrientsBuilder.carbohydratesBuilder.fiber = nutrients.fibers
                    foodCopyNutrientsBuilder.setGlycemicIndex(parseGlycemicIndex(nutrients.glycemicIndex))
                    foodCopyNutrientsBuilder.otherBuilder.cholesterol = nutrients.cholesterol
                    foodCopyNutrientsBuilder.otherBuilder.sodium = nutrients.sodium
                    foodCopyNutrientsBuilder.otherBuilder.potassium = nutrients.potassium
                    foodCopyNutrientsBuilder.otherBuilder.water = nutrients.water
                    val simpleFood = foodCopyRecord.food
                    // Built with 100.0, the same value passed to withWeightGrams when the copy is
                    // inserted.
                    val facts = foodCopyNutrientsBuilder.build(simpleFood.foodType, 100.0, null)
                    // Two fresh random UUIDs become the id and the master id, so each consumption
                    // in a group gets a distinct food. Only the language, origin and name carry
                    // over from the old copy.
                    val food = Food(UUID.randomUUID().toString(),
                        UUID.randomUUID().toString(),
                        simpleFood.language, null, simpleFood.origin, FoodName(simpleFood.name, null), false,false, false, facts)

                    // New rows are written to the FoodTables.TABLE_NAME_FOODS tables, while the
                    // lookups above read MigrationContext.consumptionTables.
                    val foodTables = FoodTables.TABLE_NAME_FOODS

                    // With a freshly generated UUID, this check is expected to find no row, so the
                    // insert block normally runs.
                    val foodPresent = diaryDatabase.hasRows(
                        foodTables.foods, "_id = ?", arrayOf(food.id)
                    )
                    if (!foodPresent) {
                        run {
                            // insert food
                            val foodCopy = food.withWeightGrams<Food>(100.0) as Food

                            val foodContentValues = ContentValues()
                            foodContentValues.put("_id", foodCopy.id)
                            foodContentValues.put("master_id", foodCopy.masterId)
                            foodContentValues.put("lang", foodCopy.language.code())
                            val foodCopyFacts = foodCopy.facts
                            // The non-null assertion throws if the facts carry no detailed part,
                            // which aborts the migration at this point.
                            val detailedFacts = foodCopyFacts.detailedFacts!!
                            foodContentValues.put("food_type", foodCopyFacts.kind)
                            foodContentValues.put("name", foodCopy.foodName.fullName)
                            foodContentValues.put("origin", foodCopy.count)
                            foodContentValues.put("composite", foodCopyFacts.isDetailed)
                            foodContentValues.put("favorite", foodCopy.isFavorite)
                            foodContentValues.put("remote_id", foodCopy.remoteId)
                            foodContentValues.put("updated", foodCopy.isUpdated)

                            // insertOrThrow raises an exception on a constraint failure instead of
                            // returning -1, so a failed insert stops the migration.
                            diaryDatabase
                                .insertOrThrow(foodTables.foods, null, foodContentValues)

                            // insert food nutrients
                            val newNutrientsId = UUID.randomUUID()
                            val foodNutrients = ContentValues()
                            putUuid(foodNutrients, "_id", newNutrientsId)
                            foodNutrients.put("calories", foodCopyFacts.calories)
                            foodNutrients.put("carbohydrates", foodCopyFacts.carbs)
                            foodNutrients.put("proteins", foodCopyFacts.protein)
                            foodNutrients.put("fats", foodCopyFacts.fat)
                            putOptionalDouble(foodNutrients, "sugars", Optional.fromNullable(detailedFacts.carbohydrates.sugar))
                            putOptionalDouble(foodNutrients, "fibers", Optional.fromNullable(detailedFacts.carbohydrates.fiber))
                            // Writes the index in its formatted text form, the counterpart of the
                            // parse above, or SQL NULL when the facts hold no index.
                            detailedFacts.carbohydrates.glycemicIndexOptional.let { optional ->
                                if (optional.isPresent)
                                    foodNutrients.put("glycemic_index", formatGlycemicIndex(optional.get()))
                                else
                                    foodNutrients.putNull("glycemic_index")
                            }
                            putOptionalDouble(foodNutrients, "monounsaturated_fats", Optional.fromNullable(detailedFacts.fats.monounsaturated))
                            putOptionalDouble(foodNutrients, "polyunsaturated_fats", Optional.fromNullable(detailedFacts.fats.polyunsaturated))
                            putOptionalDouble(foodNutrients, "saturated_fats", Optional.fromNullable(detailedFacts.fats.saturated))
                            putOptionalDouble(foodNutrients, "trans_fats", Optional.fromNullable(detailedFacts.fats.trans))

                            putOptionalDouble(foodNutrients, "cholesterol", Optional.fromNullable(detailedFacts.other.cholesterol))
                            putOptionalDouble(foodNutrients, "sodium", Optional.fromNullable(detailedFacts.other.sodium))
                            putOptionalDouble(foodNutrients, "water", Optional.fromNullable(detailedFacts.other.water))
                            putOptionalDouble(foodNutrients, "potassium", Optional.fromNullable(detailedFacts.other.potassium))
                            diaryDatabase
                                .insertOrThrow(
                                    foodTables.nutrients,
                                    null,
                                    foodNutrients
                                )

                            // insert food definition
                            val foodDefinitionContentValues = ContentValues()
                            // The definition is keyed by master id, the same column the lookup
                            // above uses to find a copy's definition.
                            foodDefinitionContentValues.put("food_master_id_fk", foodCopy.masterId)
                            putUuid(
                                foodDefinitionContentValues,
                                "nutrient_id_fk",
                                newNutrientsId)

                            foodDefinitionContentValues.put("grams", foodCopy.weightGrams)
                            diaryDatabase
                                .insertOrThrow(
                                    foodTables.definitions,
                                    null,
                                    foodDefinitionContentValues
                                )
                        }
                    }

                    // Repoints the consumption at the new food. This update also runs when the
                    // food insert was skipped because the id already existed.
                    val consumptionUpdate = ContentValues()
                    consumptionUpdate.put("food_id_fk", food.id)
                    diaryDatabase.update("consumptions", consumptionUpdate, "_id=?", arrayOf(consumption.internalId))

                    // The matching consumptions_def rows must follow the consumption, or they
                    // would still reference the shared copy.
                    val consumptionDefUpdate = ContentValues()
                    consumptionDefUpdate.put("food_id_fk", food.id)
                    diaryDatabase.update("consumptions_def", consumptionDefUpdate, "consumption_id_fk=?", arrayOf(consumption.internalId))
                }
            }
            Logger.debug(MigrationState::class.java, "Cleaned up consumptions")


            // migrate the deleted records from the temporary tables
            var deletedDatabse = migrationContext.diaryDatabase
            // Reads only the remote_id column. The same RemoteIdMapper instance is reused for the
            // foods query below.
            val consumptionsDeletedCursor = h.rawQuery(deletedDatabse, "SELECT remote_id FROM consumptions_deleted_tmp")
            val consumptionDeletedRemoteIds: MutableList<String> = ArrayList()
            val remoteIdMapper = RemoteIdMapper()
            h.fetchInBatches(
                consumptionsDeletedCursor,
                remoteIdMapper
            ) { batch ->
                consumptionDeletedRemoteIds.addAll(
                    batch.map { it as String }
                )
            }
            val foodsDeletedCursor = h.rawQuery(deletedDatabse, "SELECT remote_id FROM foods_deleted_tmp")
            val foodsDeletedRemoteIds: MutableList<String> = ArrayList()
            h.fetchInBatches(
                foodsDeletedCursor,
                remoteIdMapper
            ) { batch ->
                foodsDeletedRemoteIds.addAll(
                    batch.map { it as String }
                )
            }
            val transactionOpen = "Will migrate ${consumptionDeletedRemoteIds.size} deleted consumptions and ${foodsDeletedRemoteIds.size}"
            Logger.debug(ConsumptionRecordsMigration::class.java, transactionOpen)
            // Both insert loops share one transaction. If any insertOrThrow fails,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row added by
            // either loop.
            try {
                deletedDatabse.beginTransaction()
                for (remoteId in consumptionDeletedRemoteIds) {
                    val contentValues = ContentValues(2)
                    // Each copied remote id gets a new random _id. Remote ids are copied as they
                    // are, duplicates included.
                    contentValues.put("_id", UUID.randomUUID().toString())
                    contentValues.put("remote_id", remoteId)
                    deletedDatabse.insertOrThrow("consumptions_deleted", null, contentValues)
                }
                for (remoteId in foodsDeletedRemoteIds) {
                    val contentValues = ContentValues(2)
                    contentValues.put("_id", UUID.randomUUID().toString())
                    contentValues.put("remote_id", remoteId)
                    deletedDatabse.insertOrThrow("foods_deleted", null, contentValues)
                }
                deletedDatabse.setTransactionSuccessful()
                Logger.debug(ConsumptionRecordsMigration::class.java, "Successfully migrated deleted records")
            } finally {
                deletedDatabse.endTransaction()
            }
        }
    }

}
