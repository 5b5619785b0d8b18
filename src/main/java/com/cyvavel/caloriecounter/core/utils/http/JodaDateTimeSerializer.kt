/*
 * Writes a Joda DateTime as a JSON string in the seconds-precision pattern with a colon offset, so
 * any milliseconds are dropped on output.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type
import com.google.gson.JsonSerializer
import org.joda.time.DateTime

class JodaDateTimeSerializer : JsonSerializer<DateTime> {
    override fun serialize(src: DateTime?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonPrimitive {
        return JsonPrimitive(DateFormats.jodaFormatter.print(src as DateTime))
    }
}
