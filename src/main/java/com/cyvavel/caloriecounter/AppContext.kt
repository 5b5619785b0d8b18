/*
 * Sets up the application process. Every base context is wrapped with the language saved by
 * LanguageSelector. onCreate starts the Facebook SDK and a second Firebase app named foods-data as
 * two separate coroutines on a shared IO scope. initializeSyncProcesses reads the saved profile
 * and queues periodic sync work: an authorized job only for logged-in users, and an unauthorized
 * job in every case.
 */
package com.cyvavel.caloriecounter

import android.content.Context
import android.content.res.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.common.io.BaseEncoding
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyvavel.caloriecounter.core.backend.sync.AuthorizedServerSyncWorker
import com.cyvavel.caloriecounter.core.backend.sync.UnauthorizedUserSyncWorker
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.util.concurrent.TimeUnit
import app.internal.m_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import locale.LocaleContextWrapper

class AppContext : CalorieApplication() {
    // Apply the saved app language to the base context
    override fun attachBaseContext(base: Context) {
        // The language is read from the raw base context because no wrapped context exists yet,
        // and the wrapper is passed to super so the app's base context is the wrapped one.
        val context = LocaleContextWrapper.wrap(base, LanguageSelector.loadLanguage(base))
        super.attachBaseContext(context)
    }

    // Re-apply the saved app language after a configuration change
    override fun onConfigurationChanged(newConfig: Configuration) {
        // super runs first so the framework finishes its own configuration update before the
        // language is applied again.
        super.onConfigurationChanged(newConfig)

        LocaleContextWrapper.wrap(this, LanguageSelector.loadLanguage(this))
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize the Facebook SDK
        runGlobalCoroutine {
            // This runs on a Dispatchers.IO thread, so onCreate returns without waiting. The
            // client token is set before sdkInitialize.
            FacebookSdk.setClientToken(applicationContext.getString(R.string.facebook_client_token))
            FacebookSdk.sdkInitialize(applicationContext)
            AppEventsLogger.activateApp(this)
        }

        // Initialize the secondary Firebase app; the API key is kept encoded
        runGlobalCoroutine {
            // The API key is joined from encoded pieces and base64-decoded as UTF-8 at runtime.
            val options = FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                .setApiKey(
                    String(
                        BaseEncoding.base64().decode(
                            m_2.f("QUl6YV%N5Ql") + "83d2JnTGU".replace('.', 'a') +
                                m_2.f("2RUw1cm%JhOWl1QjY5U_".replace('_', '0')) + "dwLWdrV2RrLWgw".replace('.', 'a')
                        ),
                        Charsets.UTF_8
                    )
                )
                .setDatabaseUrl("https://database.example")
                .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                .build()

            // Giving the app a name keeps it apart from the default FirebaseApp; initializeApp
            // throws if an app with this name already exists.
            FirebaseApp.initializeApp(this, options, "foods-data")
        }
    }

    companion object {
        /**
         * Because of SupervisorJob, a failing child launch does not cancel its sibling launches or
         * the scope itself.
         */
        @JvmField
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * The Job from launch is thrown away, so callers can neither wait for nor cancel the work.
         */
        fun runGlobalCoroutine(work: suspend () -> (Unit)) {
            scope.launch { work() }
        }

        fun initializeSyncProcesses(context: Context) = runGlobalCoroutine {
            val user = CalorieApplication.getInstance(context).getUserPreferences().getProfile()

            if (user.isLoggedIn) {
                // KEEP leaves an existing job with this name untouched, so calling this again does
                // not restart the 8-hour period; the work runs only on a network that is not
                // roaming.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "periodic-server-sync", ExistingPeriodicWorkPolicy.KEEP,
                    PeriodicWorkRequestBuilder<AuthorizedServerSyncWorker>(
                        8,
                        TimeUnit.HOURS
                    ).setConstraints(
                        Constraints(NetworkType.NOT_ROAMING))
                        .build()
                )

                Logger.backend.tag = user.id

                val crash = FirebaseCrashlytics.getInstance()
                crash.setUserId(user.id)
            }

            // This job is queued for every user, logged in or not, with the same period,
            // constraint and policy.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "unauth-periodic-server-sync", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<UnauthorizedUserSyncWorker>(
                    8,
                    TimeUnit.HOURS
                ).setConstraints(
                    Constraints(NetworkType.NOT_ROAMING))
                    .build()
            )
        }
    }
}
