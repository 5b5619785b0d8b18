package com.cyvavel.caloriecounter.ui.settings.preference

import android.content.Context

import g.AppCompatLocaleManager

internal class ForceDarkThemeListener(private val fragment: ThemePreferenceFragment) : (Any?) -> Unit {
    override fun invoke(newValue: Any?) {
        // newValue must be a non-null Boolean, or the cast throws. It is stored as 1 or 0.
        val forceDarkTheme = if (newValue as Boolean) 1 else 0
        if (forceDarkTheme != 0) {
            AppCompatLocaleManager.setNightMode(2)
        } else {
            AppCompatLocaleManager.setNightMode(1)
        }
        // The night mode is switched before the choice is saved. apply() writes asynchronously.
        fragment.requireContext()
            .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
            .edit()
            .putInt("forceDarkTheme", forceDarkTheme)
            .apply()
    }
}
