package com.cyvavel.caloriecounter.ui.account

import account.AccountInfo
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.ListenerAdapter
import androidx.work.WorkManager
import com.facebook.login.widget.LoginButton
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import app.prefs.PreferencesStore

/**
 * Represents a widget that allows to log the user out and eventually, from the
 * provider.
 */
open class AccountLogoutButton(
    context: Context,
    attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * The [Button] that logs out the user and eventually from his provider.
     */
    val logoutButton: Button

    /**
     * The [LoginButton] provides the login function with the Facebook profile.
     */
    val facebookButton: LoginButton

    /**
     * The listener for this widget. It's implemented in the [AccountDisplayFragment].
     */
    var logoutListener: LogoutListener? = null

    /**
     * The widget displays buttons depending by this account provider type.
     */
    var socialProvider: SocialAccountProvider? = null

    /**
     * The holder opens a connections to the Google APIs for the user authentication
     * with his Google account.
     */
    var googleClient: GoogleSignInHolder? = null

    /**
     * The object tracks the Facebook profile changes.
     */
    var sessionStore: FacebookProfileTracker? = null

    /**
     * Contains information about the account.
     */
    var account: AccountInfo? = null

    /**
     * Inflating with attachToRoot true makes the buttons children of this layout; both button
     * properties are assigned only here.
     */
    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_account_logout_button, this, true)
        facebookButton = view.findViewById(R.id.facebookLogoutButton)
        logoutButton = view.findViewById(R.id.googleLogoutButton)
    }

    open fun setOnLogoutListener(listener: LogoutListener?) { logoutListener = listener }

    /**
     * Logs the user out through the fragment behind the listener and leaves the screen.
     */
    fun logout() {
        logoutListener?.run {

            // The listener must be a ListenerAdapter owned by an AccountDisplayFragment, or these
            // casts throw ClassCastException. With no listener set, logout does nothing.
            this as ListenerAdapter

            val fragment = this.owner as AccountDisplayFragment

            val viewModel = fragment.modelView
            val context = fragment.requireContext()

            // Reset all data
            viewModel.userPreferences.clearAccount()
            (viewModel.sessionPreferences as PersistentAccountStorage)
                .getEditor()
                .remove("notfTkn")
                .remove("notfTknSyncTime")
                .apply()
            (viewModel.settingsRepository as PreferencesStore)
                .preferences
                .edit()
                .remove("shrdFoodNtfCnt")
                .apply()

            // Cancels the periodic "periodic-server-sync" work
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork("periodic-server-sync")

            HelperUtils.showToast(fragment.requireContext(), R.string.item_updated_message)
            // Leaves the screen through the back action once the data is cleared and the toast is
            // shown.
            fragment.requireActivity().onBackPressed()
        }
    }

    /**
     * Reads back the bundle written by onSaveInstanceState: restores the provider and hands the
     * unwrapped superstate on. Any non-Bundle state goes to the superclass unchanged.
     */
    final override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(if (state is Bundle) {
            val bundle = state
            socialProvider = SocialAccountProvider.fromKey(
                    bundle.getString("account_logout_button_provider"))
            bundle.getParcelable("superState_account_logout_button")
        } else state)
    }

    final override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // These keys must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("superState_account_logout_button", super.onSaveInstanceState())
        // socialProvider must be set before state is saved; a null provider throws here.
        bundle.putString("account_logout_button_provider", socialProvider!!.key)
        return bundle
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * The listener for this widget. It's implemented in the [AccountDisplayFragment].
     */
    interface LogoutListener
}
