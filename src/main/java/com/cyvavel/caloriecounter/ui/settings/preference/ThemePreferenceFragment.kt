/*
 * Builds the theme settings screen and attaches ForceDarkThemeListener to the night-mode switch.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.preference.SwitchPreferenceCompat
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.cyvavel.caloriecounter.R

class ThemePreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be loaded first so that findPreference can find the switch. The !! throws
        // if the switch is missing.
        addPreferencesFromResource(R.xml.preferences_theme)
        val themePreferenceListener = ForceDarkThemeListener(this)
        val darkThemePreference = preferenceScreen.findPreference<SwitchPreferenceCompat>(requireContext().getString(R.string.pref_night_mode_key))!!
        darkThemePreference.onPreferenceChangeListener = themePreferenceListener
    }
}
