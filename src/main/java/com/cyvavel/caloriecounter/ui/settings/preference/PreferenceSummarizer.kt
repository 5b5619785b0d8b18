/*
 * Contract for setting a preference's summary, chosen by its key.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.preference.Preference

interface PreferenceSummarizer {

    fun summarize(preferenceKey: String, preference: Preference)
}
