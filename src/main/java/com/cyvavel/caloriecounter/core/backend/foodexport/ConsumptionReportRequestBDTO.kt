/*
 * Top-level body of the report request: the user name, the bounds of the date range and the
 * converted consumptions, each serialized under its b_2 name.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName as b_2

internal data class ConsumptionReportRequestBDTO(
    @b_2("userName")
    val userName: String,
    @b_2("from")
    val from: DateTime,
    @b_2("to")
    val to: DateTime,
    @b_2("consumptions")
    val consumptions: List<ConsumptionBDTO>
)
