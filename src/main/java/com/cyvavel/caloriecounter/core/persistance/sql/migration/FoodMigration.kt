/*
 * Moves foods from three per-language legacy tables (BG, EN, MK) into FoodRepository as Food
 * objects, and rewrites consumption definitions so they point at resolved master food ids. A query
 * over a foods table feeds Cursor.readFood, which recursively pulls definition and nutrition rows
 * into a SimpleFoodEntity or CompositeFoodEntity. buildFood then resolves the master id and facts,
 * and migrateFood saves the result. predefinedFoodIdToMasterIdAndName, nameToFoodId and
 * foodRepository are shared lateinit state that must be assigned before any migration call.
 * migrateFood fills nameToFoodId and findMasterFoodId reads it, so consumption definitions resolve
 * only against foods already migrated.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.UUID
import app.internal.h

/**
 * Holds the lookup state for one migration run; diaryDatabase is kept as given, while every query
 * here uses the database passed to each method.
 */
internal class FoodMigration(val diaryDatabase: SQLiteDatabase) {

    /**
     * Keyed by legacy food id; a hit makes buildFood take masterId and name from the value and
     * leave origin at 0, and makes findMasterFoodId return the id unchanged.
     */
    lateinit var predefinedFoodIdToMasterIdAndName: Map<String, MasterIdAndName48DTO>

    /**
     * Keys are lowercased names; each list is created with one element by addNameMapping and only
     * grows, so pickFoodId never sees an empty list.
     */
    lateinit var nameToFoodId: HashMap<String, MutableList<FoodIdAndOrigin>>

    /**
     * Receives every Food built by migrateFood; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var foodRepository: FoodRepository

    /**
     * Appends without checking for duplicates, so the same name can collect several ids across
     * languages, and insertion order decides the fallback in pickFoodId.
     */
    fun addNameMapping(name: String, foodIdAndOrigin: FoodIdAndOrigin) {
        if (nameToFoodId.containsKey(name)) {
            nameToFoodId[name]!!.add(foodIdAndOrigin)
        } else {
            nameToFoodId[name] = mutableListOf(foodIdAndOrigin)
        }
    }

    /**
     * Runs BG, then EN, then MK, each with namingOrigin false, so a food with stored origin 0 that
     * is not predefined is skipped; nameToFoodId keeps growing across all three passes.
     */
    fun migrateAllFoods(database: SQLiteDatabase) {
        TableContext(
            "foods_bg",
            "food_def_bg",
            "food_nutrients_bg",
            Language.BG
        ).let { tableContext ->
            forEachFood(
                database,
                tableContext
            ) { food -> migrateFood(food, tableContext.language, false) }
        }
        TableContext(
            "foods_en",
            "food_def_en",
            "food_nutrients_en",
            Language.EN
        ).let { tableContext ->
            forEachFood(
                database = database,
                tableContext = tableContext,
                onFoodCallback = { food -> migrateFood(food, tableContext.language, false) }
            )
        }
        TableContext(
            "foods_mk",
            "food_def_mk",
            "food_nutrients_mk",
            Language.MK
        ).let { tableContext ->
            forEachFood(
                database = database,
                tableContext = tableContext,
                onFoodCallback = { food -> migrateFood(food, tableContext.language, false) }
            )
        }
    }

    /**
     * Given the [meta] of a food, find a master food id.
     */
    fun findMasterFoodId(meta: FoodMetaInfo): String? {
        // The id and name come from the legacy row; lookups by name are case-insensitive because
        // all keys were stored lowercased.
        val foodId = meta.id
        val name = meta.name
        // A predefined id is already a master id, so it is returned as is, before any name
        // matching.
        return (if (predefinedFoodIdToMasterIdAndName.containsKey(foodId)) {
            foodId
        } else {

            // Exact name match first; pickFoodId then prefers an entry with origin 0.
            if (nameToFoodId.containsKey(name.lowercase())) {
                nameToFoodId[name.lowercase()]!!.pickFoodId()
            } else if (name.contains(" - ")) {
                nameToFoodId[name.substringBefore(" ").lowercase()]?.pickFoodId()
                    ?: nameToFoodId[name.substringBefore(", ").lowercase()]?.pickFoodId()
            } else {
                null
            }
        }).also {
            // A null result is only logged here; callers decide what a missing id means.
            if (it == null) {
                Logger.debug(
                    FoodMigration::class,
                    "Couldn't resolve the original ID of FoodEntity with id=$foodId and origin=${meta.origin} and name=$name "
                )
            }
        }
    }

