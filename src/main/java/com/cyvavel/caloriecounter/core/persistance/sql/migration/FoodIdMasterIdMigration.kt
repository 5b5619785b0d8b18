/*
 * Moves predefined foods to master ids during an upgrade that crosses from version 47 or lower to
 * 48 or higher. A bundled JSON asset is parsed into a food id to master id and name map, and a
 * lowercase name index is built from it. The code then creates a FoodRepository over the diary
 * database and, in one transaction, migrates all foods and then each consumption food. A
 * preference flag is written only after the transaction ends. The applied field stops a repeat run
 * in the same process.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvavel.caloriecounter.core.persistance.sql.DatabaseProvider
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.io.InputStreamReader
import java.util.HashMap
import java.util.Locale
import app.internal.m_2

internal object FoodIdMasterIdMigration {

    var applied = false

    /**
     * Returns the boolean stored under this key in the default shared preferences, or false when
     * the key has never been written.
     */
    fun isPerformed(context: Context): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getBoolean("ddbm48_performed", false)
    }

    fun migrateFoodIds(
        context: Context,
        diaryDatabase: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // For example, 40 to 50 runs, while 48 to 50 or 30 to 45 return early. applied is set
        // before any work, so a failed run is not retried in this process.
        if (oldVersion > 47 || newVersion < 48 || applied) return
        applied = true

        val migration = FoodMigration(diaryDatabase)
        val foodIdToMasterIdAsJson = context.getAssets().open("databases/diary.db_upgrade_47-48_foodid_2_masterid.json")
        val language = LanguageSelector.loadLanguage(context)

        // The TypeToken keeps the generic map type for Gson, and use closes the reader, together
        // with the asset stream, once parsing ends.
        migration.predefinedFoodIdToMasterIdAndName = InputStreamReader(foodIdToMasterIdAsJson).use { reader ->
            Gson().fromJson(
                reader,
                TypeToken.get(
                    object : TypeToken<Map<String, MasterIdAndName48DTO>>() {}.type
                )
            ) as Map<String, MasterIdAndName48DTO>
        }
        migration.nameToFoodId = HashMap()
        try {
            for (entry in migration.predefinedFoodIdToMasterIdAndName.entries) {
                if (entry == null || entry.value == null || entry.key == null || entry.value.name == null) {
                    Logger.warn(FoodIdMasterIdMigration::class,
                        "Not sure why entry=" + entry + " as it is null, predefinedFoodIdToMasterIdAndNameCount=" + migration.predefinedFoodIdToMasterIdAndName.size)
                }
                // Names are lowercased with Locale.ROOT so the index does not depend on the device
                // locale; for example, "Apple" becomes "apple". Every predefined entry is
                // registered with origin 0.
                migration.addNameMapping(
                    entry.value.name.lowercase(Locale.ROOT),
                    FoodMigration.FoodIdAndOrigin(
                        entry.key,
                        0
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception raised while building the index is logged with the map size and
            // rethrown, so the upgrade fails instead of continuing with a partial index.
            Logger.error(FoodIdMasterIdMigration::class,
                "Not sure why this happens, predefinedFoodIdToMasterIdAndNameCount=" + migration.predefinedFoodIdToMasterIdAndName.size,
                e
            )
            throw e
        }

        // The repository reads and writes the same database object as the migration, through an
        // anonymous DatabaseProvider.
        migration.foodRepository = FoodRepository(
            FoodTables.TABLE_NAME_FOODS,
            object : DatabaseProvider { override val database = migration.diaryDatabase }
        )

        // migrate diary foods
        migration.diaryDatabase.beginTransaction()
        try {
            migration.migrateAllFoods(migration.diaryDatabase)
            val consumptionsDatabase = migration.diaryDatabase
            // Points the shared migration logic at the consumption food tables and carries the
            // loaded language.
            val tableContext = FoodMigration.TableContext(
                "consumption_foods",
                "consumption_food_def",
                "consumption_food_nutrients",
                language
            )
            val dateFormat = m_2.c("yyyy-MM-dd HH:mm:ss")
            // A new MigrateConsumptionsCallback is built for each consumption food, sharing the
            // migration, database, table context and date format.
            migration.forEachFood(consumptionsDatabase, tableContext) { consumption ->
                MigrateConsumptionsCallback(migration, language, consumptionsDatabase, context, tableContext, dateFormat).invoke(consumption)
            }
            migration.diaryDatabase.setTransactionSuccessful()
        } finally {
            migration.diaryDatabase.endTransaction()
        }

        // Reached only when the transaction block did not throw. apply() stores the flag
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("DiaryDbMigration48Fix_preference", true)
            .apply()
    }
}
