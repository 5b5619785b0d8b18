package com.cyvavel.caloriecounter.core.persistance.sql.food

/**
 * Projections of the food tables: the columns FoodRepository's mappers read back.
 */
object FoodColumns {
    object Definitions {
        /** food_def columns read by FoodDefinitionMapper. */
        @JvmField
        val ALL = arrayOf("_id", "food_master_id_fk", "nutrient_id_fk", "ingredient_master_id_fk", "grams", "cooked_grams")

        object MetaInfo {
            /** foods columns read into a FoodMetaInfoEntity. */
            @JvmField
            val ALL = arrayOf("_id", "master_id", "lang", "food_type", "name", "origin", "composite", "favorite",
                "remote_id", "updated", "deleted")
        }
    }

    object Nutrition {
        /** food_nutrients columns read by FoodFactsMapper. */
        @JvmField
        val ALL = arrayOf("calories", "carbohydrates", "proteins", "fats", "sugars", "fibers", "glycemic_index",
            "monounsaturated_fats", "polyunsaturated_fats", "saturated_fats", "trans_fats",
            "cholesterol", "sodium", "water", "potassium")
    }
}