    /**
     * Maps [entity] of a [SimpleFoodEntity] or [CompositeFoodEntity] to a [Food],
     * or returns null when it can't be resolved.
     */
    fun buildFood(language: Language, entity: FoodEntity, namingOrigin: Boolean): Food? {
        // Stays 0 when the food is predefined; only the non-predefined branch assigns another
        // value.
        var origin = 0
        var masterId: String
        var name: String
        val predefined = predefinedFoodIdToMasterIdAndName[entity.foodId]
        // Not predefined: such a food is kept only if its stored origin is non-zero or the caller
        // passed namingOrigin, otherwise the method returns null.
        if (predefined == null) {
            if (entity.metaInfo.origin != 0 || namingOrigin) {
                masterId = entity.foodId
                name = entity.metaInfo.name
                // Example: foodId "abc", origin 3, name not parenthesized gives origin 2 because
                // "abc" is not a UUID; a UUID id with origin 3 keeps 3; any parenthesized name
                // gives 2.
                origin = if (FoodName.NameChecks.isParenthesizedName(name)) 2 else {
                    // only ids that are UUIDs keep their stored origin
                    val validUuid = try {
                        UUID.fromString(entity.foodId)
                        true
                    } catch (e: IllegalArgumentException) {
                        false
                    }
                    if (validUuid) entity.metaInfo.origin else 2
                }
            } else {
                Logger.warn(FoodMigration::class, "Couldn't resolve masterId of foodId=${entity.foodId}")
                return null
            }
        } else {
            // Predefined entries override the stored name as well as the id.
            masterId = predefined.masterId
            name = predefined.name
        }
        // Exhaustive without else because FoodEntity is sealed and only the two entity classes
        // below implement it.
        val facts: FoodFacts = when (entity) {
            is SimpleFoodEntity -> {
                val nutrition = entity.nutrition
                // Calories, carbohydrates, fats and proteins are passed in that order, which
                // differs from the order in NutritionFacts; fiber, sugar, the fat breakdown and
                // the minerals stay nullable as read.
                SimpleFoodFacts.SimpleFoodFactsBuilder().apply {
                    setMacros(
                        nutrition.calories,
                        nutrition.carbohydrates,
                        nutrition.fats,
                        nutrition.proteins
                    )
                    carbohydratesBuilder.also {
                        it.fiber = nutrition.fiber
                        it.sugar = nutrition.sugar
                    }
                    // The stored glycemic index is a nullable string and is parsed rather than
                    // copied.
                    setGlycemicIndex(parseGlycemicIndex(nutrition.glycemicIndex))
                    fatsBuilder.also {
                        it.monounsaturated = nutrition.monounsaturatedFats
                        it.polyunsaturated = nutrition.polyunsaturatedFats
                        it.saturated = nutrition.saturatedFats
                        it.trans = nutrition.transFats
                    }
                    otherBuilder.also {
                        it.cholesterol = nutrition.cholesterol
                        it.sodium = nutrition.sodium
                        it.water = nutrition.water
                        it.potassium = nutrition.potassium
                    }
                }.build(
                    entity.meta.foodType,
                    100.0,
                    null
                ).let {
                    // The energy override uses the definition's grams. Exactly 100.0 reuses
                    // Weight.HUNDRED, while 250.0 gives a new Weight(250.0).
                    it.withEnergyOverride(
                        if (100.0 == entity.definition.grams) Weight.HUNDRED else Weight(
                            entity.definition.grams
                        )
                    )
                }
            }
            is CompositeFoodEntity -> {
                // These are already-read FoodEntity children from readFood, not definition rows.
                val entityIngredients = entity.ingredients

                // Recursion builds each ingredient with the same language and namingOrigin, and
                // drops ingredients that cannot be resolved.
                val ingredients = entityIngredients.mapNotNull {
                    buildFood(language, it, namingOrigin)
                }

                // The rule counts resolved ingredients, not the expected count: 3 stored with 2
                // resolved still passes, while 2 stored with 1 resolved returns null for the whole
                // food.
                if (ingredients.size < 2) {
                    val meta = entity.meta
                    Logger.warn(
                        FoodMigration::class,
                        "Will ignore composite food with id=${meta.id} because not all ingredients could be mapped. " +
                                " expectedIngredients=${entityIngredients.size}, actualIngredients=${ingredients.size}"
                    )
                    return null
                }

                CompositeFoodFacts(
                    entity.meta.foodType,
                    ingredients
                )
            }
        }
        // The legacy row id becomes the Food id, and masterId, origin and name come from the
        // resolution above; the arguments are positional, so their order must follow the Food
        // constructor.
        return Food(
            entity.metaInfo.id,
            masterId,
            language,
            entity.metaInfo.remoteId,
            origin,
            FoodName(
                name,
                null
            ),
            entity.metaInfo.favorite,
            entity.metaInfo.updated,
            false,
            facts
        )
    }

