package com.cyvavel.caloriecounter.core.persistance.sql.migration

/**
 * The identity columns of a foods row (_id, master_id, remote_id, updated) read by the repair steps.
 */
internal data class FoodMetaInfoEntry(
    val id: String,
    val masterId: String,
    val remoteId: String?,
    val updated: Boolean
)
