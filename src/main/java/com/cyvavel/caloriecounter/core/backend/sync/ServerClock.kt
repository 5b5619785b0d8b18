package com.cyvavel.caloriecounter.core.backend.sync

interface ServerClock {
    /**
     * Suspends while fetching; the result is the server clock's offset from the local clock in
     * milliseconds (server time = local time + offset).
     */
    suspend fun fetchServerTimeOffsetMillis(): Long
}
