/*
 * Gson-mapped pair of a master id and a name, read from JSON keys masterId and name.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import com.google.gson.annotations.SerializedName

data class MasterIdAndName48DTO(
    @SerializedName("masterId") val masterId: String,
    @SerializedName("name") val name: String
) {
    override fun toString() = "MasterIdAndName48(masterId='$masterId', name='$name')"
}
