/*
 * Applies and stores the force-dark-theme switch. A preference change, or a direct call as a
 * function, sets AppCompat's default night mode and saves the choice as 1 or 0.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference

internal class ForceDarkThemeListener(private val fragment: ThemePreferenceFragment) : (Any?) -> Unit,
    Preference.OnPreferenceChangeListener {
    /** The switch always keeps the new value. */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        invoke(newValue)
        return true
    }

    override fun invoke(newValue: Any?) {
        // newValue must be a non-null Boolean or the cast throws; 2 and 1 are AppCompatDelegate's
        // MODE_NIGHT_YES and MODE_NIGHT_NO.
        val forceDarkTheme = if (newValue as Boolean) 1 else 0
        if (forceDarkTheme != 0) {
            AppCompatDelegate.setDefaultNightMode(2)
        } else {
            AppCompatDelegate.setDefaultNightMode(1)
        }
        fragment.requireContext()
            .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
            .edit()
            .putInt("forceDarkTheme", forceDarkTheme)
            .apply()
    }
}
