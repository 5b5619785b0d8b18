package util

import androidx.preference.Preference

/** Helpers for preference screens. */
object PreferenceUtils {
    /** Shows a preference the XML declares hidden. */
    @JvmStatic
    fun showPreference(preference: Preference) {
        preference.isVisible = true
    }
}
