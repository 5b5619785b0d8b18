/*
 * Parses a JSON string into a Joda DateTime by trying the seconds pattern first and the
 * milliseconds pattern second. For example, a value ending in ":30.250+02:00" fails the first and
 * parses with the second. If both fail, the second formatter's error is rethrown.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.joda.time.DateTime

class JodaDateTimeDeserializer : JsonDeserializer<DateTime> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DateTime {
        val formatted = json!!.asString
        var lastError: IllegalArgumentException? = null
        for (formatter in listOf(DateFormats.jodaFormatter, DateFormats.jodaFormatterMillis)) {
            try {
                return formatter.parseDateTime(formatted)
            } catch (e: IllegalArgumentException) {
                lastError = e
            }
        }
        throw lastError!!
    }
}
