/*
 * Turns a signed-in Firebase user into a locally stored account. It tags backend logging and crash
 * reports with the user id and maps the sign-in provider id to a social provider. It then logs a
 * login event and builds an AccountInfo from Firebase timestamps and the first reachable photo
 * URL. On a first login it resets the sync bookmarks of every user resource type; otherwise it
 * logs an existing-user event. It then saves the profile, runs the caller's callback and starts a
 * server sync without waiting for it, while setUser starts the sync processes and opens the
 * account screen.
 */
package com.cyvavel.caloriecounter.ui.account

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyvavel.caloriecounter.AppContext
import com.cyvavel.caloriecounter.core.analytics.createTimestampBundle
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.backend.sync.AuthorizedServerSync
import com.cyvavel.caloriecounter.core.backend.sync.ServerClock
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.persistance.firebase.FirebaseServerClock
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.putZonedDateTime
import com.cyvavel.caloriecounter.core.utils.http.HttpException
import com.cyvavel.caloriecounter.core.utils.http.HttpSupport
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import account.AccountInfo
import account.AccountInfoProvider
import account.AccountTimestamps
import callback.ActionCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import util.getFirstProviderEmail
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale

class FirebaseAccountAdapter(
    userPreferences: PersistentAccountStorage,
    private val sync: AuthorizedServerSync,
    private val context: Context,
    serverClock: FirebaseServerClock,
) {

  /**
   * The concrete constructor types are kept only through these interfaces, so the class relies on
   * nothing beyond saveProfile and fetchServerTimeOffsetMillis.
   */
  private val userPreferences: AccountInfoProvider = userPreferences
  private val serverClock: ServerClock = serverClock

  /**
   * Gives the URI's string only if the reachability check passes, and null for a missing or
   * unreachable URI, so extractPhotoUrl can fall back to its next candidate.
   */
  private suspend fun validatePhotoUri(uri: Uri?): String? {
    if (uri == null) {
      return null
    }

    val url = uri.toString()
    return if (isPhotoUrlReachable(url)) url else null
  }

  /**
   * Only HttpException is turned into false; any other exception from checkUrlReachable propagates
   * and ends adaptSyncAndPersist before the profile is saved.
   */
  private suspend fun isPhotoUrlReachable(url: String): Boolean {
    Logger.debug(this.javaClass, "Will search for a photo on url: $url")
    try {
      HttpSupport.checkUrlReachable(url)
      Logger.debug(this.javaClass, "Found valid photo url. Will use it.")
      return true
    } catch (e: HttpException) {
      Logger.warn(this.javaClass, "Could not determine Account Photo Url from url $url.", e)
    }

    return false
  }

  /**
   * Runs the suspending [adaptSyncAndPersist] on the app's global scope, under a job of its own
   * that the run ends once it is done.
   */
  fun adaptSyncAndPersist(user: FirebaseUser, value: ActionCallback) {
    val job = Job()
    AppContext.scope.launch(job) { adaptSyncAndPersist(user, value, job) }
  }

  @Suppress("EnumSwitchWithIf")
  suspend fun adaptSyncAndPersist(user: FirebaseUser, value: ActionCallback, job: Job) {
    Logger.debug(this.javaClass, "Adapting firebase account for local storage")

    // initialize instrumentation to track userId
    val userId = user.uid
    Logger.backend.tag = userId
    FirebaseCrashlytics.getInstance().setUserId(userId)
    val displayName = user.displayName ?: ""
    val email = getFirstProviderEmail(user)
    // The second providerData entry supplies both the provider id and the fallback photo URL.
    val firebaseAccessProvider = user.providerData[1]

    val socialAccountProvider: SocialAccountProvider
    val providerId = firebaseAccessProvider.providerId
    // The id is lowercased before the prefix tests, so "google.com" maps to GOOGLE, "facebook.com"
    // to FACEBOOK and "apple.com" to APPLE. An id such as "password" throws before analytics or
    // storage, so nothing is saved and the callback never runs.
    socialAccountProvider = if (providerId.lowercase(Locale.US).startsWith("google")
        || "google.com".equals(providerId)) {
      SocialAccountProvider.GOOGLE
    } else if (providerId.lowercase(Locale.US).startsWith("facebook")
        || "facebook.com".equals(providerId)) {
      SocialAccountProvider.FACEBOOK
    } else if (providerId.lowercase(Locale.US).startsWith("apple")) {
      SocialAccountProvider.APPLE
    } else {
      Logger.error(this.javaClass, "attempting to adapt unknown provider: $providerId", null)
      throw ProgrammerMistakeException("attempting to adapt unknown provider: $providerId")
    }
    getAnalytics(context).logEvent(
        "login",
        createTimestampBundle()
            .apply {
              putString("method", socialAccountProvider.analyticsName())
            }
    )
    val timeStamps = determineAccountTimestamp(user)
    val accountPhotoUri = extractPhotoUrl(user, firebaseAccessProvider)
    Logger.debug(this.javaClass, "Saving user locally.")

    val accountInfo = AccountInfo(
        userId,
        displayName,
        email,
        accountPhotoUri,
        socialAccountProvider,
        timeStamps
    )

    if (accountInfo.isFirstLogin()) {
      // first login: reset the sync state of every user resource
      val now = ZonedDateTime.now()
      // For a type with key K this writes K_lastSync as now and K_offset and K_chunk as 0.
      // commit() writes synchronously, so the reset is in place before the sync below starts.
      for (type in SyncUserResourceType.entries) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putZonedDateTime(type.key + "_lastSync", now)
            .putLong(type.key + "_offset", 0L)
            .putLong(type.key + "_chunk", 0L)
            .commit()
      }
    } else {
      getAnalytics(context)
          .logEvent(
              "ON_EXISTING_USER_LOGIN",
              createTimestampBundle().apply {
                // Both values are epoch milliseconds, formatted as day/month/year hour:minute in
                // the device's default time zone.
                putString("cts", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date(timeStamps.createdTs)))
                putString("uts", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date(timeStamps.lastLoginTs)))
              }
          )
    }

    // The profile is stored before the callback runs, so the callback can read the saved account.
    // The sync then runs in its own global coroutine, and this function does not wait for it.
    userPreferences.saveProfile(accountInfo)
    value.run()

    AppContext.runGlobalCoroutine {
      sync.sync()
    }

    // Cancelling the passed job ends the coroutine that the non-suspending overload launched. A
    // caller that passes its own job has that job cancelled as well.
    job.cancel(null)
  }

  /**
   * Runs on the UI thread once the signed-in [user] is stored: the account's periodic sync is
   * scheduled and AccountActivity opens again in place of the login, now showing the account.
   */
  fun setUser(user: FirebaseUser) {
    Logger.debug(this.javaClass, "Account ${user.uid} is stored, showing it")
    AppContext.initializeSyncProcesses(context)
    AccountActivity.AccountActivityLauncher.start(context)
  }

  private suspend fun determineAccountTimestamp(user: FirebaseUser): AccountTimestamps {
    return if (user.metadata != null) {
      val lastLogin = user.metadata!!.lastSignInTimestamp
      val createdOn = user.metadata!!.creationTimestamp
      AccountTimestamps(createdOn, lastLogin)
    } else {
      // this means that from firebase we don't have any timestamps, so we'll use the current time
      Logger.warn(
          this::class,
          "The account " + user.uid +
              " does not have creationTimestamp and lastLoginTimestamp, will assume that the this is his first login"
      )
      val nowInMilis = System.currentTimeMillis()
      // When metadata is missing, both timestamps get the same server-corrected time. For example,
      // a local clock of 1000 ms and an offset of 250 ms give 1250 for both.
      val diff = serverClock.fetchServerTimeOffsetMillis()
      AccountTimestamps(nowInMilis + diff, nowInMilis + diff)
    }
  }

  private suspend fun extractPhotoUrl(user: FirebaseUser, info: UserInfo): String? {
    // The user's own photo URL is tried first and the provider entry's URL only if the first is
    // null or unreachable. This can mean up to two network checks.
    return validatePhotoUri(user.photoUrl) ?: validatePhotoUri(info.photoUrl)
  }
}
