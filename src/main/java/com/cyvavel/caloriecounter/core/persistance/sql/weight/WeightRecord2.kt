/*
 * Holds one weigh-in: local row id, optional sync id, weight and date.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.weight

import org.joda.time.DateTime

class WeightRecord(val id : Int, val remoteId: String?, @JvmField val weight : Float, @JvmField val date: DateTime)
