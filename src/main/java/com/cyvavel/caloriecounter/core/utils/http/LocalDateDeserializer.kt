package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.time.LocalDate

class LocalDateDeserializer : JsonDeserializer {
    override fun a(json: JsonElement?): Any {
        // A null or non-primitive element throws. Only yyyy-MM-dd parses.
        val formatted = json!!.asString
        return LocalDate.parse(formatted, DateFormats.dateFormatter)
    }
}
