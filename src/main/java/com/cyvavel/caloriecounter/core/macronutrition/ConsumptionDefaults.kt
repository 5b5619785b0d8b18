/*
 * Shared defaults for a new consumption: the time the single instance was first created and the
 * meal type ConsumptionType picks for that moment. Every call to defaults() returns that same
 * instance, so the timestamp is not refreshed.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import java.util.Date

class ConsumptionDefaults private constructor() {

    var timestamp : Long
    var defaultType : ConsumptionType
    
    init{
        timestamp = System.currentTimeMillis()
        val date = Date(timestamp)
        defaultType = ConsumptionType.getTypeForDate(date)
    }
    
    object EmptyHolder {
        val DEFAULT = ConsumptionDefaults()
    }

    companion object {
        fun defaults() : ConsumptionDefaults {
            return EmptyHolder.DEFAULT
        }
    }
}
