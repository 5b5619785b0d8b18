/*
 * Builds the top-level settings menu and routes each entry's click to a sub-screen, a dialog or an
 * external page. onCreatePreferences loads the headers and attaches this fragment as the click
 * listener. It also drops entries that do not apply and takes the host activity as a
 * PreferenceNavigator. onPreferenceClick then dispatches by key through that navigator. onStart
 * sends the user to the profile screen while the first-load flag is still true.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.rate.SendFeedbackDialog
import com.cyvavel.caloriecounter.ui.settings.preference.ConsumptionReportPreferenceFragment
import com.cyvavel.caloriecounter.ui.settings.preference.ThemePreferenceFragment
import com.cyvavel.caloriecounter.ui.settings.preference.healthconnect.HealthConnectIntegrationPreferenceFragment

/**
 * Show the various preference categories as sub-menus
 *
 */
class PreferenceGroupFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {
    /**
     * Set from the host activity in onCreatePreferences, which runs before onStart and before any
     * click, so both can rely on it.
     */
    lateinit var navigator: PreferenceNavigator

    /**
     * Each key below must exist in preference_headers and match the checks in onPreferenceClick(); a missing key
     * makes !! throw.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preference_headers)
        findPreference<Preference>("characteristics")!!.onPreferenceClickListener = this
        findPreference<Preference>("additional")!!.onPreferenceClickListener = this
        findPreference<Preference>("reminders")!!.onPreferenceClickListener = this
        findPreference<Preference>("language")!!.onPreferenceClickListener = this
        findPreference<Preference>("food_export")!!.onPreferenceClickListener = this
        findPreference<Preference>("theme")!!.onPreferenceClickListener = this
        findPreference<Preference>("bug_report")!!.onPreferenceClickListener = this
        // The guide entry only gets a click listener for Bulgarian; for every other language it
        // is removed from the screen.
        findPreference<Preference>("guide")!!.let {
            if (Language.BG == LanguageSelector.loadLanguage(requireContext())) {
                it.onPreferenceClickListener = this
            } else {
                preferenceScreen.removePreference(it)
            }
        }
        findPreference<Preference>("data_export")!!.let {
            // status 1: the Health Connect provider is not available
            if (HealthConnectClient.getSdkStatus(requireContext(), "com.google.android.apps.healthdata") == 1) {
                // Otherwise the entry stays and opens the Health Connect screen when clicked.
                preferenceScreen.removePreference(it)
            } else {
                it.onPreferenceClickListener = this
            }
        }
        // Throws ClassCastException unless the hosting activity implements PreferenceNavigator.
        navigator = activity as PreferenceNavigator
    }

    override fun onStart() {
        super.onStart()
        // navigate to profile if the settings was not loaded
        val sharedPreferences = requireContext().getSharedPreferences(
            "com.example.caloriecounter", Context.MODE_PRIVATE
        )
        // A missing flag counts as a first load. Nothing here clears it, so the profile screen is
        // pushed on every start until other code stores false.
        val isFirstLoad = sharedPreferences.getBoolean("isFirstLoad", true)
        if (isFirstLoad) {
            navigator.navigateToPreference(ProfilePreferenceFragment())
        }
    }

    /**
     * Matches the key against each handled entry and returns true once it has acted. Any other key
     * returns false, reporting the click as not handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        if ("characteristics" == preference.key) {
            navigator.navigateToPreference(ProfilePreferenceFragment())
            return true
        }
        if ("additional" == preference.key) {
            navigator.navigateToPreference(SettingsSummaryFragment())
            return true
        }
        if ("language" == preference.key) {
            navigator.navigateToPreference(LanguagePreferenceFragment())
            return true
        }
        if ("reminders" == preference.key) {
            navigator.navigateToPreference(RemindersPreferenceFragment())
            return true
        }
        if ("food_export" == preference.key) {
            // Export screens go through showFragment and settings sub-screens through
            // navigateToPreference; in UserPreferenceActivity both replace the container the same
            // way.
            navigator.showFragment(ConsumptionReportPreferenceFragment())
            return true
        }
        if ("data_export" == preference.key) {
            navigator.showFragment(HealthConnectIntegrationPreferenceFragment())
            return true
        }
        if ("guide" == preference.key) {
            requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/guide.html")))
            return true
        }
        if ("bug_report" == preference.key) {
            // The dialog receives its target and view type as arguments and is shown with the
            // parent fragment manager.
            val dialog = SendFeedbackDialog()
            val bundle = Bundle()
            bundle.putString("target", "not-applicable")
            bundle.putInt("view_type", 3)
            dialog.arguments = bundle
            val fm = parentFragmentManager
            dialog.showDialog(fm)
            return true
        }
        if ("theme" == preference.key) {
            navigator.navigateToPreference(ThemePreferenceFragment())
            return true
        }

        return false
    }

    /**
     * Implemented by the host activity to open either a preference sub-screen or any other
     * fragment.
     */
    interface PreferenceNavigator {
        fun <T : PreferenceFragmentCompat> navigateToPreference(preference: T)
        fun showFragment(fragment: Fragment)
    }
}