    /**
     * Streams every row of the context's foods table and hands each readable entity to
     * onFoodCallback; rows that cannot be read are logged and skipped rather than stopping the
     * loop.
     */
    fun forEachFood(
        database: SQLiteDatabase,
        tableContext: TableContext,
        onFoodCallback: (FoodEntity) -> Unit
    ) {
        // No selection or ordering, so rows arrive in whatever order SQLite returns them.
        val cursor = database.query(tableContext.foodsTable, null, null, null, null, null, null)

        cursor.use {
            var i = 0
            while (it.moveToNext()) {
                // Counts rows visited, including rows that later fail to read; every 30th row is
                // logged as progress.
                i++
                if (i % 30 == 0) {
                    Logger.debug(FoodMigration::class, "Migrating food i=$i")
                }
                // readFood may run further queries on the same database while this cursor stays
                // open.
                val foodEntity = it.readFood(database, tableContext)
                if (foodEntity != null) {
                    onFoodCallback(foodEntity)
                } else {
                    Logger.warn(FoodMigration::class, "Couldn't resolve FoodEntity")
                }
            }
        }
    }

    /**
     * Builds the meta info from the current row, then branches on its composite flag; it returns
     * null instead of throwing when definitions or nutrition rows are missing.
     */
    fun Cursor.readFood(database: SQLiteDatabase, foodsTable: TableContext): FoodEntity? {
        val meta = FoodMetaInfo(
            h.getString(this, "_id"),
            foodsTable.language,
            h.getInt(this, "food_type"),
            h.getString(this, "name"),
            h.getInt(this, "origin"),
            h.getBoolean(this, "composite"),
            h.getBoolean(this, "favorite"),
            h.getStringOrNull(this, "remote_id"),
            h.getBoolean(this, "updated")
        )
        // Composite foods are defined by several definition rows, each naming another food through
        // ingredient_id_fk.
        return if (meta.composite) {
            // An empty result means the food has no definition rows, and the whole food is
            // skipped.
            val ingredients = readIngredients(database, meta, foodsTable)
            if (ingredients.isNotEmpty()) {
                CompositeFoodEntity(meta, ingredients.mapNotNull {
                    // Each ingredient food is looked up by id in the same language's foods table
                    // and read recursively, so a nested composite expands too.
                    val innerCursor = database.query(
                        foodsTable.foodsTable,
                        null,
                        "_id=?",
                        arrayOf(it.ingredientId!!),
                        null,
                        null,
                        null
                    )
                    // The inner cursor is closed before the result is checked; a missing or
                    // unreadable ingredient is logged and left out of the list.
                    innerCursor.use { if (innerCursor.moveToNext()) {
                        innerCursor.readFood(database, foodsTable)
                    } else {
                        null
                    } }.also { maybeFoodEntity ->
                        if (maybeFoodEntity == null) {
                            Logger.debug(
                                FoodMigration::class,
                                "Couldn't resolve ingredient for composite food id=${meta.id} name=" +
                                        "${meta.name}, will omit this ingredient"
                            )
                        }
                    }
                })
            } else {
                Logger.warnFormatted(
                    FoodMigration::class.java,
                    "Skipping composite foodId=%s as food_definition couldn't be found",
                    meta.id
                )
                null
            }
        } else {
            // A simple food must have exactly one definition row, which carries the grams and the
            // nutrition id.
            val ingredients = readIngredients(database, meta, foodsTable)
            if (ingredients.isNotEmpty()) {
                // More than one definition is treated as corrupt data and throws
                // IllegalStateException, which aborts the whole forEachFood loop.
                check(ingredients.size == 1) { "Expected list to have exactly 1 entry, instead it has size=${ingredients.size}, entries=$ingredients" }
                // The nutrition row is found by the definition's nutrition id; a null id turns
                // into the string "null" as the query argument.
                val nutritionFacts = database.query(
                    foodsTable.nutritionsTable,
                    null,
                    "_id=?",
                    arrayOf(ingredients[0].nutritionId.toString()),
                    null,
                    null,
                    null
                ).use { nutritionCursor ->
                    if (nutritionCursor.moveToNext()) {
                        Optional.of(nutritionFetcher(nutritionCursor))
                    } else {
                        Optional.absent<NutritionFacts>()
                    }
                }
                // Optional is only used to carry the cursor result out of use; absent becomes null
                // here.
                val nutrition = nutritionFacts.orNull()
                if (nutrition != null) {
                    SimpleFoodEntity(
                        meta,
                        ingredients[0],
                        nutrition
                    )
                } else {
                    Logger.warnFormatted(
                        FoodMigration::class.java,
                        "Skipping foodId=%s and nutritionId=%s as nutrition couldn't be found",
                        meta.id,
                        ingredients[0].nutritionId
                    )
                    null
                }
            } else {
                Logger.warnFormatted(
                    FoodMigration::class.java,
                    "Skipping foodId=%s as food_definition couldn't be found",
                    meta.id
                )
                null
            }
        }
    }

