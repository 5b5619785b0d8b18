/*
 * Reads the clock offset Firebase publishes under .info/serverTimeOffset and adds it to local time
 * to estimate current server time in the device's zone.
 */
package com.cyvavel.caloriecounter.core.persistance.firebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.cyvavel.caloriecounter.core.backend.sync.ServerClock
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

class FirebaseServerClock(private val database: FirebaseDatabase) : ServerClock {

  override suspend fun fetchServerTimeOffsetMillis(): Long {
    val serverTimeOffsetMillis: Long
    val offsetRef: DatabaseReference = database.getReference(".info/serverTimeOffset")
    // The offset is read as a Double and truncated to whole milliseconds, so 1234.7 becomes 1234;
    // a null value becomes 0, leaving local time unchanged.
    serverTimeOffsetMillis = (offsetRef.awaitOrThrow("Failed to retrieve firebase .info/serverTimeOffset")
      .getValue(Double::class.java) ?: 0.0).toLong()
    return serverTimeOffsetMillis
  }

  suspend fun estimateServerTime(): ZonedDateTime {
    // Fetched anew on every call, so each estimate costs a database read and may throw
    // FirebaseException.
    val serverTimeOffsetMillis: Long = this.fetchServerTimeOffsetMillis()

    return ZonedDateTime.ofInstant(
      Instant.ofEpochMilli(System.currentTimeMillis() + serverTimeOffsetMillis),
      ZoneId.systemDefault()
    )
  }
}
