/*
 * Carries one consumption's metadata: its food id, when it was consumed, an integer type code, an
 * optional remote id and an updated flag.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.consumption

import java.util.Date

data class ConsumptionMetaInfoEntity(val id: String,
                                     val foodId: String,
                                     val consumedOn: Date,
                                     val consumptionType: Int,
                                     val remoteId: String?,
                                     val isUpdated: Boolean)
