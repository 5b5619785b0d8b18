/*
 * Appends each received batch of ConsumptionIds to the shared list supplied at construction,
 * preserving call order.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

internal class CleanUpCorruptedConsumptionRecordsCallback(
    private val allConsumptionIds: ArrayList<ConsumptionIds>
) : (MutableList<ConsumptionIds>) -> Unit {

    override fun invoke(foodForeignKeys: MutableList<ConsumptionIds>) {
        allConsumptionIds += foodForeignKeys
    }

}
