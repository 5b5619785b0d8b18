/*
 * Appends each received batch of consumption remote ids to the shared list supplied at
 * construction.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

internal class MigrateDeletedRecordsRemoteIdsCallback(
    private val allConsumptionRemoteIds: ArrayList<String>
) : (MutableList<String>) -> Unit {

    override fun invoke(remoteIds: MutableList<String>) {
        allConsumptionRemoteIds += remoteIds
    }

}
