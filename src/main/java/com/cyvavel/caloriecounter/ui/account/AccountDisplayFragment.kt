/*
 * Shows the signed-in social account's profile, pro status and sync state, and offers sync and
 * delete actions from the options menu. onCreate builds an AccountDisplayModelView from
 * application-wide stores and two sync clients, then observes its accountState with the fragment
 * as lifecycle owner. onStart pushes the stored profile into that state, and the observer fills
 * the views and wires the logout button for Facebook or Google. The views are assigned in
 * onCreateView, after onCreate, so the observer can only touch them once it fires from the started
 * fragment. refreshSyncStatus combines the authorized and unauthorized sync states and reschedules
 * itself on the main-thread handler while a sync is in progress.
 */
package com.cyvavel.caloriecounter.ui.account

import android.app.AlertDialog
import android.content.Context
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import app.billing.compat.ImageLoader
import app.callbacks.ListenerAdapter
import app.common.CommonHelpers

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.sync.AuthorizedServerSync
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.SyncStatus
import com.cyvavel.caloriecounter.core.backend.sync.SyncTimeouts
import com.cyvavel.caloriecounter.core.backend.sync.UnauthorizedServerSync
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import com.cyvavel.caloriecounter.core.utils.logging.Logger

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import kotlin.math.max

class AccountDisplayFragment : Fragment() {

    /**
     * Assigned in onCreate and read by the menu handler, the account observer and onStart, so none
     * of them may run before onCreate.
     */
    lateinit var modelView: AccountDisplayModelView

    /**
     * View references are assigned in onCreateView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountPhotoView: CircleImageView
    lateinit var accountNameTextView: TextView
    lateinit var accountIdTextView: TextView
    lateinit var authProviderTextView: TextView
    lateinit var emailTextView: TextView
    lateinit var lastSyncTextView: TextView
    lateinit var syncStatusTextView: TextView
    lateinit var syncProgressBar: ProgressBar
    lateinit var proVersionImageView: ImageView
    lateinit var proVersionTextView: TextView
    /**
     * Holds the current account, its provider and the provider session objects;
     * DeleteAccountAction reads them from here.
     */
    lateinit var logoutButton: AccountLogoutButton

