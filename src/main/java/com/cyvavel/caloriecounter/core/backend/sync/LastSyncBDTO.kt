/*
 * Gson body that carries the server's last sync time under the key lastSync.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import java.time.ZonedDateTime

data class LastSyncBDTO(

    @com.google.gson.annotations.SerializedName("lastSync")
    val lastSync: ZonedDateTime
)
