package com.cyvavel.caloriecounter.core.macronutrition

import java.util.Calendar
import java.util.Date

/**
 * The meal a consumption belongs to; [code] is the value stored in consumptions.consumption_type.
 */
enum class ConsumptionType(val code: Int) {
    BREAKFAST(1),
    LUNCH(2),
    DINNER(3),
    SNACK(4);

    companion object ConsumptionTypeFactory {
        @JvmStatic
        fun fromCode(code: Int): ConsumptionType = entries.first { it.code == code }

        /**
         * The meal usually eaten at the time of day of [date]: breakfast until 11:00, lunch until
         * 16:00, dinner until 22:00, a snack otherwise.
         */
        @JvmStatic
        fun getTypeForDate(date: Date): ConsumptionType {
            val hour = Calendar.getInstance().apply { time = date }.get(Calendar.HOUR_OF_DAY)
            return when (hour) {
                in 4..10 -> BREAKFAST
                in 11..15 -> LUNCH
                in 16..21 -> DINNER
                else -> SNACK
            }
        }
    }
}
