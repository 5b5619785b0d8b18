package com.cyvavel.caloriecounter.ui.messaging

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.app.PendingIntent
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.cyvavel.caloriecounter.R

/**
 * Every notification uses the default notification sound with sonification audio attributes, and
 * disappears when tapped.
 */
fun createNotificationBuilder(context: Context, channelId: String, category: String): NotificationCompat.Builder {
    return NotificationCompat.Builder(context, channelId).apply {
        setSmallIcon(R.drawable.ic_stat_notification_alarm)
        // Also sets Notification.STREAM_DEFAULT and the sonification audio attributes
        // (AudioAttributes.CONTENT_TYPE_SONIFICATION, AudioAttributes.USAGE_NOTIFICATION).
        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        setCategory(category)
        setAutoCancel(true)
    }
}

/**
 * Creates notification channel
 *
 * @param context Application context
 * @param notificationManager System notification manager
 * @param channelId Notification channel id
 * @param channelNameId Notification channel name resource
 * @param channelDescriptionId Notification channel description resource
 */
fun createNotificationChannel(
    context: Context,
    notificationManager: NotificationManager,
    channelId: String,
    @StringRes channelNameId: Int,
    @StringRes channelDescriptionId: Int
) {
    val channelName = context.getString(channelNameId)
    val channelDescription = context.getString(channelDescriptionId)
    // High importance lets notifications on this channel make sound and appear as heads-up.
    val importance = NotificationManager.IMPORTANCE_HIGH

    // NotificationChannel exists only from API 26.
    val mChannel = NotificationChannel(channelId, channelName, importance)
    mChannel.description = channelDescription

    // Register the channel with the system. You can't change the importance
    // or other notification behaviors after this.
    notificationManager.createNotificationChannel(mChannel)
}

/**
 * Posts on the "logFoodReminder" channel, which this function does not create. It must already
 * exist, or the reminder is not shown on API 26 and later. Id 1 keeps reminders separate from
 * shared-food notifications, which use id 0.
 */
fun showReminderNotification(
    systemService: NotificationManager,
    context: Context,
    titleId: Int,
    textId: Int,
    intentToScheduleOnClose: Intent
) {
    // Set the activity as the notification's content intent.
    val pendingIntent = TaskStackBuilder.create(context)
        .apply { addNextIntentWithParentStack(intentToScheduleOnClose) }
        .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)!!

    // Build the notification.
    val notification =
        createNotificationBuilder(context, "logFoodReminder", Notification.CATEGORY_REMINDER)
            .apply {
                setContentTitle(context.getString(titleId))
                setContentText(context.getString(textId))
                setContentIntent(pendingIntent)
            }.build()
    // Display the notification.
    systemService.notify(1, notification)
}
