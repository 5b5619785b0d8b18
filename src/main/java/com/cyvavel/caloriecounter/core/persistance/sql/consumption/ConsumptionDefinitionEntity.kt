/*
 * Ties a consumption id to a food id with a gram amount; the row id may be null.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.consumption

data class ConsumptionDefinitionEntity(val id: Long?,
                                       val consumptionId: String,
                                       val foodId: String,
                                       val grams: Double)
