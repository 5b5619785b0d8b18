package com.cyvavel.caloriecounter.core.persistance.sql.consumption

/**
 * Columns of the consumptions table read into a ConsumptionMetaInfoEntity.
 */
object ConsumptionColumns {
    @JvmField
    val columns = arrayOf("_id", "food_id_fk", "consumed_on", "consumption_type", "remote_id", "updated")
}

/**
 * Columns of the consumptions_def table read into a ConsumptionDefinitionEntity.
 */
object ConsumptionDefinitionColumns {
    @JvmField
    val columns = arrayOf("_id", "consumption_id_fk", "food_id_fk", "grams")
}
