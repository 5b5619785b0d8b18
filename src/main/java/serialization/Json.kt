/*
 * Holds the one Gson instance and the JSON media type used to encode and decode backend messages.
 * Kotlin builds the Gson the first time the object is touched.
 */
package serialization

import com.cyvavel.caloriecounter.core.utils.http.TypeAdapters
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import org.joda.time.DateTime
import java.time.LocalDate
import java.time.ZonedDateTime

/** The JSON codec of the backend protocol: Gson with the app's date adapters. */
object Json {
    /**
     * Each date type gets one serializer and one deserializer from TypeAdapters, so these types
     * are written and read through them and not through Gson's field-by-field reflection.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalDate::class.java, TypeAdapters.localDateSerializer)
        .registerTypeAdapter(LocalDate::class.java, TypeAdapters.localDateDeserializer)
        .registerTypeAdapter(ZonedDateTime::class.java, TypeAdapters.zonedDateTimeSerializer)
        .registerTypeAdapter(ZonedDateTime::class.java, TypeAdapters.zonedDateTimeDeserializer)
        .registerTypeAdapter(DateTime::class.java, TypeAdapters.jodaDateTimeSerializer)
        .registerTypeAdapter(DateTime::class.java, TypeAdapters.jodaDateTimeDeserializer)
        .create()

    val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
}
