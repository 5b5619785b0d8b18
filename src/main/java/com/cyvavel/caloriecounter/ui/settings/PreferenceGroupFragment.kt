package com.cyvavel.caloriecounter.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.Preference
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
class PreferenceGroupFragment : androidx.preference.b_2(), Preference.d_2 {
    lateinit var navigator: PreferenceNavigator

    /**
     * Each key below must exist in preference_headers and match the checks in l(); a missing key
     * makes !! throw.
     */
    override fun z() {
        y(R.xml.preference_headers)
        d<Preference>("characteristics")!!.f = this
        d<Preference>("additional")!!.f = this
        d<Preference>("reminders")!!.f = this
        d<Preference>("language")!!.f = this
        d<Preference>("data_export")!!.f = this
        d<Preference>("theme")!!.f = this
        d<Preference>("bug_report")!!.f = this
        // The guide entry only gets a click listener for Bulgarian; for every other language it
        // goes through S instead.
        d<Preference>("guide")!!.let {
            if (Language.BG == LanguageSelector.loadLanguage(requireContext())) {
                it.f = this
            } else {
                b.h.S(it)
            }
        }
        d<Preference>("food_export")!!.let {
            // status 1: the Health Connect provider is not available
            if (k0.a_2.b_2.a(requireContext(), "com.google.android.apps.healthdata") == 1) {
                b.h.S(it)
            } else {
                it.f = this
            }
        }
        // The hosting activity must implement PreferenceNavigator, or this cast throws
        // ClassCastException; UserPreferenceActivity does.
        navigator = activity as PreferenceNavigator
    }

    override fun onStart() {
        super.onStart()
        // navigate to profile if the settings was not loaded
        val sharedPreferences = requireContext().getSharedPreferences(
            "com.example.caloriecounter", Context.MODE_PRIVATE
        )
        // The flag defaults to true when never written, and this fragment only reads it. Until it
        // is stored as false, every start opens the profile screen.
        val isFirstLoad = sharedPreferences.getBoolean("isFirstLoad", true)
        if (isFirstLoad) {
            // onStart runs again each time this screen becomes visible, so the profile screen is
            // pushed on each return while the flag is true.
            navigator.navigateToPreference(ProfilePreferenceFragment())
        }
    }

    /**
     * Returns true when the clicked key is handled here.
     */
    override fun l(preference: Preference): Boolean {
        if ("characteristics" == preference.v) {
            navigator.navigateToPreference(ProfilePreferenceFragment())
            return true
        }
        if ("additional" == preference.v) {
            navigator.navigateToPreference(SettingsSummaryFragment())
            return true
        }
        if ("language" == preference.v) {
            navigator.navigateToPreference(LanguagePreferenceFragment())
            return true
        }
        if ("reminders" == preference.v) {
            navigator.navigateToPreference(RemindersPreferenceFragment())
            return true
        }
        if ("food_export" == preference.v) {
            navigator.showFragment(ConsumptionReportPreferenceFragment())
        }
        if ("data_export" == preference.v) {
            navigator.showFragment(HealthConnectIntegrationPreferenceFragment())
        }
        if ("guide" == preference.v) {
            requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/guide.html")))
            return true
        }
        if ("bug_report" == preference.v) {
            val dialog = SendFeedbackDialog()
            val bundle = Bundle()
            bundle.putString("target", "not-applicable")
            bundle.putInt("view_type", 3)
            dialog.arguments = bundle
            val fm = parentFragmentManager
            dialog.showDialog(fm)
            return true
        }
        if ("theme" == preference.v) {
            navigator.navigateToPreference(ThemePreferenceFragment())
            return true
        }

        return false
    }

    /**
     * navigateToPreference only accepts preference fragments, while showFragment takes any
     * Fragment.
     */
    interface PreferenceNavigator {
        fun <T : androidx.preference.b_2> navigateToPreference(preference: T)
        fun showFragment(fragment: Fragment)
    }
}
