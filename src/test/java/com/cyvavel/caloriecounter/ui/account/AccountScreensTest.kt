/*
 * Drives AccountActivity in Robolectric against the local backend, covering Google and Facebook
 * sign-in, the signed-in screen, sign-out, the last sync text and account deletion. setUp's order
 * matters. WorkManager is initialized for tests first, because startProviders skips the
 * androidx.startup provider that would otherwise create it. Then the backend starts, Firebase
 * signs out and the manifest providers are created. Sign-in results are delivered by hand through
 * Robolectric's activity shadow, and waits go through awaitWithMainLooper so Firebase tasks on the
 * main looper can finish. tearDown clears the Firebase user, the Facebook token and the Firebase
 * apps, so the next test starts from the same state.
 */
package com.cyvavel.caloriecounter.ui.account

import account.AccountInfo
import android.Manifest
import account.AccountTimestamps
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.AppContext
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.backend.sync.AuthorizedServerSync
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.SyncStatus
import com.cyvavel.caloriecounter.core.backend.sync.download.SyncPublicDownloadResourceType
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import java.time.ZonedDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** AccountActivity: sign in with Google or Facebook, the account screen, sync now, sign out, delete. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * prefs and accounts are getters, so each use reads through a new wrapper on the current
     * application.
     */
    private val app = BackendTestEnv.app
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val accounts get() = PersistentAccountStorage(app)
    private lateinit var backend: BackendStandIn
    private lateinit var activity: AccountActivity

    @Before
    fun setUp() {
        // SynchronousExecutor runs enqueued work on the calling thread, so work finishes within
        // the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        AppDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) // a new install
        // startBackend also writes the backend's host and port into the app's preferences.
        backend = BackendTestEnv.startBackend()
        FirebaseAuth.getInstance().signOut() // the stand-in keeps its user across tests in one run
        // Creates the manifest's content providers, which set up the default Firebase app; the
        // wait that follows polls the main looper until FacebookSdk reports it is initialized.
        BackendTestEnv.startProviders()
        BackendTestEnv.awaitWithMainLooper { FacebookSdk.isInitialized() }
        // The state a sync needs: the food id migration done and a push token (see AuthorizedServerSyncWorkerTest).
        prefs.edit().putBoolean("ddbm48_performed", true).commit()
        accounts.storePushToken("push-token-1")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // Runs pending main-looper work first, so callbacks the test scheduled still run while the
        // backend is up.
        idle()
        backend.stop()
        FirebaseAuth.getInstance().signOut()
        // Clears the Facebook token one test sets, so it does not carry into another test.
        AccessToken.setCurrentAccessToken(null)
        // Deleting the Firebase apps lets the next setUp's providers create the default app again.
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open() {
        // setup() takes the activity through create, start and resume; idle then runs whatever the
        // activity posted to the main looper.
        activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        idle()
    }

    /**
     * Returns the fragment currently placed in the activity's fragmentBox container.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragmentBox)

    /**
     * Returns null when no dialog fragment with that tag is showing.
     */
    private fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Signs [name] in with Google as an earlier sign-in left the app; returns the account id. */
    private fun signedIn(name: String): String {
        // Signs in through FirebaseAuth directly, without the UI, and reads the task's result
        // straight away.
        val uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-$name", null)).result.user!!.uid
        // Saves a Google profile under the Firebase uid, as the sign-in screen would.
        accounts.saveProfile(AccountInfo(uid, name, "jane@mail.example", null, SocialAccountProvider.GOOGLE, AccountTimestamps(1L, 2L)))
        val yesterday = ZonedDateTime.now().minusDays(1)
        // Clears the sync progress of each user resource and of the public food download, passing
        // yesterday's time.
        SyncUserResourceType.entries.forEach { SyncPreferenceStore.clearProgress(app, it.key, yesterday) }
        SyncPreferenceStore.clearProgress(app, SyncPublicDownloadResourceType.FoodResource.key, yesterday)
        return uid
    }

    /** Taps a sign-in button and confirms the data-removal prompt. */
    private fun tapSignIn(button: View) {
        button.performClick()
        idle()
        (dialog("ConfirmDialogFragment")!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * The Google button view is a container; its first child is the view that takes the click.
     */
    private fun googleButton() = (activity.findViewById<ViewGroup>(R.id.googleSignInButton)).getChildAt(0)

    private fun answerConsent() {
        // The consent prompt appears after the confirmation; its OK button goes on to the
        // provider's sign-in.
        dialog("InfoDialogFragment")!!.dialog!!.findViewById<View>(R.id.login_consent_ok).performClick()
        idle()
    }

    /**
     * Returns the work infos of the unique periodic sync. The list is empty until the work is
     * enqueued, and after cancellation it still holds the work in the CANCELLED state, as the
     * sign-out test checks.
     */
    private fun periodicSync() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("periodic-server-sync").get()

    /**
     * Returns the authorized sync's status as stored in its preferences.
     */
    private fun authorizedSync() = SyncPreferenceStore.AUTHORIZED_PREFERENCES.loadSyncState(app).status

    @Test
    fun googleSignInStoresTheAccountAndStartsItsSync() {
        // A non-zero consumption offset, so the 0 read after login shows that the first login
        // reset it.
        prefs.edit().putLong(SyncUserResourceType.CONSUMPTION.key + "_offset", 7L).commit()
        open()
        assertTrue(shown() is AccountLoginFragment)

        tapSignIn(googleButton())
        answerConsent()
        // The Google button starts a sign-in activity for a result; the test checks its action by
        // prefix only.
        val signInIntent = shadowOf(activity).nextStartedActivityForResult
        assertTrue(signInIntent.intent.action!!.startsWith("com.google.android.gms.auth."))
        // Google Sign-In answers with the account it signed in.
        val account = GoogleSignInAccount.zaa("g-1", "google-id-token-1", "jane@mail.example", "Jane Doe", "Jane", "Doe", null, System.currentTimeMillis() / 1000 + 3600, "g-1", emptySet<Scope>())
        // Delivers that account under the googleSignInAccount extra, as if the sign-in activity
        // had returned OK.
        shadowOf(activity).receiveResult(signInIntent.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        // Both a started activity and the enqueued periodic sync arrive asynchronously after the
        // result, so the wait covers both.
        BackendTestEnv.awaitWithMainLooper { shadowOf(activity).peekNextStartedActivity() != null && periodicSync().isNotEmpty() }
        val stored = accounts.getProfile()
        assertEquals(SocialAccountProvider.GOOGLE, stored.provider)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, stored.id)
        // A first login restarts the sync state of every resource.
        assertEquals(0L, prefs.getLong(SyncUserResourceType.CONSUMPTION.key + "_offset", -1L))
        // After sign-in, the activity starts AccountActivity again.
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Waits until the sync has left both NEVER and IN_PROGRESS, then expects it to have
        // completed.
        BackendTestEnv.awaitWithMainLooper { authorizedSync() != SyncStatus.NEVER && authorizedSync() != SyncStatus.IN_PROGRESS }
        assertEquals(SyncStatus.COMPLETE, authorizedSync())
        // The stored push token reached the backend for this account during the sync.
        assertEquals("push-token-1", backend.state.notificationToken(stored.id))
        // The account screen that opens again shows the account.
        open()
        assertEquals(stored.id, activity.findViewById<TextView>(R.id.accountIdTextView).text.toString())
    }

    @Test
    fun facebookSignInWithoutATokenGoesThroughFacebookActivity() {
        open()
        // The Facebook button goes through the same confirmation and consent as the Google one.
        tapSignIn(activity.findViewById(R.id.facebookLoginButton))
        answerConsent()
        // No Facebook app answers the express login, so the regular login starts FacebookActivity.
        BackendTestEnv.awaitWithMainLooper { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FacebookActivity::class.java.name, login.component!!.className)
        // FacebookActivity answers with the token of the login it ran.
        val request = login.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The arguments given are the token string, application id, user id and permissions; the
        // rest stay null.
        val token = AccessToken("fb-token-2", request.applicationId, "fb-2", request.permissions, null, null, null, null, null, null)
        // Answers the login intent with a token result built from the same request.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))

        // Sign-in finishes asynchronously after the result, so the test waits for the profile to
        // become logged in.
        BackendTestEnv.awaitWithMainLooper { accounts.getProfile().isLoggedIn }
        assertEquals(SocialAccountProvider.FACEBOOK, accounts.getProfile().provider)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, accounts.getProfile().id)
    }

    @Test
    fun facebookSignInWithAStillValidTokenSkipsTheFacebookScreen() {
        // A current token for this app's id is set before the screen opens.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-1", null, null, null, null, null, null, null))
        open()
        tapSignIn(activity.findViewById(R.id.facebookLoginButton))
        answerConsent()
        // The wait is for a plainly started activity, not for one started for a result as in the
        // flow above.
        BackendTestEnv.awaitWithMainLooper { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SocialAccountProvider.FACEBOOK, accounts.getProfile().provider)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, accounts.getProfile().id)
    }

    @Test
    fun signOutForgetsTheAccountItsTokenAndItsPeriodicSync() {
        signedIn("Jane Doe")
        // Stores a count under shrdFoodNtfCnt, so the test can show that sign-out removes it.
        prefs.edit().putInt("shrdFoodNtfCnt", 3).commit()
        // Starts the sync processes; the wait that follows ensures the periodic sync is enqueued
        // before sign-out.
        AppContext.initializeSyncProcesses(app)
        BackendTestEnv.awaitWithMainLooper { periodicSync().isNotEmpty() }
        open()

        activity.findViewById<View>(R.id.googleLogoutButton).performClick()
        idle()
        assertFalse(accounts.getProfile().isLoggedIn)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // None of the push token, its sync time or the count may remain.
        assertFalse(prefs.contains("notfTkn") || prefs.contains("notfTknSyncTime") || prefs.contains("shrdFoodNtfCnt"))
        // single() also requires exactly one work info under the unique name.
        assertEquals(WorkInfo.State.CANCELLED, periodicSync().single().state)
        assertEquals(app.getString(R.string.item_updated_message), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedSyncShowsHowLongAgoItRan() {
        signedIn("Jane Doe")
        // Stores a FAILED status with a timestamp 13 months back.
        prefs.edit().putInt("sync_in_prgrs", SyncStatus.FAILED.value)
            .putLong("sync_in_prgr_ts", ZonedDateTime.now().minusMonths(13).toInstant().toEpochMilli()).commit()
        open()
        // The expected text is the months plural, with 13 as both the quantity and the format
        // argument.
        assertEquals(app.resources.getQuantityString(R.plurals.backup_last_backup_months_ago, 13, 13),
            activity.findViewById<TextView>(R.id.lastSyncTextView).text.toString())
    }

    @Test
    fun deleteAccountRemovesItOnTheServerAndSignsOut() {
        val uid = signedIn("Jane Doe")
        // Syncing first puts the push token on the server, so its absence afterwards shows the
        // delete removed the account there.
        BackendTestEnv.call { AuthorizedServerSync(app).sync() }
        assertEquals("push-token-1", backend.state.notificationToken(uid))
        open()

        // The delete menu item asks for confirmation, and the positive button confirms.
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion finishes asynchronously; the wait ends once the profile is signed out.
        BackendTestEnv.awaitWithMainLooper { !accounts.getProfile().isLoggedIn }
        assertNull(backend.state.notificationToken(uid))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeleteThatFailsKeepsTheAccountSignedIn() {
        signedIn("Jane Doe")
        open()
        // The backend is stopped after the screen has opened, so only the delete request fails.
        backend.stop() // the backend can't be reached

        shadowOf(activity).clickMenuItem(R.id.action_delete)
        (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the toast that reports the delete's failure.
        BackendTestEnv.awaitWithMainLooper { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.error_service_unavailable), ShadowToast.getTextOfLatestToast())
        // The account stays signed in and the activity stays open.
        assertTrue(accounts.getProfile().isLoggedIn)
        assertFalse(activity.isFinishing)
    }
}