    /**
     * Returns every definition row whose food_id_fk equals the food's id, in cursor order; the
     * list is empty when there are none, and callers treat that as a missing definition.
     */
    fun readIngredients(
        database: SQLiteDatabase,
        meta: FoodMetaInfo,
        foodsTable: TableContext
    ): List<IngredientDefinition> =
        database.query(
            foodsTable.definitionsTable,
            null,
            "food_id_fk=?",
            arrayOf(meta.id),
            null,
            null,
            null
        ).use { definitionsCursor ->
            val definitions = ArrayList<IngredientDefinition>()
            // grams is required per row, while nutrition, ingredient and cooked grams may be null
            // depending on whether the row defines a simple or composite food.
            while (definitionsCursor.moveToNext()) {
                definitions.add(
                    IngredientDefinition(
                        h.getLong(definitionsCursor, "_id"),
                        h.getString(definitionsCursor, "food_id_fk"),
                        h.getUuidOrNull(definitionsCursor, "nutrient_id_fk"),
                        h.getStringOrNull(definitionsCursor, "ingredient_id_fk"),
                        h.getDouble(definitionsCursor, "grams"),
                        h.getDoubleOrNull(definitionsCursor, "cooked_grams")
                    )
                )
            }
            definitions
        }

    /**
     * Values of one nutrition row; the nutrition amounts are per 100 grams, matching the 100.0
     * base passed to the builder in buildFood.
     */
    class NutritionFacts(
        id: String,
        val calories: Double,
        val proteins: Double,
        val carbohydrates: Double,
        val fats: Double,
        val saturatedFats: Double?,
        val monounsaturatedFats: Double?,
        val polyunsaturatedFats: Double?,
        val transFats: Double?,
        val sugar: Double?,
        val fiber: Double?,
        val glycemicIndex: String?,
        val cholesterol: Double?,
        val sodium: Double?,
        val potassium: Double?,
        val water: Double?
    )

    /**
     * One row of consumptions_def, linking a consumption to a food with an amount in grams.
     */
    class ConsumptionDefinition(
        val id: Int,
        val consumptionIdFk: String,
        val foodIdFk: String,
        val grams: Double
    ) {
        override fun toString() =
            "ConsumptionDefinitionEntity(id=$id, consumptionIdFk='$consumptionIdFk', foodIdFk='$foodIdFk', grams=$grams)"
    }

    class RecipeDefinition(val id: String, val foodId: String, creation: Date)

    /**
     * One definition row: simple foods use nutritionId, composite foods use ingredientId.
     */
    class IngredientDefinition(
        val internalId: Long,
        val foodId: String,
        val nutritionId: UUID?,
        val ingredientId: String?,
        val grams: Double,
        val cookedGrams: Double?
    ) {
        override fun toString() =
            "Def(internalId=$internalId, foodId='$foodId', nutritionId=$nutritionId, ingredientId=$ingredientId, grams=$grams, cookedGrams=$cookedGrams)"
    }

