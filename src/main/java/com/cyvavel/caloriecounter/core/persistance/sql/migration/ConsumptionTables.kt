package com.cyvavel.caloriecounter.core.persistance.sql.migration

/**
 * Names of the consumption food tables.
 */
internal object ConsumptionTables {
    /**
     * Same names as MigrationContext.consumptionTables, kept in step by hand.
     */
    val consumptionTables: MigrationFoodTable14 =
        MigrationFoodTable14("consumption_foods", "consumption_food_nutrients", "consumption_food_def")
}
