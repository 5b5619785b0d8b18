package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.time.LocalDate

class LocalDateSerializer : JsonSerializer {
    /**
     * A null or non-LocalDate src throws. The output is yyyy-MM-dd.
     */
    override fun a(src: Any?): JsonPrimitive {
        return JsonPrimitive(DateFormats.dateFormatter.format(src as LocalDate))
    }
}
