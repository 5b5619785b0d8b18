/*
 * Declares how weights are saved and looked up by date, with Optional results for lookups that may
 * find no record.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.weight

import com.google.common.base.Optional
import org.joda.time.DateTime

interface WeightRepository {
    fun saveWeight(weight : Float, date: DateTime)
    fun getPreviousWeight(date: DateTime) : Optional<WeightRecord>
    fun getNextWeight(date: DateTime) : Optional<WeightRecord>
    fun getWeightsBetween(from: DateTime, to : DateTime) : WeightList
    fun getWeightOnDay(day : DateTime) : Optional<WeightRecord>
}
