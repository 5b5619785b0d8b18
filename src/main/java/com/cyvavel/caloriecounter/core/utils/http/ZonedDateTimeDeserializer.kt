/*
 * Parses a JSON string into a ZonedDateTime, trying the seconds pattern before the milliseconds
 * pattern and rethrowing the last DateTimeParseException if neither fits. ZonedDateTime.parse
 * needs the whole text to match, so ":30+02:00" takes the first formatter and ":30.250+02:00" the
 * second.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException

class ZonedDateTimeDeserializer : JsonDeserializer<ZonedDateTime> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ZonedDateTime {
        val formatted = json!!.asString
        var lastError: DateTimeParseException? = null
        for (formatter in listOf(DateFormats.javaFormatter, DateFormats.javaFormatterMillis)) {
            try {
                return ZonedDateTime.parse(formatted, formatter)
            } catch (e: DateTimeParseException) {
                lastError = e
            }
        }
        throw lastError!!
    }
}
