/*
 * Holds a consumption row's `_id` and `food_id_fk` values, as ConsumptionIdMapper reads them.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

internal data class ConsumptionIds(
    val internalId: String,
    val foodId: String
)
