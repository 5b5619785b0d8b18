/*
 * Shared timestamp and date patterns for the JSON adapters, in Joda and java.time forms, each with
 * and without milliseconds. Formatters of both libraries are immutable, so single instances serve
 * all threads.
 */
package com.cyvavel.caloriecounter.core.utils.http

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormat

object DateFormats {
    val jodaFormatter: org.joda.time.format.DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
    val jodaFormatterMillis: org.joda.time.format.DateTimeFormatter =
        DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ")

    /**
     * ZZZZZ prints the offset with a colon, such as +02:00, and prints Z for a zero offset.
     */
    val javaFormatterMillis: DateTimeFormatter =
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
    val javaFormatter: DateTimeFormatter =
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
    val dateFormatter: DateTimeFormatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd")

    fun formatZonedDateTime(time: ZonedDateTime): String {
        return javaFormatter.format(time)
    }
}
