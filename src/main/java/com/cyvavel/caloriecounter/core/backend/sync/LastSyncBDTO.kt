package com.cyvavel.caloriecounter.core.backend.sync

import java.time.ZonedDateTime

/**
 * Carries one last-sync timestamp as a ZonedDateTime in a data class.
 */
data class LastSyncBDTO(

    @w3.b_2("lastSync")
    val lastSync: ZonedDateTime
)
