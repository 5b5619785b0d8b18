/*
 * Stores a ZonedDateTime in SharedPreferences as two entries, key_epochMillis and key_zoneId, so
 * both the instant and its zone survive a round trip.
 */
package com.cyvavel.caloriecounter.core.utils

import android.content.SharedPreferences
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

    fun SharedPreferences.getZonedDateTime(key: String, defaultValue: ZonedDateTime): ZonedDateTime {
        val epochMillis = getLong(key + "_epochMillis", -1)
        val zoneId = getString(key + "_zoneId", null)
        // -1 signals that no millis entry exists, and the caller's default is returned.
        if (epochMillis == -1L) {
            return defaultValue;
        }
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.of(zoneId))
    }
    
    fun SharedPreferences.Editor.putZonedDateTime(key: String, value: ZonedDateTime): SharedPreferences.Editor {
        val epochMillis = value.toInstant().toEpochMilli()
        // Returns the editor so calls can chain. Nothing is saved until the caller applies or
        // commits it.
        return putLong(key + "_epochMillis", epochMillis).putString(key + "_zoneId", value.zone.id)
    }
