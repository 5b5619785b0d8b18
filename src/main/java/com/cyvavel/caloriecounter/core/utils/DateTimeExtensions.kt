/*
 * Converts between Joda DateTime, java.util.Date and java.time types. Each zoned conversion goes
 * through an epoch-millisecond Instant and uses the device's default zone, not the Joda value's
 * zone.
 */
package com.cyvavel.caloriecounter.core.utils

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import org.joda.time.DateTime

/**
 * Sets the millis-of-day field to its maximum, which is 23:59:59.999 on the same day in the
 * DateTime's own zone.
 */
fun DateTime.endOfDay(): DateTime = this.millisOfDay().withMaximumValue()

fun ZonedDateTime.zonedDateTimeToEpochMillis(): Long{
    return this.toInstant().toEpochMilli();
}

fun DateTime.jodaToInstant(): Instant {
    return Instant.ofEpochMilli(this.millis);
}

fun Date.dateToZonedDateTime(): ZonedDateTime {
    return ZonedDateTime.ofInstant(this.toInstant(), ZoneId.systemDefault())
}

fun DateTime.jodaToZonedDateTime(): ZonedDateTime {
    return ZonedDateTime.ofInstant(jodaToInstant(), ZoneId.systemDefault())
}
