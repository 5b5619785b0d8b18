/*
 * Receives Firebase Cloud Messaging pushes, turns shared-food messages into system notifications,
 * and stores refreshed push tokens. onCreate must run first: it takes the reminder settings store
 * and the user preferences from CalorieApplication. onMessageReceived later uses these to check
 * login state and keep a badge count. A message produces a notification only for a logged-in user
 * and a data code of "1"; every other message is logged as unhandled.
 */
package com.cyvavel.caloriecounter.ui.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import account.AccountInfoProvider
import badge.BadgeCounter
import app.prefs.PreferencesStore
import android.app.PendingIntent
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.NotificationType
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.social.SharedWithMeActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Handles FCM notification messages.
 */
class FirebaseCloudMessagingService : FirebaseMessagingService() {

    /**
     * Both fields are lateinit and filled in onCreate, which the platform calls before any message
     * is delivered.
     */
    lateinit var notificationCache: PreferencesStore
    lateinit var accountProvider: AccountInfoProvider
    val scope: Job = SupervisorJob()

    /**
     * Called when message is received from FCM.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.debug(FirebaseCloudMessagingService::class.java,
            "Received FCM notification message")

        val data = remoteMessage.data
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        var notification: Notification? = null
        val context = applicationContext
        val service = this
        // Only a logged-in profile gets notifications. For anyone else, notification stays null
        // and the message is logged as unhandled.
        val user = (service.accountProvider as AccountInfoProvider).getProfile()

        if (user.isLoggedIn) {
            // Code "1" marks a shared food. recipeId, recipeName, senderId and senderName are read
            // with getValue, which throws NoSuchElementException if a key is missing.
            // senderPhotoUrl may be absent and then becomes null. recipeId and recipeName fill
            // foodId and foodName.
            val sharedFoodMessage = if ("1".equals(data["code"])) SharedFoodMessage(
                data.getValue("recipeId"),
                data.getValue("recipeName"),
                data.getValue("senderId"),
                data.getValue("senderName"),
                data["senderPhotoUrl"],
            ) else null
            when {
                sharedFoodMessage != null -> {

                    // The sender's name is inserted into the localized title format string.
                    val notificationTitle = String.format(
                        context.getString(R.string.notification_shared_food_security_title),
                        sharedFoodMessage.senderName,
                    )

                    val notificationIntent =
                        Intent(context, SharedWithMeActivity::class.java).apply {
                            putExtra(
                                "NOTIFICATION_TYPE",
                                NotificationType.SHARED_FOOD_CLICK.analyticsName
                            )
                        }

                    // Set the activity as the notification's content intent.
                    val pendingIntent = TaskStackBuilder.create(context).apply {
                        // Adding the parent stack means back from SharedWithMeActivity goes to its
                        // declared parent activity. Request code 0 with FLAG_UPDATE_CURRENT reuses
                        // one PendingIntent and replaces its extras each time.
                        addNextIntentWithParentStack(notificationIntent)
                    }.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                    val channelId = "sharedRecipes"

                    // Runs on every shared-food message; re-creating an existing channel id keeps
                    // that channel's importance and user settings.
                    createNotificationChannel(
                        context,
                        notificationManager,
                        channelId,
                        R.string.notification_shared_food_channel_name,
                        R.string.notification_shared_food_channel_description,
                    )

                    // Set notification badge
                    val prefs = (service.notificationCache as PreferencesStore).preferences
                    // Increments the stored shared-food count, then reads it back. apply updates
                    // the in-memory preferences at once, so a stored 2 becomes 3 and the badge is
                    // set to 3.
                    prefs.edit().putInt(
                        "shrdFoodNtfCnt",
                        prefs.getInt("shrdFoodNtfCnt", 0) + 1
                    ).apply()
                    BadgeCounter.updateNotificationBadge(
                        applicationContext,
                        prefs.getInt("shrdFoodNtfCnt", 0),
                    )

                    // Build the notification.
                    notification = createNotificationBuilder(
                        context,
                        channelId,
                        Notification.CATEGORY_SOCIAL
                    ).apply {
                        setContentTitle(notificationTitle)
                        // The body text is the shared food's name.
                        setContentText(sharedFoodMessage.foodName)
                        setContentIntent(pendingIntent)
                    }.build()
                }

            }
        }

        if (notification == null) {
            Logger.debug(
                FirebaseCloudMessagingService::class.java,
                "FCM notification message was left unhandled"
            )
        } else {
            Logger.debug(
                FirebaseCloudMessagingService::class.java,
                "Successfully handled FCM notification message"
            )
            // The fixed id 0 makes a newer shared-food notification replace the one already shown,
            // while the badge count keeps the running total.
            notificationManager.notify(0, notification)
        }
    }

    override fun onNewToken(token: String) {
        Logger.debug(FirebaseCloudMessagingService::class.java, "Refreshed FCM token")
        val application = CalorieApplication.getInstance(this)
        // When the application has no backup store yet, one PersistentAccountStorage instance
        // becomes both its user preferences and its backup, so the token below has somewhere to be
        // stored.
        if (application.userPreferencesBackup == null) {
            val phoneUserPrefs = PersistentAccountStorage(application)
            application.userPreferences = phoneUserPrefs
            application.userPreferencesBackup = phoneUserPrefs
        }
        application.userPreferencesBackup?.storePushToken(token)
    }

    override fun onCreate() {
        super.onCreate()
        val application = CalorieApplication.getInstance(applicationContext)
        this.notificationCache = application.getReminderSettings()
        this.accountProvider = application.getUserPreferences()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the SupervisorJob also cancels any child jobs started under it.
        scope.cancel(null)
    }

}
