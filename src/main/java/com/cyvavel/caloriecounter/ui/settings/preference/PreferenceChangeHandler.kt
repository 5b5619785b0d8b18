/*
 * Extends PreferenceSummarizer with checking a candidate value and refreshing after a change, both
 * keyed by preference.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.preference.Preference

interface PreferenceChangeHandler : PreferenceSummarizer {

    fun validate(value: Any?, preferenceKey: String): Boolean

    fun refresh(preferenceKey: String, preference: Preference)
}
