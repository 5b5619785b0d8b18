package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.time.ZonedDateTime

class ZonedDateTimeSerializer : JsonSerializer {
    /**
     * Only whole seconds are written, and any fraction is dropped.
     */
    override fun a(src: Any?): JsonPrimitive {
        return JsonPrimitive(DateFormats.formatZonedDateTime(src as ZonedDateTime))
    }
}
