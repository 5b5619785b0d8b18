/*
 * Migrates each FoodEntity it receives using the language from the table context, ignoring the
 * result.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodMigration.Companion.migrateFood

internal class MigrateFoodsCallback(
    private val foodMigration: FoodMigration,
    private val tableContext: FoodMigration.TableContext,
) : (FoodMigration.FoodEntity) -> Unit {

    override fun invoke(foodEntity: FoodMigration.FoodEntity) {
        // Passes false here, where MigrateConsumptionsCallback passes true for the same parameter.
        foodMigration.migrateFood(foodEntity, tableContext.language, false)
    }

}
