/*
 * Parses a JSON string in year-month-day form into a LocalDate. Any other shape makes
 * LocalDate.parse throw DateTimeParseException, which propagates to the Gson caller.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.time.LocalDate

class LocalDateDeserializer : JsonDeserializer<LocalDate> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocalDate {
        val formatted = json!!.asString
        return LocalDate.parse(formatted, DateFormats.dateFormatter)
    }
}
