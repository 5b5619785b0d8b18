package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import org.joda.time.DateTime

class JodaDateTimeSerializer : JsonSerializer {
    /**
     * Writes whole seconds with a colon offset, and milliseconds are dropped.
     */
    override fun a(src: Any?): JsonPrimitive {
        return JsonPrimitive(DateFormats.jodaFormatter.print(src as DateTime))
    }
}