    /**
     * Bound to the main looper so delayed status refreshes run on the UI thread. Posted refreshes
     * may still run after the fragment is detached, which refreshSyncStatus handles by returning
     * early.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds the sync and delete items to the host activity's options menu and handles their
        // selection.
        val menuProvider = object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.account_options, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Both menu actions need the network, so this check runs first. An item this
                // provider owns is consumed with a toast while offline; others pass through.
                // Only a Wi-Fi, cellular or Ethernet transport counts as online; no active network
                // or no capabilities means offline.
                val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val isOnline = if (activeNetwork != null) {
                    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                    capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                } else {
                    false
                }

                // Only these two ids are blocked while offline, so the offline check never
                // swallows items from other providers.
                if (!isOnline && (menuItem.itemId == R.id.action_sync || menuItem.itemId == R.id.action_delete)) {
                    HelperUtils.showToast(requireContext(), R.string.go_online_msg)
                    return true
                }

                if (menuItem.itemId == R.id.action_sync) {
                    // The status is read again one second later rather than at once. If it is then
                    // IN_PROGRESS, refreshSyncStatus keeps polling every five seconds on its own.
                    modelView.syncAccountAndGlobalData()
                    handler.postDelayed({ refreshSyncStatus() }, 1000L)
                    return true
                } else if (menuItem.itemId == R.id.action_delete) {
                    // One listener serves both buttons and keeps a reference to this fragment.
                    val dialogListener = AccountDeleteDialogListener(this@AccountDisplayFragment)
                    val dialog = AlertDialog.Builder(requireContext())
                        .setTitle(R.string.delete_account_title)
                        .setMessage(R.string.delete_account_message)
                        .setPositiveButton(R.string.remove, dialogListener)
                        .setNegativeButton(R.string.cancel, dialogListener)
                        .create()
                    dialog.show()
                    // The positive button is looked up after show(), once the dialog's views
                    // exist, and is then recolored to mark the destructive action.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.secondaryColorDark))
                    return true
                }

                // Returning false lets other menu providers handle items this one does not own.
                return false
            }
        }

        // Passing the fragment as lifecycle owner ties the provider to the fragment, so the menu
        // entries are removed when it is destroyed.
        requireActivity().addMenuProvider(menuProvider, this)

        val app = CalorieApplication.getInstance(requireActivity())
        val userPreferences = app.getUserPreferences()
        val profileStore = app.getProfileStore()
        // Reuses the backup storage if the application already has one. If not, a new
        // PersistentAccountStorage is stored as both userPreferences and userPreferencesBackup, so
        // later calls get this same instance.
        val persistentAccountStorage = app.userPreferencesBackup ?: run {
            app.userPreferences = PersistentAccountStorage(app)
            app.userPreferencesBackup = app.userPreferences
            app.userPreferencesBackup!!
        }
        val reminderSettings = app.getReminderSettings()
        val authorizedServerSync = AuthorizedServerSync(requireContext())
        val unauthorizedServerSync = UnauthorizedServerSync(requireContext())

        modelView = AccountDisplayModelView(
            userPreferences,
            profileStore,
            persistentAccountStorage,
            reminderSettings,
            authorizedServerSync,
            unauthorizedServerSync
        )

        // Runs for each profile set in onStart and redraws every account field, then the sync
        // status.
        modelView.accountState.observe(this, Observer { socialAccount ->
            val logout = logoutButton
            logout.account = socialAccount

            // Any provider other than Facebook is handled as Google, with its own sign-in holder
            // and click listener.
            if (SocialAccountProvider.FACEBOOK == socialAccount.provider) {
                logout.socialProvider = SocialAccountProvider.FACEBOOK
                // This tracker is only created for Facebook, and onStop stops it under the same
                // provider check.
                logout.sessionStore = FacebookProfileTracker(logout)
                logout.facebookButton.visibility = View.VISIBLE
            } else {
                logout.socialProvider = SocialAccountProvider.GOOGLE
                logout.googleClient = GoogleSignInHolder(requireActivity())
                logout.logoutButton.setOnClickListener(LogoutClickListener(logout))
                logout.logoutButton.visibility = View.VISIBLE
            }

            logout.setOnLogoutListener(ListenerAdapter(this, 10))

            accountNameTextView.text = socialAccount.name
            // Without a photo, the account drawable is set directly; with one, the same drawable
            // is passed to the loader together with the URL.
            if (socialAccount.hasPhoto()) {
                ImageLoader.load(R.drawable.account, accountPhotoView, socialAccount.photoUrl())
            } else {
                val drawable = CommonHelpers.loadDrawable(requireContext(), R.drawable.account)
                accountPhotoView.setImageDrawable(drawable)
            }

            authProviderTextView.setTextColor(ContextCompat.getColor(requireContext(), socialAccount.provider.colorRes()))
            // Only the first character is title-cased, using Locale.ROOT so the result does not
            // depend on the device language; for example "google" becomes "Google".
            authProviderTextView.text = socialAccount.provider.displayName().replaceFirstChar {
                it.titlecase(Locale.ROOT)
            }

            val email = socialAccount.email
            // Only a null email hides the field; any other value, including an empty string, is
            // shown in the provider's color.
            if (email == null) {
                emailTextView.visibility = View.GONE
            } else {
                emailTextView.setTextColor(ContextCompat.getColor(requireContext(), socialAccount.provider.colorRes()))
                emailTextView.text = email
                emailTextView.visibility = View.VISIBLE
            }

            accountIdTextView.text = socialAccount.id
            // Non-premium accounts get the plain button shape and supplementary tint; premium
            // accounts get the pro shape and premium tint.
            if (!modelView.premiumChecker.premiumValue) {
                proVersionTextView.setBackgroundResource(R.drawable.shape_button)
                proVersionImageView.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.supplementaryColor),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                proVersionTextView.setBackgroundResource(R.drawable.shape_button_pro_version)
                proVersionImageView.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.isPremiumColor),
                    PorterDuff.Mode.SRC_IN
                )
            }
            refreshSyncStatus()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.account_fragment, container, false)

        accountPhotoView = view.findViewById(R.id.accountPhotoImageView)
        accountNameTextView = view.findViewById(R.id.accountNameTextView)
        accountIdTextView = view.findViewById(R.id.accountIdTextView)
        // Tapping the account id copies it to the clipboard.
        accountIdTextView.setOnClickListener(AccountIdCopyListener(this))

        authProviderTextView = view.findViewById(R.id.accountProviderTextView)
        emailTextView = view.findViewById(R.id.accountEmailTextView)
        lastSyncTextView = view.findViewById(R.id.lastSyncTextView)
        syncProgressBar = view.findViewById(R.id.syncDataProgressBar)

        syncStatusTextView = view.findViewById(R.id.syncStatusTextView)
        proVersionImageView = view.findViewById(R.id.isProImageView)
        proVersionTextView = view.findViewById(R.id.isProTextView)

        // The icon and the label share one listener, so both open the billing screen.
        val proListener = View.OnClickListener { BillingActivity.ActivityLauncher.start(requireContext()) }
        proVersionImageView.setOnClickListener(proListener)
        proVersionTextView.setOnClickListener(proListener)

        logoutButton = view.findViewById(R.id.logoutButton)

        return view
    }

    override fun onStart() {
        super.onStart()
        // A profile without an email is refreshed once before display. The refreshed profile is
        // used even if its email is still null.
        var profile = modelView.userPreferences.getProfile()
        if (profile.email == null) {
            Logger.warn(AccountDisplayModelView::class, "EMAIL IS NULL, will try to fetch it")
            profile = modelView.userPreferences.refreshProfile()
        }
        // Setting the value triggers the accountState observer registered in onCreate.
        modelView.accountState.value = profile
    }

    override fun onStop() {
        super.onStop()
        val logout = logoutButton
        // Only a Facebook login gets a session store from the observer, so the store is only
        // stopped for that provider.
        if (SocialAccountProvider.FACEBOOK == logout.socialProvider) {
            logout.sessionStore?.stopTracking()
        }
    }

    /**
     * Reads the stored sync state of both sync clients, shows the combined result and keeps
     * polling while it stays in progress.
     */
    fun refreshSyncStatus() {
        // Returns when the fragment is not added, because requireContext() would throw for a
        // delayed call arriving after detach.
        if (!isAdded) return

        val authState = SyncPreferenceStore.AUTHORIZED_PREFERENCES.loadSyncState(requireContext())
        val unauthState = SyncPreferenceStore.UNAUTHORIZED_PREFERENCES.loadSyncState(requireContext())

        // The newer of the two timestamps is used; for example, times 1000 and 5000 give 5000.
        val currentTime = max(authState.statusTime, unauthState.statusTime)
        var status = authState.status.merge(unauthState.status)

        // A sync that has been in progress for too long is shown as failed
        if (status == SyncStatus.IN_PROGRESS && System.currentTimeMillis() - currentTime > SyncTimeouts.STALE_IN_PROGRESS_MILLIS) {
            status = SyncStatus.FAILED
        }

        // Set for every state, but only FAILED and NEVER make it visible.
        lastSyncTextView.text = TimeAndRoundingUtils.formatElapsedTime(requireContext(), currentTime)

        // Each state sets the text color, the message and which of the elapsed-time text and the
        // progress bar are visible.
        when (status) {
            SyncStatus.COMPLETE -> {
                syncStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondaryTextColorLight))
                syncStatusTextView.setText(R.string.fb_success)
                lastSyncTextView.visibility = View.INVISIBLE
                syncProgressBar.visibility = View.INVISIBLE
            }
            SyncStatus.FAILED -> {
                syncStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondaryColorDark))
                syncStatusTextView.setText(R.string.fb_failed)
                lastSyncTextView.visibility = View.VISIBLE
                syncProgressBar.visibility = View.INVISIBLE
            }
            SyncStatus.IN_PROGRESS -> {
                syncStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondaryTextColorLight))
                syncStatusTextView.setText(R.string.fb_syncing)
                lastSyncTextView.visibility = View.INVISIBLE
                syncProgressBar.visibility = View.VISIBLE
            }
            SyncStatus.NEVER -> {
                syncStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.timeSpentTextColor))
                syncStatusTextView.setText(R.string.fb_unknown)
                lastSyncTextView.visibility = View.VISIBLE
                syncProgressBar.visibility = View.INVISIBLE
            }
        }

        // Polling continues only while the status is IN_PROGRESS. Because a stale in-progress
        // state is shown as FAILED, the loop ends at the latest once the timeout has passed since
        // the newest status time.
        if (status == SyncStatus.IN_PROGRESS) {
            handler.postDelayed({ refreshSyncStatus() }, 5000L)
        }
    }
}
