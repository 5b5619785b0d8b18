package com.cyvavel.caloriecounter.core.backend.sync

interface ServerClock {
    /**
     * Suspends while fetching; the result is server time in milliseconds.
     */
    suspend fun fetchServerTimeMillis(): Long
}
