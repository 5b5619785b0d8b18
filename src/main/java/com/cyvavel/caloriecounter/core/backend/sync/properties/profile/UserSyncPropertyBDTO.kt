/*
 * Carries the user's profile for sync: birth date, body measurements, gender, activity level,
 * tempo and update time. Weight, height and desired weight are stored as private Double fields for
 * JSON and are read only through accessors that return Float.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.profile

import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

class UserSyncPropertyBDTO(@field:b_2("birthDate") val birthDate: ZonedDateTime,
                           @field:b_2("weight") private val weight: Double,
                           @field:b_2("height") private val height: Double,
                           @field:b_2("desiredWeight") private val desiredWeight: Double,
                           @field:b_2("gender") val gender: String,
                           @field:b_2("activityLevel") val activityLevel: Int,
                           @field:b_2("tempo") val tempo: Int,
                           @field:b_2("updatedOn") override var updatedOn: ZonedDateTime?) : SyncablePropertyBDTO {

    /**
     * Narrowing to Float can lose precision; for example, 72.123456789 becomes about 72.12346.
     */
    fun weight(): Float {
        return weight.toFloat()
    }

    fun height(): Float {
        return height.toFloat()
    }

    fun desiredWeight(): Float {
        return desiredWeight.toFloat()
    }
}
