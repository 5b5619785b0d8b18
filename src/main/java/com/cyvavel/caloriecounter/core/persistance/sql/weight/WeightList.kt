/*
 * Wraps a copy of the given weight records for iteration and for checking whether a day has an
 * entry.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.weight

import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import org.joda.time.DateTime

class WeightList(records: ArrayList<WeightRecord>) : Iterable<WeightRecord> {

    val recordSequence = ArrayList(records)

    override fun iterator(): Iterator<WeightRecord> = recordSequence.iterator()

    fun hasWeightOn(time : DateTime?): Boolean {
        // time must not be null, because the !! throws otherwise.
        return recordSequence.any { TimeAndRoundingUtils.isSameDay(it.date, time!!) }
    }
}
