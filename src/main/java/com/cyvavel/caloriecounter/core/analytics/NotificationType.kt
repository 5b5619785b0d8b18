package com.cyvavel.caloriecounter.core.analytics

/** Notifications the app opens from, by the name analytics records them under. */
enum class NotificationType(val analyticsName: String) {
    SHARED_FOOD_CLICK("SHARED_FOOD_CLICK")
}
