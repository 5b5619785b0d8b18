/*
 * Labels a date as yesterday, today or tomorrow using string resources, relative to the current
 * day in the default time zone, and otherwise formats it as day and month name. The formatter, the
 * one-day period and the labels are built once in the constructor and reused on every call.
 */
package app.init

import com.cyvavel.caloriecounter.R
import android.content.Context
import app.format.DateLabeler
import com.cyvavel.caloriecounter.core.utils.endOfDay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Interval
import org.joda.time.ReadablePeriod

// Fields are typed Any (R8 shared the class with a library provider); formatDate casts them.
class RelativeDateFormatter : DateLabeler {
    @JvmField
    val dateFormat: Any
    @JvmField
    val dayPeriod: Any
    @JvmField
    val todayLabel: Any
    @JvmField
    val yesterdayLabel: Any
    @JvmField
    val tomorrowLabel: Any

    constructor(context: Context) {
        this.dateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())
        this.dayPeriod = Days.days(1)
        this.todayLabel = context.getString(R.string.today)
        this.yesterdayLabel = context.getString(R.string.yesterday)
        this.tomorrowLabel = context.getString(R.string.tomorrow)
    }

    override fun formatDate(date: Date): String {
        val dateTime = DateTime(date)
        // Each call recomputes the start of today, so labels follow the clock across day changes.
        val startOfToday = DateTime().withTimeAtStartOfDay()
        // Joda intervals include their start instant and exclude their end instant.
        val today = Interval(startOfToday, startOfToday.endOfDay())
        val yesterday = Interval(startOfToday.minusDays(1), startOfToday.minusDays(1).endOfDay())
        val tomorrow = Interval(startOfToday.plusDays(1), startOfToday.plusDays(1).endOfDay())
        var str = ""
        if (yesterday.contains(dateTime)) {
            str = this.yesterdayLabel as String
        } else if (today.contains(dateTime)) {
            str = this.todayLabel as String
        } else {
            if (tomorrow.contains(dateTime)) {
                str = this.tomorrowLabel as String
            } else {
                // Dates outside the three days land here; a date two days back prints as a
                // two-digit day and the localized full month name, with no year.
                str = (this.dateFormat as SimpleDateFormat).format(date)
            }
        }
        return str
    }

    override fun period(): ReadablePeriod {
        return this.dayPeriod as Days
    }
}
