package com.cyvavel.caloriecounter.core.persistance.pref.user

/**
 * The FCM push token and whether the backend already has it.
 */
data class NotificationToken(val token: String, val state: State) {
    enum class State {
        SYNCED,
        NOT_SYNCED,
        MISSING
    }
}
