/*
 * Offers calendar-day comparison, a localized "time since last backup" formatter and rounding for
 * display values. formatElapsedTime picks a unit from the total elapsed seconds, then fills plural
 * string resources from a Joda Period. roundToSignificant keeps two decimals above 1 and otherwise
 * scales by a power of ten before rounding.
 */
package com.cyvavel.caloriecounter.core.utils

import android.content.Context
import com.cyvavel.caloriecounter.R
import java.util.Date
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.Months
import org.joda.time.Period
import org.joda.time.Seconds

object TimeAndRoundingUtils {
    fun isSameDate(first: Date, otherDate: Date): Boolean {
        return isSameDay(DateTime(first), DateTime(otherDate))
    }
    
    /**
     * Compares the calendar fields in each DateTime's own zone and ignores time of day.
     */
    fun isSameDay(first: DateTime, second: DateTime): Boolean {
        return first.dayOfMonth == second.dayOfMonth &&
                first.monthOfYear == second.monthOfYear &&
                first.year == second.year
    }
    
    fun formatElapsedTime(context: Context, epochMillis: Long): String {
        val resources = context.resources
        val minuteInSeconds = 60
        val hourInSeconds = minuteInSeconds * 60
        val dayInSeconds = hourInSeconds * 24
        val weekInSeconds = dayInSeconds * 7
        // A month counts as 28 days here, and only for choosing the unit.
        val monthInSeconds = weekInSeconds * 4
        
        // Zero or a negative value means no backup time was recorded.
        if (epochMillis <= 0) {
            return resources.getString(R.string.backup_never)
        }
        val then = DateTime(epochMillis)
        val now = DateTime()
        val secondsAgo: Int = Seconds.secondsBetween(then, now).seconds
        val elapsedPeriod = Period(then, now)
        // Total seconds pick the unit. Counts come from Period's split fields, months from whole
        // months between, and also choose the plural form.
        if (secondsAgo <= minuteInSeconds) {
            return resources.getQuantityString(
                R.plurals.backup_last_backup_seconds_ago,
                elapsedPeriod.seconds,
                elapsedPeriod.seconds
            )
        } else if (secondsAgo <= hourInSeconds) {
            // For example, 90 seconds ago exceeds 60 but is under 3600, so Period gives 1 minute
            // and 30 seconds.
            return resources.getQuantityString(
                R.plurals.backup_last_backup_minutes_and_seconds_ago, elapsedPeriod.minutes,
                elapsedPeriod.minutes, elapsedPeriod.seconds
            )
        } else if (secondsAgo <= dayInSeconds) {
            return resources.getQuantityString(
                R.plurals.backup_last_backup_hours_and_minutes_ago, elapsedPeriod.hours,
                elapsedPeriod.hours, elapsedPeriod.minutes
            )
        } else if (secondsAgo <= weekInSeconds) {
            return resources.getQuantityString(
                R.plurals.backup_last_backup_days_and_hours_ago, elapsedPeriod.days,
                elapsedPeriod.days, elapsedPeriod.hours
            )
        } else if (secondsAgo <= monthInSeconds) {
            // The weeks field excludes leftover days, so 10 days ago shows 1 week.
            return resources.getQuantityString(
                R.plurals.backup_last_backup_weeks_ago, elapsedPeriod.weeks,
                elapsedPeriod.weeks
            )
        } else {
            // Past 28 days, the calendar months between can still be 0. A 29-day gap inside a
            // 31-day month is one case, so the count is raised to 1.
            val monthsAgo = Months.monthsBetween(then, now).months.coerceAtLeast(1)
            return resources.getQuantityString(
                R.plurals.backup_last_backup_months_ago, monthsAgo,
                monthsAgo
            )
        }
    }
    
    private val roundingFactors = intArrayOf(1000000000, 1000000, 10000, 1000)
    fun roundToSignificant(number: Double?): Double? {
        if (number == null) {
            return null;
        }
        
        if (number == 0.0) {
            return 0.0;
        }
        
        // For example, 3.14159 becomes 314.159, rounds to 314 and returns 3.14.
        if (number > 1.0) {
            // Round numbers to 2 decimals
            return (number * 100).roundToInt() / 100.0;
        }
        
        // Pick the first factor that scales the number into [1, 999]; falls back to the first factor
        var indexUsed = 0
        // For example, 0.0123 fails at 1e9 and 1e6, then gives 123 at 1e4 and returns 0.0123.
        // Negative values and exactly 1.0 match no factor and use 1e9.
        for (i in roundingFactors.indices) {
            val tempRoundedNumber = number * roundingFactors[i]
            if (tempRoundedNumber >= 1.0 && tempRoundedNumber <= 999.0) {
                indexUsed = i
                break
            }
        }
        val intermediate: Double = number * roundingFactors[indexUsed]
        // NaN fails every comparison above, so it reaches this point with the fallback factor.
        if (intermediate.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        return (Math.round(intermediate) / roundingFactors[indexUsed].toDouble())
    }
    
}

/**
 * Null passes straight through as null.
 */
fun Double?.roundToSignificant() = TimeAndRoundingUtils.roundToSignificant(this)