    /**
     * Common columns of a legacy food row; origin and composite drive the branches in buildFood
     * and readFood.
     */
    class FoodMetaInfo(
        val id: String,
        val language: Language,
        val foodType: Int,
        val name: String,
        val origin: Int,
        val composite: Boolean,
        val favorite: Boolean,
        val remoteId: String?,
        val updated: Boolean
    ) {
        override fun toString() =
            "MetaInfo(id='$id', language=$language, foodType=$foodType, name='$name', origin=$origin, " +
                    "composite=$composite, favorite=$favorite, remoteId=$remoteId, updated=$updated)"
    }

    /**
     * A data class, so equal pairs compare equal, but addNameMapping still appends duplicates.
     */
    data class FoodIdAndOrigin(val foodId: String, val origin: Int)

    /**
     * Ingredients hold only those children that readFood could resolve.
     */
    class CompositeFoodEntity(
        val meta: FoodMetaInfo,
        val ingredients: List<FoodEntity>
    ) : FoodEntity {
        override val metaInfo
            get() = meta
        override val foodId: String
            get() = meta.id
    }

    /**
     * Pairs the row's meta info with its single definition and the nutrition values it references.
     */
    class SimpleFoodEntity(
        val meta: FoodMetaInfo,
        val definition: IngredientDefinition,
        val nutrition: NutritionFacts
    ) : FoodEntity {
        override val metaInfo
            get() = meta
        override val foodId: String
            get() = meta.id
    }

    /**
     * Sealed, so when-expressions over it in this file need no else branch.
     */
    sealed interface FoodEntity {
        val metaInfo: FoodMetaInfo
        val foodId: String
    }

