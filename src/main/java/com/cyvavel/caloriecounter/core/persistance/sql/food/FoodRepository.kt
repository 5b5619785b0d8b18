/*
 * Stores and rebuilds Food objects across three tables named by `tables`: `foods` holds one meta
 * row per entry, `definitions` holds rows keyed by a food's master id, and `nutrients` holds
 * nutrition rows. A simple food has one definition that points at a nutrition row. A composite
 * food has one definition per ingredient that points at the ingredient's master id, with grams and
 * optional cooked grams. Writes go through `upsert`, which recurses into ingredients, and reads go
 * through `loadFood`, `loadDefinitions` and `buildFood`, which recurse the same way. Deletion only
 * sets flags and walks up to every food that uses the deleted one, and the sync methods select
 * rows by `remote_id`, `updated`, `deleted` and `origin`.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.cyvavel.caloriecounter.core.backend.sync.ResourceSyncStore
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodMetaInfo
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.DatabaseProvider
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.bulkTransaction
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.utils.MiscUtils
import java.util.UUID
import app.internal.h
import app.sql.mapping.EntityMapper
import app.food.table.FoodTable

open class FoodRepository(
    currentTableName: FoodTable,
    nutritionDatabase: DatabaseProvider
) :
    PersistentRepository(nutritionDatabase), ResourceSyncStore<String, Food> {

    /**
     * Supplies the foods, definitions and nutrients table names used by every query in this class.
     */
    val tables = currentTableName
    val definitionRows = FoodSummaryMapper()
    /**
     * Converts `foods` rows to `FoodMetaInfoEntity` and back, and is used by every find, insert
     * and update on `tables.foods`.
     */
    val metaValues = EntityMapper<FoodMetaInfoEntity>(2)
    /**
     * Reads nutrition rows into objects whose `build` yields food facts, and turns
     * `SimpleFoodFacts` into ContentValues for the nutrients table.
     */
    val nutritionValues = FoodFactsMapper()
    /**
     * Converts definition rows to `FoodDefinitionEntity` and back.
     */
    val definitionValues = FoodDefinitionMapper()


    /**
     * Reads only the meta row, so no definitions or nutrients are touched, and returns null when
     * no row has this `_id`. The stored type, name and origin are not carried into the result.
     */
    fun loadConsumable(id: String): FoodMetaInfo? = findOne(
        tables.foods, FoodColumns.Definitions.MetaInfo.ALL, "_id = ?", arrayOf(id), metaValues
    )?.let { metaInfo ->
        FoodMetaInfo(
            id = metaInfo.id,
            masterId = metaInfo.masterId,
            language = Language.parse(metaInfo.language),
            isFavorite = metaInfo.isFavorite,
            isUpdated = metaInfo.isUpdated,
            remoteId = metaInfo.remoteId,
            isDeleted = metaInfo.deleted
        )
    }


    /**
     * Wraps `upsert` in `runInTransaction`, so the food and every ingredient it reaches through
     * `upsert`'s recursion are written within one call.
     */
    fun save(food: Food) = runInTransaction {
        upsert(food)
    }

    /**
     * Inserts a new meta row and new definitions without looking for existing ones, always with
     * `deleted` set to false. For a composite it only links ingredient master ids, so the
     * ingredients must already be stored.
     */
    fun simpleInsert(food: Food) = runInTransaction {
        val meta = FoodMetaInfoEntity(
            id = food.id,
            masterId = food.masterId,
            language = food.language.code(),
            foodType = food.facts.kind,
            name = food.foodName.fullName,
            origin = food.count,
            isFavorite = food.isFavorite,
            isComposite = food.facts.isDetailed,
            remoteId = food.remoteId,
            isUpdated = food.isUpdated,
            deleted = false
        )
        insert(tables.foods, metaValues.toContentValues(meta))

        // `isDetailed` picks the branch, and each cast throws ClassCastException if the facts are
        // not of the expected class.
        if (food.facts.isDetailed) {
            linkCompositeFoods(food.masterId, food.facts as CompositeFoodFacts)
        } else {
            insertSimple(food.masterId, food.facts as SimpleFoodFacts)
        }
    }

    /**
     * Rewrites an already stored food in place. When no definitions exist under `food.masterId`,
     * nothing is written at all, not even the meta row.
     */
    fun simpleUpdate(food: Food) = runInTransaction {
        val foodDefinitionEntityList = loadDefinitions(food.masterId)
        if (foodDefinitionEntityList.isNotEmpty()) {
            val meta = FoodMetaInfoEntity(
                id = food.id,
                masterId = food.masterId,
                language = food.language.code(),
                foodType = food.facts.kind,
                name = food.foodName.fullName,
                origin = food.count,
                isFavorite = food.isFavorite,
                isComposite = food.facts.isDetailed,
                remoteId = food.remoteId,
                isUpdated = food.isUpdated,
                deleted = false
            )
            databaseProvider.database.update(
                tables.foods,
                metaValues.toContentValues(meta),
                "_id = ?", arrayOf(food.id)
            )

            if (food.facts.isDetailed) {
                // A composite's definitions are replaced wholesale: every row under the master id
                // is removed and one row per current ingredient is inserted. The ingredient foods
                // themselves are not written.
                databaseProvider.database.delete(
                    tables.definitions,
                    "food_master_id_fk = ?", arrayOf(food.masterId)
                )
                linkCompositeFoods(food.masterId, food.facts as CompositeFoodFacts)
            } else {
                // A simple food must have exactly one stored definition here, otherwise
                // `singleDefinition` throws.
                val definition = singleDefinition(food, foodDefinitionEntityList)
                updateSimple(food.masterId, definition, food.facts as SimpleFoodFacts)
            }
        }
    }

    /**
     * One food that uses another as an ingredient, with its name, `_id` and master id.
     */
    data class FoodParent(val foodName: String, val foodId: String, val masterId: String)

    /**
     * Finds the foods that use the food with [foodId] as an ingredient, directly or through
     * other composite foods.
     *
     * @param foodId the _id of the food
     * @return a list of FoodParent, which are food entries which use [foodId] as part of their
     * definitions. Or an empty list if the [foodId] is not used by any other food.
     */
    fun findParents(foodId: String): List<FoodParent> {
        /**
         * Definitions link by master id, so the `_id` is first resolved to its master id. An
         * unknown `_id` yields an empty list.
         */
        val masterId = findOptional(
            tables.foods,
            arrayOf("master_id"),
            "_id=?", arrayOf(foodId)
        ) { h.getString(it, "master_id") }.orNull() ?: return emptyList()

        /**
         * DISTINCT removes duplicates within one level only. The join matches every foods row that
         * shares a parent's master id, so each such row of a parent is returned.
         */
        val sqlQuery = """
      SELECT DISTINCT f.name, f._id, f.master_id FROM ${tables.definitions} def JOIN 
        ${tables.foods} f ON f.master_id = def.food_master_id_fk
        WHERE def.ingredient_master_id_fk = ?
    """.trimIndent()

        val listOfFirstLevelParents = databaseProvider.database.rawQuery(sqlQuery, arrayOf(masterId))
            .use { cursor ->
                val list = ArrayList<FoodParent>()
                while (cursor.moveToNext()) {
                    list.add(
                        FoodParent(
                            foodName = h.getString(cursor, "name"),
                            foodId = h.getString(cursor, "_id"),
                            masterId = h.getString(cursor, "master_id"),
                        )
                    )
                }
                list
            }
        /**
         * Stops the recursion at a food that no other food uses.
         */
        if (listOfFirstLevelParents.isEmpty()) return emptyList()

        /**
         * First-level parents come first and the ancestors of each are appended depth first.
         * Example: A is used by B and B is used by C, so findParents(A) returns [B, C]. A food
         * reached through two paths can appear more than once.
         */
        val parentsOfParents = ArrayList<FoodParent>(listOfFirstLevelParents)
        listOfFirstLevelParents.forEach { parent ->
            parentsOfParents.addAll(findParents(parent.foodId))
        }
        return parentsOfParents
    }


    /**
     * Deletes the entry for [foodId] and, recursively, every food that uses it as an ingredient.
     *
     * @param foodId The id of the food to remove
     * @param hardDelete must be false: only soft deletes are allowed, which set a deleted flag on
     * the entities instead of removing them.
     * @param recordRemoteDeletion if set and the food has a remote id, the entry is also flagged as
     * updated so the deletion gets synced.
     *
     * This method is recursive because a composite food can be a part of another composite food.
     */
    fun recursiveDelete(
        database: SQLiteDatabase,
        foodId: String,
        hardDelete: Boolean,
        recordRemoteDeletion: Boolean
    ) {
        // Any hard delete is rejected before anything is read or written.
        if (hardDelete) throw ProgrammerMistakeException("Trying to perform recursive hard-delete of foods when that is not allowed")

        val parents = findParents(foodId)

        // Parents are flagged before the food itself. Because each recursive call finds its own
        // parents again, an ancestor can be visited several times and is then updated again with
        // the same flags.
        parents.forEach { recursiveDelete(database, it.foodId, hardDelete, recordRemoteDeletion) }
        // A missing row ends the call quietly, so ids that are already gone do not fail the
        // surrounding transaction.
        val meta = findOne(
            tables.foods, FoodColumns.Definitions.MetaInfo.ALL, "_id = ?", arrayOf(foodId), metaValues
        ) ?: return // if we can't find the food then we probably already deleted it

        val masterId = meta.masterId

        if (hardDelete) {
            // the definitions are only removed when no other entry shares this masterId
            if (findAll(
                    tables.foods, FoodColumns.Definitions.MetaInfo.ALL, "master_id=?", arrayOf(meta.masterId), metaValues
                ).size == 1
            ) {
                val definitions = loadDefinitions(masterId)

                val clause = formatWhereInClauseQuestionMarks(definitions.map { it.id!!.toLong() })
                database.delete(tables.definitions, "_id IN (${clause.first})", clause.second)

                if (definitions.size == 1) {
                    val nutritionTableId = definitions.first().nutritionId!!
                    database.delete(tables.nutrients, "_id = ?", arrayOf(nutritionTableId.toString()))
                }
            }
            database.delete(tables.foods, "_id=?", arrayOf(meta.id))
        } else {
            // deleting by setting deleted property
            val updateFoodRemoveDeleted = meta.remoteId != null && recordRemoteDeletion
            // Only the meta row is flagged, and definitions and nutrients stay in place. Example:
            // with remoteId "r1" and recordRemoteDeletion true, `updated` becomes 1 and `keys()`
            // reports "r1". Otherwise `updated` becomes 0, which also drops the row from
            // `pendingItems()`.
            databaseProvider.database.update(
                tables.foods, ContentValues().apply {
                    put("deleted", true)
                    put("updated", updateFoodRemoveDeleted)
                },
                "_id=?", arrayOf(meta.id)
            )
        }
    }


    fun upsert(food: Food) {
        val language = food.language.code()
        val servings = food.facts.kind
        val name = food.foodName.fullName

        // The meta row always gets `deleted` = false, so saving a food that was flagged as deleted
        // makes it visible again.
        val meta = FoodMetaInfoEntity(
            id = food.id,
            masterId = food.masterId,
            language = language,
            foodType = servings,
            name = name,
            origin = food.count,
            isFavorite = food.isFavorite,
            isComposite = food.facts.isDetailed,
            remoteId = food.remoteId,
            isUpdated = food.isUpdated,
            deleted = false
        )

        val existing = findOne(
            tables.foods, FoodColumns.Definitions.MetaInfo.ALL, "_id = ?", arrayOf(food.id), metaValues
        )
        // definitions are stored per masterId: use the one already stored for this id, if any
        val foodDefinitionEntityList = if (existing != null) {
            loadDefinitions(existing.masterId)
        } else {
            loadDefinitions(food.masterId)
        }
        // Whether definitions are rewritten depends only on stored definitions, not on the meta
        // row. A new `_id` that shares a stored master id updates the shared definitions, and an
        // existing row without definitions gets new ones inserted.
        val update = foodDefinitionEntityList.isNotEmpty()
        // The meta row is updated by `_id` when it exists and inserted otherwise.
        if (existing != null) {
            databaseProvider.database.update(
                tables.foods,
                metaValues.toContentValues(meta),
                "_id = ?", arrayOf(food.id)
            )
        } else {
            insert(tables.foods, metaValues.toContentValues(meta))
        }

        // create and handle the definitions
        if (food.facts.isDetailed) {
            val composite = food.facts as CompositeFoodFacts
            // Each ingredient is upserted first, so its own meta row and definitions exist under
            // its master id before the parent links to it.
            composite.foods.forEach { upsert(it) }

            if (update) {
                // the whole definition of a composite food is replaced, so that changed
                // ingredients are picked up

                // first let's delete the definition for the input food
                databaseProvider.database.delete(
                    tables.definitions,
                    "food_master_id_fk = ?", arrayOf(food.masterId)
                )
                // then let's delete the definition stored under the existing entry's masterId
                databaseProvider.database.delete(
                    tables.definitions,
                    "food_master_id_fk = ?", arrayOf(existing?.masterId ?: food.masterId)
                )

                // and ofc let's insert the new definition
                linkCompositeFoods(food.masterId, composite)
            } else {
                // No previous definitions exist under either master id, so the rows are inserted
                // directly.
                linkCompositeFoods(food.masterId, composite)
            }
        } else {
            // a simple food has a single definition linked to its nutrition row
            val facts = food.facts as SimpleFoodFacts
            // An update keeps the existing nutrition row's `_id` and overwrites its values.
            // Without a prior definition, a new nutrition row and link are created.
            if (update) {
                val newDefinition = singleDefinition(food, foodDefinitionEntityList)
                updateSimple(food.masterId, newDefinition, facts)
            } else {
                insertSimple(food.masterId, facts)
            }
        }
    }

    /**
     * Requires exactly one definition and logs and throws on any other count. Both callers pass
     * only non-empty lists, so in practice this fires when there are two or more definitions.
     */
    fun singleDefinition(
        food: Food, foodDefinitionEntityList: ArrayList<FoodDefinitionEntity>
    ): FoodDefinitionEntity {
        if (foodDefinitionEntityList.size != 1) {
            val ms = "Simple foods should have" +
                    " a single food definition. In this case " +
                    "food with id: ${food.id}, " +
                    "remoteId: ${food.remoteId}" +
                    " and name: ${food.foodName.fullName} " +
                    "has multiple definitions: $foodDefinitionEntityList"
            Logger.error(FoodRepository::class, ms, null)
            throw ProgrammerMistakeException(ms)
        }
        return foodDefinitionEntityList.first()
    }

    fun insertSimple(masterId: String, facts: SimpleFoodFacts) {
        // insert the nutrition row
        val nutritionUniqueId = UUID.randomUUID()
        insert(
            tables.nutrients, nutritionValues.toContentValues(facts)
                .apply {
                    MiscUtils.putUuid(this, "_id", nutritionUniqueId)
                }
        )
        // link the food to its nutrition row, the grams hold its serving weight
        val definition = FoodDefinitionEntity(
            foodMasterId = masterId,
            nutritionId = nutritionUniqueId,
            grams = facts.weightOfGrams().grams
        )

        insert(tables.definitions, definitionValues.toContentValues(definition))
        return
    }

    fun updateSimple(masterId: String, definition: FoodDefinitionEntity, facts: SimpleFoodFacts) {
        // the definition keeps its ids and gets the serving weight as grams
        val servings = facts.weightOfGrams()

        // The same where clause serves both tables because both rows are keyed by `_id`.
        val updateDefinitionWhere = "_id = ?"
        databaseProvider.database.update(
            tables.definitions, definitionValues.toContentValues(
                FoodDefinitionEntity(
                    id = definition.id,
                    foodMasterId = masterId,
                    nutritionId = definition.nutritionId,
                    ingredientMasterId = definition.ingredientMasterId,
                    grams = servings.grams,
                    cookedGrams = null
                )
            ), updateDefinitionWhere, arrayOf(definition.id!!.toString())
        )

        // The nutrition row is overwritten in place through the definition's `nutritionId`, which
        // must be non-null.
        databaseProvider.database.update(
            tables.nutrients, nutritionValues.toContentValues(facts),
            updateDefinitionWhere, arrayOf(definition.nutritionId!!.toString())
        )
        return
    }

    fun linkCompositeFoods(foodMasterId: String, composite: CompositeFoodFacts) {
        // Writes one definition per ingredient. A composite with no ingredients writes none, and
        // `buildFood` later returns null for it.
        val foodDefinitionEntities = composite.foods.map { subFood ->
            // cooked grams are only stored for simple ingredients
            val cookedGrams = if (!subFood.facts.isDetailed) subFood.facts.energy?.grams else null
            // grams is the ingredient's weight with its default facts, i.e. without a cooked portion.
            val grams = subFood.withDefaultFacts<Food>()!!.facts.weight.grams
            FoodDefinitionEntity(
                foodMasterId = foodMasterId,
                ingredientMasterId = subFood.masterId,
                grams = grams,
                cookedGrams = cookedGrams
            )
        }
        // Each definition is inserted through `bulkTransaction` on the database. Only links are
        // written here, not the ingredient foods.
        databaseProvider.database.bulkTransaction(foodDefinitionEntities) { db, definition ->
            db.insert(tables.definitions, null, definitionValues.toContentValues(definition))
        }
    }

    /**
     * Removes the user's own foods (every origin but the catalog's 0) with their definitions and
     * nutrients, as before a login; the catalog stays.
     */
    fun deleteAll() = runInTransaction { db ->
        val own = "SELECT master_id FROM ${tables.foods} WHERE origin != ?"
        // Order matters: nutrients are found through definitions and definitions are found through
        // foods, so deleting foods first would leave the subqueries nothing to match. Definitions
        // of composites have no nutrient id and match no nutrient row.
        db.delete(
            tables.nutrients,
            "_id IN (SELECT nutrient_id_fk FROM ${tables.definitions} WHERE food_master_id_fk IN ($own))",
            arrayOf("0")
        )
        db.delete(tables.definitions, "food_master_id_fk IN ($own)", arrayOf("0"))
        db.delete(tables.foods, "origin != ?", arrayOf("0"))
    }

    /**
     * Flags every food that has a remote id, together with the foods that use it, with `updated`
     * cleared. The rows stay in the table with `deleted` = 1.
     */
    fun deleteSyncedEntries() {
        val foodIdsToDelete = queryAll(
            tables.foods,
            arrayOf("_id"),
            "remote_id IS NOT NULL",
            null
        ) { cursor -> h.getString(cursor, "_id") }

        for (id in foodIdsToDelete)
            // Each id gets its own transaction, so a failure leaves the earlier deletions in
            // place.
            runInTransaction {
                recursiveDelete(databaseProvider.database, id, false, false)
            }
    }

    /**
     * Returns null only when no meta row exists. A row with no definitions makes `buildFood`
     * return null, and the `!!` then throws.
     */
    fun loadFood(id: String): Food? {
        val meta = findOne(
            tables.foods, FoodColumns.Definitions.MetaInfo.ALL, "_id = ?", arrayOf(id), metaValues
        ) ?: return null

        val foodDefinitions = loadDefinitions(meta.masterId)

        return buildFood(meta, foodDefinitions)!!
    }

    /**
     * Returns every definition row stored under the master id, or an empty list.
     */
    fun loadDefinitions(masterId: String) = findAll(
        tables.definitions,
        FoodColumns.Definitions.ALL,
        "food_master_id_fk = ?", arrayOf(masterId), definitionValues
    )

    /**
     * A single definition without an ingredient link is read as a simple food; any other set as a composite.
     * Ingredients are built recursively in the parent's language.
     */
    fun buildFood(meta: FoodMetaInfoEntity, definitions: ArrayList<FoodDefinitionEntity>): Food? {
        // A meta row without definitions is logged and yields null.
        if (definitions.isEmpty()) {
            Logger.warn(FoodRepository::class, "Found meta info $meta without any definitions")
            return null
        }
        if (definitions.size == 1 && definitions.first().ingredientMasterId == null) {
            return buildSimpleFood(meta, definitions.first())
        }

        // Each definition that links an ingredient is resolved to that ingredient's meta row in
        // the parent's language and built recursively.
        val complexIngredients = definitions.map { food ->
            val foodWithVariableWeight = if (food.ingredientMasterId != null) {
                // complex
                val metaInfo = findMetaInfo(food.ingredientMasterId, meta.language)
                val innerDefinitions = loadDefinitions(food.ingredientMasterId)

                val subFood = buildFood(metaInfo, innerDefinitions)!!

                val weight = food.grams
                val cookedGrams = food.cookedGrams
                // cooked have priority, if we don't have them then raw + leave as is (aka yield = 1)
                if (cookedGrams != null) {
                    // Example for a simple ingredient stored with grams 50 and cooked grams 120:
                    // the ingredient is set to Weight(50) and then scaled to Weight(120). A value
                    // of exactly 100.0 uses `Weight.HUNDRED` instead of a new Weight.
                    if (subFood.facts.isDetailed) {
                        // complex
                        subFood.withScaledFacts<Food>(if (100.0 != cookedGrams) Weight(cookedGrams) else Weight.HUNDRED, false)!!
                    } else {
                        // is simple + has cooked grams
                        subFood
                            .withWeight<Food>(if (100.0 == weight) Weight.HUNDRED else Weight(weight))!!
                            .withScaledFacts<Food>(if (100.0 != cookedGrams) Weight(cookedGrams) else Weight.HUNDRED, false)!!
                    }
                } else {
                    // Without cooked grams, a simple ingredient gets the stored grams as its
                    // weight, and a composite ingredient is kept exactly as built.
                    if (!subFood.facts.isDetailed) {
                        // is simple and has no cooked grams ? apply the weight
                        subFood.withWeightGrams<Food>(weight)!!
                    } else subFood
                }
            } else {
                // simple
                val metaInfo = findMetaInfo(food.foodMasterId, meta.language)
                buildSimpleFood(metaInfo, food)
            }
            foodWithVariableWeight
        }

        // The composite's facts take their type from the parent's meta row and list the
        // ingredients in definition order.
        return toFood(meta, CompositeFoodFacts(meta.foodType, complexIngredients))
    }

    fun buildSimpleFood(
        meta: FoodMetaInfoEntity, def: FoodDefinitionEntity
    ): Food {
        // The definition's `nutritionId` must be non-null. A missing nutrition row is logged and
        // thrown rather than returned as null.
        val rowOption = findOptional(
            tables.nutrients, FoodColumns.Nutrition.ALL, "_id = ?", arrayOf(def.nutritionId!!.toString()),
            nutritionValues
        )

        val foodEnergyRow = rowOption.orNull()?.build(
            meta.foodType, 100.0, null
        )

        if (foodEnergyRow == null) {
            val ms = "Couldn't find nutrition for FoodMetaInfo=$meta and FoodDefinitionEntity=$def"
            Logger.error(FoodRepository::class, ms, null)
            throw ProgrammerMistakeException(ms)
        }

        // The definition's grams override the built facts. Example: 250 becomes Weight(250), and
        // exactly 100.0 becomes `Weight.HUNDRED`.
        val entityGrams = def.grams
        return toFood(
            meta,
            foodEnergyRow.withEnergyOverride(
                if (100.0 == entityGrams) Weight.HUNDRED else Weight(entityGrams)
            )
        )
    }

    /**
     * A master id can have several foods rows. An unresolved master id is logged and thrown.
     */
    fun findMetaInfo(masterId: String, language: String): FoodMetaInfoEntity {
        val results = findAll(
            tables.foods, FoodColumns.Definitions.MetaInfo.ALL, "master_id=?", arrayOf(masterId), metaValues
        )

        if (results.isEmpty()) {
            val msg = "It is not expected that a masterId can't " +
                    "be resolved to any FoodMetaInfoEntry. MasterId: $masterId"
            Logger.error(FoodRepository::class, msg, null)
            throw ProgrammerMistakeException(msg)
        }
        // Prefer a row that matches the requested language, then English, otherwise the first row.
        return results.find { it.language == language }
            ?: results.find { it.language == Language.EN.code() }
            ?: results.first()
    }

    /**
     * When a local row already carries this remote id, the item is saved under that row's `_id`,
     * so the row is updated instead of a second one being inserted. Otherwise the item is saved
     * under its own id.
     */
    override fun saveSynced(item: Food, remoteId: String) {
        val internal = queryOne<String?>(
            tables.foods,
            arrayOf("_id"),
            "remote_id=?",
            arrayOf(remoteId)
        ) { row ->
            h.getStringOrNull(row, "_id")
        }
        if (internal != null) {
            save(
                Food(
                    internal,
                    item.masterId,
                    item.language,
                    remoteId,
                    item.count,
                    item.foodName,
                    item.isFavorite,
                    item.isUpdated,
                    item.isDeleted,
                    item.facts
                )
            )
        } else {
            save(item)
        }
    }

    companion object {
        /**
         * Builds a Food from a stored meta row and already built facts, passing the constructor
         * arguments in the same order as `saveSynced` does.
         */
        fun toFood(meta: FoodMetaInfoEntity, facts: FoodFacts): Food {
            return Food(
                meta.id,
                meta.masterId,
                Language.parse(meta.language),
                meta.remoteId,
                meta.origin,
                FoodName(meta.name, null),
                meta.isFavorite,
                meta.isUpdated,
                meta.deleted,
                facts
            )
        }
    }

    /**
     * Returns the remote ids of rows that were flagged as deleted while `updated` was set, which
     * `recursiveDelete` does only with `recordRemoteDeletion` and a remote id.
     */
    override fun keys(): List<String> = queryAll(
        tables.foods,
        arrayOf("remote_id"),
        "remote_id IS NOT NULL AND deleted == 1 AND updated == 1",
        null
    ) { cursor -> h.getString(cursor, "remote_id") }

    /**
     * Returns every row with `updated` set and a remote id, including rows flagged as deleted.
     * Each row is fully rebuilt, so each must have definitions.
     */
    override fun pendingItems(): ArrayList<Food> {
        val ids = queryAll(
            tables.foods,
            arrayOf("_id"),
            "updated IS 1 AND \n" +
                    "remote_id IS NOT NULL",
            null
        ) { row -> h.getString(row, "_id") }
        return ArrayList(ids.map { loadFood(it)!! })
    }

    override fun failedItems(): ArrayList<Food> {

        // Three queries that differ in `origin` are concatenated in this order. Their origin
        // values differ, so no row appears twice. Only the first query also requires `updated`.
        val failedToCreateRemoteEntryIds = queryAll(
            tables.foods,
            arrayOf("_id"),
            "remote_id IS NULL" +
                    " AND origin = 0" +
                    " AND updated IS 1",
            null
        ) { row -> h.getString(row, "_id") }

        val failedToCreateRemoteEntry = ArrayList(failedToCreateRemoteEntryIds.map { loadFood(it)!! })

        val failedToComposeExistingEntryIds = queryAll(
            tables.foods,
            arrayOf("_id"),
            "remote_id IS NULL" +
                    " AND origin = 1",
            null
        ) { row -> h.getString(row, "_id") }

        val failedToComposeExistingEntry = ArrayList(failedToComposeExistingEntryIds.map { loadFood(it)!! })

        val failedToDeleteEntryIds = queryAll(
            tables.foods,
            arrayOf("_id"),
            "remote_id IS NULL" +
                    " AND origin = 3",
            null
        ) { row -> h.getString(row, "_id") }

        val failedToDeleteEntry = ArrayList(failedToDeleteEntryIds.map { loadFood(it)!! })

        // Sized up front to the combined count of the three lists.
        val all = ArrayList<Food>(
            failedToCreateRemoteEntry.size +
                    failedToComposeExistingEntry.size +
                    failedToDeleteEntry.size
        )
        all.addAll(failedToCreateRemoteEntry)
        all.addAll(failedToComposeExistingEntry)
        all.addAll(failedToDeleteEntry)

        return all
    }

    /**
     * Clears `updated` but keeps the row, which removes it from `keys()` and `pendingItems()`.
     */
    override fun removeItem(remoteId: String) {
        databaseProvider.database.update(
            tables.foods,
            ContentValues().apply { put("updated", false) },
            "remote_id=?", arrayOf(remoteId)
        )
    }

    /**
     * An unknown remote id does nothing. Otherwise the food and every food that uses it are
     * flagged as deleted with `updated` cleared.
     */
    override fun markDone(remoteId: String) {
        val internal = queryOne<String?>(
            tables.foods,
            arrayOf("_id"),
            "remote_id=?",
            arrayOf(remoteId)
        ) { row ->
            h.getStringOrNull(row, "_id")
        } ?: return

        runInTransaction {
            recursiveDelete(databaseProvider.database, internal, false, false)
        }
    }

    /**
     * internalId is the food's _id. Clearing updated stops the row from showing up in
     * pendingItems().
     */
    override fun storeResult(internalId: String, remoteId: String) {
        databaseProvider.database.update(
            tables.foods,
            ContentValues().apply {
                // Once a remote id is set, the row drops out of the first `failedItems` query, and
                // clearing `updated` drops it from `pendingItems`.
                put("remote_id", remoteId)
                put("updated", false)
            },
            "_id = ?", arrayOf(internalId)
        )
    }
}
