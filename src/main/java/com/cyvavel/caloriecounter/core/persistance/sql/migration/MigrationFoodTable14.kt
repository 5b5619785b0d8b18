package com.cyvavel.caloriecounter.core.persistance.sql.migration

/**
 * Names of a set of food tables: foods, nutrients and definitions.
 */
internal data class MigrationFoodTable14(val foods: String, val nutrients: String, val definitions: String) {
    companion object {
        /**
         * English food table names, in the order foods, nutrients, definitions.
         */
        val EN_TABLES =
            MigrationFoodTable14("foods_en", "food_nutrients_en", "food_def_en")
    }
}
