/*
 * Appends each received batch of food remote ids to the shared list supplied at construction.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

internal class MigrateDeletedRecordsFoodRemoteIdsCallback(
    private val allFoodRemoteIds: ArrayList<String>
) : (MutableList<String>) -> Unit {

    override fun invoke(remoteIds: MutableList<String>) {
        allFoodRemoteIds += remoteIds
    }

}
