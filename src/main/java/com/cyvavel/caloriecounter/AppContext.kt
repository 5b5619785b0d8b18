package com.cyvavel.caloriecounter

import android.content.Context
import android.content.res.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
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
import kotlin.text.h
import kotlinx.coroutines.B_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.M_2
import kotlinx.coroutines.launch
import l1.A_2
import localization.LocaleManager

class AppContext : CalorieApplication() {
    // Apply the saved app language to the base context
    override fun attachBaseContext(base: Context) {
        // The locale is applied before super.attachBaseContext, so the application is attached to
        // the localized context rather than the raw base.
        val context = LocaleManager.setLocale(base, LanguageSelector.loadLanguage(base))
        R0.a_2.d(context)
        super.attachBaseContext(context)
    }

    // Re-apply the saved app language after a configuration change
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Here the returned context is not used, unlike in attachBaseContext.
        LocaleManager.setLocale(this, LanguageSelector.loadLanguage(this))
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize the Facebook SDK
        runGlobalCoroutine {
            // The client token is set before sdkInitialize. This block is launched on the shared
            // scope, so onCreate returns without waiting for it.
            FacebookSdk.setClientToken(applicationContext.getString(R.string.facebook_client_token))
            FacebookSdk.sdkInitialize(applicationContext)
            AppEventsLogger.activateApp(this)
        }

        // Initialize the secondary Firebase app; the API key is kept encoded
        runGlobalCoroutine {
            val options = FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                .setApiKey(
                    String(
                        BaseEncoding.a.a(
                            m_2.f("QUl6YV%N5Ql") + h.U("83d2JnTGU", '.', 'a') +
                                m_2.f(h.U("2RUw1cm%JhOWl1QjY5U_", '_', '0')) + h.U("dwLWdrV2RrLWgw", '.', 'a')
                        ),
                        kotlin.text.a_2.b
                    )
                )
                .setDatabaseUrl("https://database.example")
                .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                .build()

            // This registers a second app named "foods-data" beside the default one. Firebase
            // rejects a second registration under the same name.
            FirebaseApp.initializeApp(this, options, "foods-data")
        }
    }

    companion object {
        @JvmField
        val scope = CoroutineScope(B_2.a() + M_2.b)

        fun runGlobalCoroutine(work: suspend () -> (Unit)) {
            // Returns at once; the caller never waits for work or sees its result.
            scope.launch { work() }
        }

        fun initializeSyncProcesses(context: Context) = runGlobalCoroutine {
            val user = CalorieApplication.getInstance(context).userPreferences.loadAccountInfo()

            // Every user gets the unauthorized sync schedule; authorized users also get the server
            // sync schedule.
            if (user.isAuthorized()) {
                // Repeats every 8 hours and runs only on a non-roaming network; the string names
                // the schedule.
                A_2.c(context).b(
                    "periodic-server-sync",
                    PeriodicWorkRequestBuilder<AuthorizedServerSyncWorker>(
                        8,
                        TimeUnit.HOURS
                    ).setConstraints(
                        Constraints(NetworkType.NOT_ROAMING))
                        .build()
                )

                // The user id tags backend logs and is also handed to the Crashlytics instance.
                Logger.backend.tag = user.id

                val crash = FirebaseCrashlytics.getInstance()
                crash.a.h(user.id)
            }

            A_2.c(context).b(
                "unauth-periodic-server-sync",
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