    companion object {

        /**
         * All numeric arguments are positional Doubles, so swapping two of them would still
         * compile; their order must follow the NutritionFacts constructor.
         */
        private val nutritionFetcher: (Cursor) -> NutritionFacts = { cursor ->
            NutritionFacts(
                h.getString(cursor, "_id"),
                h.getDouble(cursor, "calories"),
                h.getDouble(cursor, "proteins"),
                h.getDouble(cursor, "carbohydrates"),
                h.getDouble(cursor, "fats"),
                h.getDoubleOrNull(cursor, "saturated_fats"),
                h.getDoubleOrNull(cursor, "monounsaturated_fats"),
                h.getDoubleOrNull(cursor, "polyunsaturated_fats"),
                h.getDoubleOrNull(cursor, "trans_fats"),
                h.getDoubleOrNull(cursor, "sugars"),
                h.getDoubleOrNull(cursor, "fibers"),
                h.getStringOrNull(cursor, "glycemic_index"),
                h.getDoubleOrNull(cursor, "cholesterol"),
                h.getDoubleOrNull(cursor, "sodium"),
                h.getDoubleOrNull(cursor, "potassium"),
                h.getDoubleOrNull(cursor, "water")
            )
        }

        // prefers the entry with origin 0, otherwise the first one
        private fun List<FoodIdAndOrigin>.pickFoodId(): String =
            (firstOrNull { it.origin == 0 } ?: get(0)).foodId

        /**
         * Builds the [Food] of [entity], remembers the name of the entity and the names
         * of the food's ingredients for the later food id lookup and saves the food.
         */
        fun FoodMigration.migrateFood(entity: FoodEntity, language: Language, namingOrigin: Boolean): Food? {
            // A food that buildFood rejects is neither mapped nor saved.
            val food = buildFood(language, entity, namingOrigin) ?: return null

            // add the direct mapping from the entity's name
            addNameMapping(
                entity.metaInfo.name.lowercase(),
                FoodIdAndOrigin(
                    food.id,
                    food.count
                )
            )

            // add the mappings of the ingredient foods
            for (component in food.facts.foods) {
                // Ingredient names are registered under their full name, so later consumption
                // lookups can reach foods that only appear as ingredients.
                val name = component.foodName.fullName.lowercase()
                addNameMapping(
                    name,
                    FoodIdAndOrigin(component.id, component.count)
                )
            }

            // The save happens after the mappings are added, so the name mappings exist even if
            // saving throws.
            foodRepository.save(food)
            return food
        }

        /**
         * Points each consumptions_def row of consumptionId at a master food id. It returns false
         * as soon as one food cannot be resolved, and rows updated before that point stay updated.
         * It throws NullPointerException when a referenced food row is not found.
         */
        fun FoodMigration.migrateConsumptionDefinitions(
            database: SQLiteDatabase,
            context: TableContext,
            consumption: RecipeDefinition,
            consumptionId: String,
            foodMasterId: String,
        ): Boolean {
            // Collects all definition rows of the consumption before any update, so the updates
            // below do not change the rows being read.
            val definitions = database.query(
                "consumptions_def",
                null,
                "consumption_id_fk=?",
                arrayOf(consumptionId),
                null,
                null,
                null
            ).use { definitionsCursor ->

                val anyList = ArrayList<ConsumptionDefinition>()
                while (definitionsCursor.moveToNext()) {
                    anyList.add(
                        ConsumptionDefinition(
                            h.getInt(definitionsCursor, "_id"),
                            h.getString(definitionsCursor, "consumption_id_fk"),
                            h.getString(definitionsCursor, "food_id_fk"),
                            h.getDouble(definitionsCursor, "grams")
                        )
                    )
                }
                anyList
            }
            // The shortcut needs exactly one row that references the recipe's own food; any other
            // case goes through name resolution below.
            if (definitions.size == 1 && definitions.first().foodIdFk == consumption.foodId) {
                // a single definition pointing at the consumption's food gets the given id directly
                ContentValues().also {
                    it.put("food_id_fk", foodMasterId)
                }
                    .let {
                        database.update(
                            "consumptions_def",
                            it,
                            "_id=?",
                            arrayOf(definitions.first().id.toString())
                        )
                    }
            } else {
                // The food ids are turned into an IN clause with one placeholder per id; the first
                // part of the pair is the placeholder text and the second part the bound values.
                val definitionFoodCopyMetaInfo = definitions.map { it.foodIdFk }
                    .let { PersistentRepository.formatWhereInClauseQuestionMarks(it) }
                    .let {
                        PersistentRepository.readAll(
                            database.query(
                                context.foodsTable,
                                null,
                                "_id IN (${it.first})",
                                it.second as Array<String>,
                                null,
                                null,
                                null
                            ),
                            FoodMapper()
                        )
                    }

                // Each definition is matched to its food row by id, and a food id referenced twice
                // matches the same row both times.
                for (definition in definitions) {
                    val innerCopyMetaInfo = definitionFoodCopyMetaInfo
                        .firstOrNull { it.id == definition.foodIdFk }
                    if (innerCopyMetaInfo != null) {
                        // Resolution goes by predefined id first and then by name, so the
                        // definition's food must already have been migrated under that name.
                        val foodId = findMasterFoodId(innerCopyMetaInfo)
                        if (foodId == null) {
                            // Stops at the first definition that cannot be resolved, and the
                            // remaining definitions are not processed.
                            return false
                        } else {
                            val contentValues = ContentValues().also {
                                it.put(
                                    "food_id_fk",
                                    foodId
                                )
                            }
                            database.update(
                                "consumptions_def",
                                contentValues,
                                "_id=?",
                                arrayOf(definition.id.toString())
                            )
                        }
                    } else {
                        Logger.warn(
                            FoodMigration::class,
                            "Couldn't find food copy metaInfo for definitionId=${definition.id} foodIdFk=${definition.foodIdFk}, " +
                                    "all definitions=$definitions, foodCopyMetaInfos=$definitionFoodCopyMetaInfo"
                        )
                        // Reached when a definition references a food id that is not present in
                        // the context's foods table.
                        throw NullPointerException(
                            "Couldn't find food copy metaInfo for definitionId=${definition.id} foodIdFk=${definition.foodIdFk}, " +
                                    "all definitions=$definitions, foodCopyMetaInfos=$definitionFoodCopyMetaInfo"
                        )
                    }
                }
            }

            // Reached only when every definition was updated, or the single-definition shortcut
            // ran.
            return true
        }
    }

    /**
     * Names the three per-language tables that are read together, plus the language that is
     * stamped on every Food built from them.
     */
    data class TableContext(
        val foodsTable: String,
        val definitionsTable: String,
        val nutritionsTable: String,
        val language: Language
    ) {
        override fun toString() =
            "TableContext(foods=$foodsTable, definitions=$definitionsTable, nutritions=$nutritionsTable, language=$language)"
    }
}
