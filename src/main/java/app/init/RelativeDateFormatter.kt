package app.init

import android.content.Context
import app.clock.Clock
import app.clock.MonotonicClock
import app.clock.WallClock
import app.format.DateLabeler
import app.inject.Provider
import app.scheduling.InitializerFactory
import app.scheduling.Scheduler
import app.scheduling.SchedulerFactory
import app.upload.Uploader
import app.upload.UploaderFactory
import app.upload.WorkInitializer
import com.cyvavel.caloriecounter.core.utils.endOfDay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Interval
import org.joda.time.ReadablePeriod

// Each field holds either a date-labelling value (context constructor)
// or a dependency provider read by get() (factory constructor).
class RelativeDateFormatter : Provider<Any>, DateLabeler {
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

    /**
     * Label mode: get() throws ClassCastException because these fields are not Providers.
     */
    constructor(context: Context) {
        // Pattern "dd MMMM" gives e.g. "07 March" in English; the locale is fixed at construction.
        this.dateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())
        this.dayPeriod = Days.days(1)
        this.todayLabel = context.getString(2131886654)
        this.yesterdayLabel = context.getString(2131886706)
        this.tomorrowLabel = context.getString(2131886655)
    }

    /**
     * Provider mode: formatDate and period throw ClassCastException because the fields hold clocks
     * and factories.
     */
    constructor(schedulerFactory: SchedulerFactory, uploaderFactory: UploaderFactory, initializerFactory: InitializerFactory) {
        this.dateFormat = WallClock.Holder.INSTANCE
        this.dayPeriod = MonotonicClock.Holder.INSTANCE
        this.todayLabel = schedulerFactory
        this.yesterdayLabel = uploaderFactory
        this.tomorrowLabel = initializerFactory
    }

    override fun formatDate(date: Date): String {
        val dateTime = DateTime(date)
        // Day boundaries use the default time zone at the time of the call.
        val startOfToday = DateTime().withTimeAtStartOfDay()
        val today = Interval(startOfToday, startOfToday.endOfDay())
        val yesterday = Interval(startOfToday.minusDays(1), startOfToday.minusDays(1).endOfDay())
        val tomorrow = Interval(startOfToday.plusDays(1), startOfToday.plusDays(1).endOfDay())
        var str = ""
        // A date at 09:00 yesterday gets yesterdayLabel; a date two days ago falls through to the
        // "dd MMMM" format.
        if (yesterday.contains(dateTime)) {
            str = this.yesterdayLabel as String
        } else if (today.contains(dateTime)) {
            str = this.todayLabel as String
        } else {
            if (tomorrow.contains(dateTime)) {
                str = this.tomorrowLabel as String
            } else {
                str = (this.dateFormat as SimpleDateFormat).format(date)
            }
        }
        return str
    }

    override fun period(): ReadablePeriod {
        // Always one day in label mode.
        return this.dayPeriod as Days
    }

    override fun get(): Any {
        // The fields map in order: dateFormat and dayPeriod hold the two clocks, and the three
        // labels hold the factories. A new EventRuntime is built on every call.
        val wallClock = (this.dateFormat as Provider<*>).get() as Clock
        val monotonicClock = (this.dayPeriod as Provider<*>).get() as Clock
        val scheduler = (this.todayLabel as Provider<*>).get() as Scheduler
        val uploader = (this.yesterdayLabel as Provider<*>).get() as Uploader
        val initializer = (this.tomorrowLabel as Provider<*>).get() as WorkInitializer
        return EventRuntime(wallClock, monotonicClock, scheduler, uploader, initializer)
    }
}
