/*
 * Carries one weight entry in the Gson-serialized sync shape, keyed locally by the @PrimaryKey
 * internalId, which is mutable and gets reassigned by the adapter's replaceAll; deleted and
 * updatedOn default to false and null.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.weight

import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import annotations.PrimaryKey
import java.time.ZonedDateTime
import com.google.gson.annotations.SerializedName as b_2

class WeightHistorySyncBDTO(

    @PrimaryKey
    var internalId: Int,

    @b_2("weight")
    val weight: Float,

    @b_2("date")
    val date: ZonedDateTime,

    @b_2("remoteId")
    override var remoteId: String?,

    @b_2("deleted")
    override var deleted: Boolean = false,

    @b_2("updatedOn")
    override var updatedOn: ZonedDateTime? = null

): SyncableResourceBDTO {
    companion object{

    }
}
