/*
 * Writes a LocalDate as a JSON string in the same year-month-day pattern the matching deserializer
 * reads, so values round-trip unchanged.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type
import com.google.gson.JsonSerializer
import java.time.LocalDate

class LocalDateSerializer : JsonSerializer<LocalDate> {
    override fun serialize(src: LocalDate?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonPrimitive {
        return JsonPrimitive(DateFormats.dateFormatter.format(src as LocalDate))
    }
}
