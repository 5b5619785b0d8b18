/*
 * Writes a ZonedDateTime as a JSON string through DateFormats.formatZonedDateTime, at seconds
 * precision with an offset such as +02:00, so fractional seconds are dropped.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type
import com.google.gson.JsonSerializer
import java.time.ZonedDateTime

class ZonedDateTimeSerializer : JsonSerializer<ZonedDateTime> {
    override fun serialize(src: ZonedDateTime?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonPrimitive {
        return JsonPrimitive(DateFormats.formatZonedDateTime(src as ZonedDateTime))
    }
}
