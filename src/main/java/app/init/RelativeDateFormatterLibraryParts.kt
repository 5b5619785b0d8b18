// Library internals (the Firebase datatransport runtime provider: a second constructor that fills
// the fields with clocks and factories, and get() that builds an EventRuntime from them) that R8
// merged into RelativeDateFormatter; nothing in the app calls them and their types do not exist
// here, so this file stays out of the build.
package app.init

import app.clock.Clock
import app.clock.MonotonicClock
import app.clock.WallClock
import app.inject.Provider
import app.scheduling.InitializerFactory
import app.scheduling.Scheduler
import app.scheduling.SchedulerFactory
import app.upload.Uploader
import app.upload.UploaderFactory
import app.upload.WorkInitializer

object RelativeDateFormatterLibraryParts {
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
