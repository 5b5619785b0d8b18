package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.preference.SwitchPreferenceCompat
import androidx.preference.b_2
import com.cyvavel.caloriecounter.R

class ThemePreferenceFragment : b_2() {

    override fun z() {
        y(R.xml.preferences_theme)
        val themePreferenceListener = ThemePreferenceChangeListener(this)
        // The cast throws if this key resolves to anything but a SwitchPreferenceCompat.
        val darkThemePreference = b.h.P(requireContext().getString(R.string.pref_night_mode_key)) as SwitchPreferenceCompat
        darkThemePreference.e = themePreferenceListener
    }
}
