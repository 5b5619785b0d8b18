package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

/** What the Health Connect screen shows: the SDK's availability, then whether access is granted. */
enum class HealthConnectConnectionState {
    NOT_SUPPORTED,
    NOT_INSTALLED,
    NO_PERMISSIONS,
    PERMISSIONS_GRANTED
}
