/*
 * Holds one water intake in the shape exchanged during sync, with Gson field names fixed by the
 * SerializedName annotations (imported as b_2), and builds itself from a stored WaterIntake.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.water

import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import annotations.PrimaryKey
import waterintake.WaterIntake
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import com.google.gson.annotations.SerializedName as b_2

class WaterIntakeSyncBDTO(

    @PrimaryKey
    var internalId: Int,

    @b_2("count")
    val count: Int,

    @b_2("size")
    val size: Double,

    @b_2("date")
    val date: ZonedDateTime,

    @b_2("remoteId")
    override var remoteId: String?,

    @b_2("deleted")
    override var deleted: Boolean = false,

    @b_2("updatedOn")
    override var updatedOn: ZonedDateTime? = null

):
    SyncableResourceBDTO{
        companion object {

            /**
             * Converts the stored Joda timestamp to a ZonedDateTime in the system default zone. id
             * and date are asserted non-null, so an intake without them throws
             * NullPointerException. deleted and updatedOn keep their defaults of false and null.
             */
            fun fromIntake(intake: WaterIntake): WaterIntakeSyncBDTO {
                return WaterIntakeSyncBDTO(
                    internalId = intake.id!!,
                    size = intake.size.volume(),
                    date = ZonedDateTime.ofInstant(
                        Instant.ofEpochMilli(intake.date!!.millis),
                        ZoneId.systemDefault()
                    ),
                    count = intake.intake,
                    remoteId = intake.remoteId
                )
            }
    }
}
