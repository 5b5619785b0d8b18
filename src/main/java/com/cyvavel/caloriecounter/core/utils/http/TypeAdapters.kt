/*
 * Keeps one shared instance of each serializer and deserializer for LocalDate, ZonedDateTime and
 * Joda DateTime. The adapters hold no state, so a single instance can be reused freely.
 */
package com.cyvavel.caloriecounter.core.utils.http

object TypeAdapters {
    val localDateSerializer: LocalDateSerializer = LocalDateSerializer()
    val localDateDeserializer: LocalDateDeserializer = LocalDateDeserializer()

    val zonedDateTimeSerializer: ZonedDateTimeSerializer = ZonedDateTimeSerializer()
    val zonedDateTimeDeserializer: ZonedDateTimeDeserializer = ZonedDateTimeDeserializer()

    val jodaDateTimeSerializer: JodaDateTimeSerializer = JodaDateTimeSerializer()
    val jodaDateTimeDeserializer: JodaDateTimeDeserializer = JodaDateTimeDeserializer()
}
