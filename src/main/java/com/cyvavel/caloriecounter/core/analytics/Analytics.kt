package com.cyvavel.caloriecounter.core.analytics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's Firebase Analytics instance. */
fun getAnalytics(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

/** An event bundle carrying the device time (epoch milliseconds) under "timestamp". */
fun createTimestampBundle(): Bundle = Bundle().apply { putLong("timestamp", System.currentTimeMillis()) }

/** Logs the event with only the timestamp bundle. */
fun FirebaseAnalytics.logTimedEvent(name: String) {
    logEvent(name, createTimestampBundle())
}

/**
 * Logs "APP_OPEN_FROM_NOTIFICATION" when the intent was built by a notification, i.e. carries the
 * [NotificationType.analyticsName] under "NOTIFICATION_TYPE"; other intents log nothing.
 */
fun logAppOpenBecauseOfNotification(analytics: FirebaseAnalytics, intent: Intent?) {
    val type = intent?.getStringExtra("NOTIFICATION_TYPE") ?: return
    analytics.logEvent("APP_OPEN_FROM_NOTIFICATION", createTimestampBundle().apply { putString("type", type) })
}
